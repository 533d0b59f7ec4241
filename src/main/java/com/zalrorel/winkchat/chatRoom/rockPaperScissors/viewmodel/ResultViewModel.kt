/*
 * Holds the state of the rock-paper-scissors result screen as LiveData: the result and score
 * passed in, the two players, a countdown, the rematch button text and a match state. On creation
 * it records the game id in RockPaperScissorsFragment.tempGameId, splits the players of the shared
 * RockPaperScissorsFragment.gameInfo into me and the other side, then clears that shared field. It
 * also subscribes to socket events from RxBus2 and starts a countdown timer. Events about the
 * other player's rematch request switch reboot() from sending a request to the agreeing call. A
 * new-game event stops the timer and publishes the new RPSGame, while match() and leaveGame() call
 * the server and update matchState.
 */
package com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.RockPaperScissorsFragment
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans.RPSGame
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.JoinPlayer
import com.zalrorel.winkchat.model.beans.SocketEvent
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.BaseViewModel
import com.zalrorel.winkchat.utils.extend.toText
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask

/**
 * winner may be null; id is the finished game's id, used by the reboot and match requests.
 */
class ResultViewModel(winner:String?,score:String,val id:Long) :BaseViewModel(){
    val winner= MutableLiveData(winner)
    val scope = MutableLiveData(score)//比分
    val otherSideUser=MutableLiveData<JoinPlayer?>()
    val meUser=MutableLiveData<JoinPlayer?>()
    //再来一局按钮上显示的文字
    val zlyjStr=MutableLiveData(R.string.stjdb_zluj.toText())
    //是否已经请求再来一局了
    val alreadyRequestReboot=MutableLiveData(false)
    //新开一局的游戏信息
    val gameInfo=MutableLiveData<RPSGame?>()
    /**
     * Set by the -503 and -506 socket events; once true, reboot() calls askRpsReboot instead of
     * rpsReboot.
     */
    private var receiveRequestReboot=false
    /**
     * Cancelled on a -504 event or in onCleared; a cancelled Timer cannot be scheduled again, so
     * the countdown runs at most once per view model.
     */
    private var timer= Timer()
    val time=MutableLiveData(60)
    /**
     * Starts at 0; set to 1 when a match request succeeds, 2 by the countdown or when leaving, and
     * -1 when a request fails with the message CCY_LOW.
     */
    val matchState=MutableLiveData(0)
    init {
        RockPaperScissorsFragment.tempGameId=id
        // Requires the shared gameInfo and its players to be non-null, or the !! throws during
        // construction; if no player matches, find gives null and the LiveData holds null.
        val me=RockPaperScissorsFragment.gameInfo!!.players!!.find { UserManager.getInstance().isMe(it.user_id) }
        val otherSide=RockPaperScissorsFragment.gameInfo!!.players!!.find { !UserManager.getInstance().isMe(it.user_id) }
        // Cleared only after both players are read; a later -504 event stores the next game in
        // this field.
        RockPaperScissorsFragment.gameInfo=null
        meUser.value=me
        otherSideUser.value=otherSide
        RxBus2.getInstance().toObservable(SocketEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :Observer<SocketEvent>{
                override fun onSubscribe(d: Disposable) {
                    add(d)
                }
                override fun onNext(t: SocketEvent) {
                    // An exception while handling an event, such as a null json on -504, goes to
                    // onError here instead of escaping onNext.
                    try {
                        when(t.code){
                            -503->{
                                zlyjStr.value=R.string.stjdb_dfylk.toText()
                                alreadyRequestReboot.value=true
                                //对方已请求再来一局，我再点击再来一局时走同意的接口
                                receiveRequestReboot=true
                            }
                            -506->{
                                zlyjStr.value=R.string.stjdb_dfxtzlyj.toText()
                                //对方请求再来一局，我再点击再来一局时走同意的接口
                                receiveRequestReboot=true
                            }
                            -504->{
                                //新的一局已开始，停止倒计时并保存游戏信息
                                cancelTimer()
                                // t.json must be non-null; the parsed game goes both to the
                                // fragment's shared field and to gameInfo for observers.
                                val game=t.json!!.toJavaObject(RPSGame::class.java)
                                RockPaperScissorsFragment.gameInfo=game
                                gameInfo.value=game
                            }
                        }
                    } catch (e: Throwable) {
                        onError(e)
                    }
                }
                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }
                override fun onComplete() {
                }
            })
        // First tick after 100 ms, then every 1000 ms on the Timer's background thread, which is
        // why postValue is used rather than setValue.
        timer.schedule(object : TimerTask() {
            override fun run() {
                // Decrements only while above zero, so from 60 it stops at 0 after about 60 ticks.
                if (time.value!! > 0) {
                    time.postValue(time.value!! - 1)
                    // postValue is applied later on the main thread, so this read usually still
                    // sees the value from the start of the tick; matchState then turns 2 on the
                    // tick that posts 0.
                    if(time.value==1){
                        matchState.postValue(2)
                    }
                }
            }
        }, 100, 1000)
    }
    override fun onCleared() {
        super.onCleared()
        // Resets the shared id that init set, before stopping the timer.
        RockPaperScissorsFragment.tempGameId=0
        cancelTimer()
    }
    private fun cancelTimer(){
        timer.cancel()
    }
    @SuppressLint("CheckResult")
    fun reboot(){
        // True once the other player has asked for a rematch, so this call agrees rather than
        // sending a new request.
        if(receiveRequestReboot){
            //我收到再来一局了，我也点击再来一局
            iPost.askRpsReboot(id).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(object : NetResult<Boolean>(this){
                        // Success changes no state here; only a -504 socket event sets gameInfo.
                        override fun onSuccess(result: Boolean) {

                        }

                        override fun onError(code: Int, t: Throwable): Boolean {
                            super.onError(code, t)
                            // t.message must be non-null; only CCY_LOW sets matchState to -1 and
                            // returns true, and every other error returns false.
                            if (t.message!! == "CCY_LOW"){
                                matchState.value=-1
                                return true
                            }
                            return false
                        }

                        override fun onComplete() {
                            super.onComplete()

                        }

                    })

        }else{
            iPost.rpsReboot(id).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(object : NetResult<Boolean>(this){
                        override fun onSuccess(result: Boolean) {
                            //已发出再来一局的请求，等待对方接受
                            zlyjStr.value=R.string.stjdb_dddfjs.toText()
                            // Same flag that the -503 event sets.
                            alreadyRequestReboot.value=true
                        }

                        override fun onError(code: Int, t: Throwable): Boolean {
                            super.onError(code, t)
                            if (t.message!! == "CCY_LOW"){
                                matchState.value=-1
                                return true
                            }
                            return false
                        }

                        override fun onComplete() {
                            super.onComplete()

                        }

                    })

        }
    }
    fun match(){
        // Success sets matchState to 1; the error handling matches reboot().
        iPost.startRPSMatch(id).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(object : NetResult<Boolean>(this){
                    override fun onSuccess(result: Boolean) {
                        //匹配请求成功，进入匹配中状态
                       matchState.value=1
                    }

                    override fun onError(code: Int, t: Throwable): Boolean {
                        super.onError(code, t)
                        if (t.message!! == "CCY_LOW"){
                            matchState.value=-1
                            return true
                        }
                        return false
                    }

                    override fun onComplete() {
                        super.onComplete()

                    }

                })
    }

    fun leaveGame(){
        // Uses the shared tempGameId that init set to id, not the id field itself.
        iPost.leaveRPSGame(RockPaperScissorsFragment.tempGameId).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(object : NetResult<Boolean>(this){
                    override fun onSuccess(result: Boolean) {
                    }

                    override fun onError(code: Int, t: Throwable): Boolean {
                        super.onError(code, t)
                       return false
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // matchState is set on completion rather than in onSuccess.
                        matchState.value=2
                    }

                })
    }
}
