/*
 * Drives a two-player rock-paper-scissors round for the chat room. setGameInfo splits the players
 * into me and the other side and subscribes to socket events from RxBus2, filtered by bout id.
 * Move events update the action flags at once. Stage and final results are cached and handled
 * later by one Timer, which also runs the per-second countdown. The timer thread and the main
 * thread share the cached JSON and delay counters, and handlers called from the timer push
 * LiveData changes through postValue or the main-thread scheduler. setGameInfo must run before
 * startGame, recoveryGameData or sendAction, since they read gameInfo.value with !!.
 */
package com.zalrorel.winkchat.chatRoom.rockPaperScissors

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSONObject
import com.google.gson.reflect.TypeToken
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans.RPSGame
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans.RPSGameState
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans.RPSShape
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans.RPSSingleData
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.JoinPlayer
import com.zalrorel.winkchat.model.beans.SocketEvent
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.BaseViewModel
import com.zalrorel.winkchat.utils.extend.e
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask
import android.view.View
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.zalrorel.winkchat.R

class RunningViewModel : BaseViewModel() {
    /**
     * 对方用户数据
     */
    var otherSideUser: MutableLiveData<JoinPlayer>? = null

    /**
     * 我的用户数据
     */
    var meUser: MutableLiveData<JoinPlayer>? = null

    /**
     * 显示对方操作图标
     */
    var showOtherSideAction = MutableLiveData(false)

    /**
     * 全部（我，对方）的操作图标
     */
    var showMeAllAction = MutableLiveData(false)

    /**
     * 单个我自己的操作图标
     */
    var showMeAction = MutableLiveData(false);

    /**
     * 剩余时间
     */
    var remainingTime = MutableLiveData(RockPaperScissorsFragment.gameDurt)

    /**
     * 比赛基础数据
     */
    val gameInfo: MutableLiveData<RPSGame> = MutableLiveData()

    /**
     * 我的下标
     */
    private var meIndex = -1

    /**
     * 单场比赛结果数据
     */
    val singleData = MutableLiveData<RPSSingleData>()

    /**
     * 单场比赛结果
     */
    val resultList: MutableLiveData<MutableList<Int>> = MutableLiveData(ArrayList<Int>(3).apply { repeat(3) { add(-2) } })

    /**
     * 对方是否出了操作
     * 0:未出拳 1:已出拳
     */
    val otherActionState = MutableLiveData(0)

    /**
     * 最终结算结果 第一个参数胜利者，第二个结算结果
     */
    val finalWinner = MutableLiveData<Pair<String, String>>()

    /**
     * 剩余时间计数
     */
    private var countTimer: Timer? = null

    /**
     * 定时器累加周期计数
     */
    private var timerPeriodCount = 0

    /**
     * 阶段结果延迟时间 单位秒
     */
    private var delay502EventTime = -1

    /**
     * 最终结果延迟时间 单位秒
     */
    private var delay501EventTime = -1

    /**
     * 暂存阶段结果和最终结果消息，延迟后在定时器中处理
     */
    private var cache502Event: JSONObject? = null
    private var cache501Event: JSONObject? = null

    /**
     * 当前游戏事件订阅
     */
    private var socketEventDisposable: Disposable? = null

    /**
     * 设置比赛数据并监听游戏事件
     */
    fun setGameInfo(gameInfo: RPSGame) {
        this.gameInfo.value = gameInfo
        val player1 = gameInfo.players!!.firstOrNull {
            UserManager.getInstance().isMe(it.user_id)
        }
        val player2 = gameInfo.players!!.firstOrNull {
            !UserManager.getInstance().isMe(it.user_id)
        }
        // Assumes players is non-null and non-empty; if the first player isn't me, index 1 is
        // taken without checking the list size.
        meIndex = if (UserManager.getInstance().isMe(gameInfo.players!![0].user_id)) 0 else 1

        // The LiveData holders are created on the first call and reused afterwards, so observers
        // already bound to them keep working when the game is set again.
        if (otherSideUser == null) {
            otherSideUser = MutableLiveData(player2)
        } else {
            otherSideUser!!.value = player2
        }
        if (meUser == null) {
            meUser = MutableLiveData(player1)
        } else {
            meUser!!.value = player1
        }


        RxBus2.getInstance().toObservable(SocketEvent::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    // Disposes any earlier subscription so repeated setGameInfo calls leave a
                    // single listener; the new Disposable is also handed to add.
                    socketEventDisposable?.dispose()
                    socketEventDisposable = d
                    add(d)
                }

                override fun onNext(t: Any) {
                    try {
                        val event = t as SocketEvent
                        // Code 100 is checked before the bout filter below, so it refetches the
                        // game for the stored boutId whatever boutId the event carries. If that
                        // game is still in Play, local state is rebuilt by recoveryGameData;
                        // otherwise the fragment's cached game is cleared.
                        if (100 == event.code) {
                            //重新拉取最新游戏状态
                            iPost .getCurrRpsGame(this@RunningViewModel.gameInfo.value!!.boutId) .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<RPSGame>(this@RunningViewModel) {
                                override fun onSuccess(data: RPSGame) {
                                    RockPaperScissorsFragment.gameInfo = data
                                    this@RunningViewModel.gameInfo.value= data
                                    if (data.gameState != RPSGameState.Play) {
                                        RockPaperScissorsFragment.gameInfo =null
                                    }else{
                                        recoveryGameData()
                                    }
                                }
                            })
                        }
                        // A missing json or boutId compares as 0, so such events are dropped
                        // unless the bout id is 0; the comparison uses the game passed when this
                        // subscription was made.
                        if ((event.json?.getLongValue("boutId") ?: 0L) != gameInfo.boutId) return
                        when (event.code) {
                            //用户出拳
                            -505 -> {
                                "用户出拳事件".e(this@RunningViewModel)
                                val playerId = event.json!!.getString("playerId")
                                // My own move hides my full action choice, which also pauses the
                                // countdown in the timer, and shows my single chosen icon; the
                                // opponent's move only sets otherActionState to 1.
                                if (UserManager.getInstance().isMe(playerId)) {
                                    this@RunningViewModel.showMeAllAction.value = false
                                    showMeAction.value = true
                                } else {
                                    otherActionState.value = 1
                                }
                            }
                            //阶段结果
                            -502 -> {
                                "本局阶段结果".e(this@RunningViewModel)
                                // The stage result is not shown now. With a delay of 1, the
                                // timer's next one-second tick brings it to 0 and handles it, so
                                // it appears within about a second, while the countdown is reset
                                // to gameDurt at once.
                                delay502EventTime = 1
                                cache502Event = event.json
                                remainingTime.value = RockPaperScissorsFragment.gameDurt
                            }
                            //最终结果
                            -501 -> {
                                "本局最终结果".e(this@RunningViewModel)
                                // A delay of 3 means the final result is handled on the third
                                // one-second tick after this; the cache is kept, so later ticks
                                // push the counter below zero and it does not fire again.
                                delay501EventTime = 3
                                cache501Event = event.json
                            }
                        }
                    } catch (e: Throwable) {
                        // Cast or parse failures are caught here and reported to CrashReport
                        // through onError, so the subscription stays active for later events.
                        onError(e)
                    }

                }

                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }

                override fun onComplete() {}
            })
    }

    /**
     * 处理阶段结果
     */
    private fun handlerPending520Event(json: JSONObject) {
        "开始处理阶段结果".e(this)
        // Runs on the timer thread. playerIds and shapes are parallel lists of at least two
        // entries, where shapes[i] is the shape played by playerIds[i].
        val playerIds: ArrayList<String> =
            json.getObject("playerIds", TypeToken.getParameterized(ArrayList::class.java, String::class.java).type)
        val showList: ArrayList<String> =
            json.getObject("shapes", TypeToken.getParameterized(ArrayList::class.java, String::class.java).type)
        val winner = json.getString("winner")
        var one = playerIds[0] to RPSShape.typeValueOf(showList[0])
        var other = playerIds[1] to RPSShape.typeValueOf(showList[1])
        //第一个是自己时交换顺序
        if (UserManager.getInstance().isMe(one.first)) {
            one = playerIds[1] to RPSShape.typeValueOf(showList[1])
            other = playerIds[0] to RPSShape.typeValueOf(showList[0])
        }
        val stage = json.getInteger("stage")
        this@RunningViewModel.singleData.postValue(RPSSingleData(one, other, castWinner(winner)))
        val stageWinner = castWinner(winner)
        // The list is changed in place and reassigned on the main thread, where its observers run.
        // stage is 1-based, so stage 2 with me winning sets index 1 to 1.
        AndroidSchedulers.mainThread().scheduleDirect {
            val list = resultList.value!!
            list[stage - 1] = stageWinner
            resultList.value = list
        }
        // Clearing the cache stops the timer from counting this event down again; a new -502 event
        // arms it once more.
        cache502Event = null
    }

    /**
     * 处理最终结果
     */
    private fun handlerPending501Event(json: JSONObject) {
        "开始处理最终游戏结果".e(this)
        // Also runs on the timer thread, so values go out with postValue. The countdown is set to
        // 1, and the posted pair holds the winner id first and the score second.
        this@RunningViewModel.remainingTime.postValue(1)
        val winner = json.getString("winner")
        val score = json.getString("score")
        finalWinner.postValue(winner to score)
    }

    private fun castWinner(winner: String?): Int {
        // Maps a winner id to the result scale: null or empty gives 0 (draw), my id gives 1 and
        // any other id gives -1.
        if (winner.isNullOrEmpty()) return 0
        if (UserManager.getInstance().isMe(winner)) return 1
        return -1
    }

    /**
     * 恢复游戏数据
     */
    fun recoveryGameData() {
        // Rebuilds state from the refetched game. Records fill the first stages in order and the
        // rest stay -2; the array has three slots, so at most three records fit.
        val records = gameInfo.value!!.records
        if (records != null) {
            val array = ArrayList<Int>(3).apply { repeat(3) { add(-2) } }
            records.forEachIndexed { index, record ->
                //-1 我方输 0 平局 1 我方赢 -2 未知
                array[index] = castWinner(record.winer)
            }
            resultList.value = array
        }

        // The countdown resumes from the server's stageRemain rather than the full gameDurt that
        // startGame uses.
        remainingTime.value = gameInfo.value!!.stageRemain.toInt()
        showMeAllAction.value = true
        showOtherSideAction.value = true
        showMeAction.value = false
        singleData.value = null
        otherActionState.value = 0
        startTimer()
    }

    /**
     * 开始比赛
     */
    fun startGame() {
        showMeAllAction.value = true
        showOtherSideAction.value = true
        showMeAction.value = false
        singleData.value = null
        otherActionState.value = 0
        remainingTime.value = RockPaperScissorsFragment.gameDurt
        startTimer()
    }

    private fun startTimer() {
        // Only one timer is created, so calling startGame or recoveryGameData again resets the
        // LiveData and reuses the running timer.
        if (countTimer == null) {
            countTimer = Timer()
            // Runs every 100 ms but acts only on every 10th tick, so the countdown and the result
            // delays advance once per second. The timer thread cannot set LiveData directly, so
            // the handlers it calls hand their updates to the main thread.
            countTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    //当前不需要更新剩余时间则不走计时逻辑
                    timerPeriodCount++
                    if (timerPeriodCount % 10 != 0) return
                    // The countdown moves only while my full action choice is shown, so it pauses
                    // once the -505 event for my own move arrives.
                    if (showMeAllAction.value!!) updateRemainTime()
                    if (cache502Event != null) {
                        //已阶段结果缓存的情况处理延迟
                        delay502EventTime--
                        if (delay502EventTime == 0) {
                            handlerPending520Event(cache502Event!!)
                        }
                    }
                    if (cache501Event != null) {
                        //已缓存最终结果的情况处理延迟
                        delay501EventTime--
                        if (delay501EventTime == 0) {
                            handlerPending501Event(cache501Event!!)
                        }
                    }
                }
            }, TIMER_PERIOD_MS, TIMER_PERIOD_MS)
        }
    }

    /**
     * 发送出拳请求
     */
    fun sendAction(shape: RPSShape) {
        // Sends the bout id and the shape's enum name. The boolean reply is ignored, so the screen
        // changes only when the -505 event comes back.
        iPost.sendRPSAction(gameInfo.value!!.boutId,shape.name).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(this) {
                override fun onSuccess(data: Boolean) {

                }
            })
    }

    private fun cancelTimer() {
        if (countTimer != null) {
            // Called from onCleared, so the timer thread stops ticking once the view model is
            // cleared.
            countTimer!!.cancel()
        }
    }

    /**
     * 更新剩余时间
     */
    private fun updateRemainTime() {
        AndroidSchedulers.mainThread().scheduleDirect {
            // Clamped at zero: 1 becomes 0 and 0 stays 0, so the shown time never goes negative.
            val value = remainingTime.value!!
            remainingTime.value = (value - 1).coerceAtLeast(0)
        }
    }


    override fun onCleared() {
        super.onCleared()
        cancelTimer()
    }
}

/* 计时间隔 */
const val TIMER_PERIOD_MS = 100L

/** 显示猜拳结果图标，winner 为 -2 时隐藏 */
@BindingAdapter("castToWinner")
fun castToWinnerResult(view: ImageView, winner: Int) {

    // Any value other than -1, 0 or 1 falls back to the draw icon, though -2 never gets shown.
    val image = when (winner) {
        -1 -> R.mipmap.rps_fail_icon
        0 -> R.mipmap.rps_pj_icon //平局
        1 -> R.mipmap.rps_wine_icon
        else -> R.mipmap.rps_pj_icon
    }

    // For -2 the view is hidden and its previous image is left as it was; any other value sets the
    // image before making the view visible.
    val visible = when (winner) {
        -2 -> View.INVISIBLE
        else -> {
            view.setImageResource(image)
            View.VISIBLE
        }
    }
    view.visibility = visible
}
