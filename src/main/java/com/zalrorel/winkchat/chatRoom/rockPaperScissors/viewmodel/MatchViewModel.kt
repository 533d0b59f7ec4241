/*
 * Keeps an elapsed-time clock and the current rock-paper-scissors game for the match screen. A
 * Timer started at construction posts a "mm:ss" string once a second. A listener on the RxBus2
 * socket-event stream refreshes the game on event codes 100 and -504. Each game that arrives is
 * written to both the static RockPaperScissorsFragment.gameInfo and the gameInfo LiveData, so the
 * two hold the same object. onCleared cancels the timer.
 */
package com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel

import androidx.lifecycle.MutableLiveData
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.RockPaperScissorsFragment
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans.RPSGame
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans.RPSInfo
import com.zalrorel.winkchat.model.beans.SocketEvent
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.BaseViewModel
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask

class MatchViewModel : BaseViewModel() {

    /**
     * Starts at "00:00". It is updated from the timer's background thread, which is why the task
     * uses postValue rather than setValue.
     */
    var timeString = MutableLiveData("00:00")

    private var timer = Timer()

    /**
     * Seconds elapsed, changed only from the timer thread. The post-increment formats the current
     * count before advancing, so the ticks read 00:00, 00:01, 00:02 and so on.
     */
    private var countTime = 0

    init {
        // The first run happens at once (delay 0), then every 1000 ms on the Timer's own thread.
        timer.schedule(object : TimerTask() {
            override fun run() {
                timeString.postValue(castTime(countTime++))
            }
        }, 0, 1000)
        RxBus2.getInstance().toObservable(SocketEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        // The Disposable is handed to the base class so the subscription is held
                        // together with the view model's other subscriptions.
                        add(d)
                    }


                    override fun onError(e: Throwable) {
                        CrashReport.postCatchedException(e)
                    }

                    override fun onComplete() {

                    }

                    override fun onNext(t: Any) {
                        // The cast and json!! can throw. Catching here sends the error to
                        // CrashReport through onError, and the bus subscription keeps receiving
                        // later events.
                        try {
                            val socketEvent = t as SocketEvent
                            when (socketEvent.code) {
                                // reload the info and, if a bout is running, its current game
                                100 -> {
                                    iPost.getRPSInfo()
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(object : NetResult<RPSInfo>(this@MatchViewModel) {
                                                override fun onSuccess(data: RPSInfo) {
                                                    // Only a non-zero boutId leads to the second request
                                                    // for that bout's current game. With 0, nothing
                                                    // further is loaded.
                                                    if (data.boutId!=0L){
                                                        iPost.getCurrRpsGame(data.boutId)
                                                                .subscribeOn(Schedulers.io())
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .subscribe(object : NetResult<RPSGame>(this@MatchViewModel) {
                                                                    override fun onSuccess(game: RPSGame) {
                                                                        RockPaperScissorsFragment.gameInfo = game
                                                                        gameInfo.value = game
                                                                    }
                                                                })
                                                    }
                                                }
                                            })
                                }
                                // the game arrives in the event's json
                                -504 -> {
                                    val game = socketEvent.json!!.toJavaObject(RPSGame::class.java)
                                    RockPaperScissorsFragment.gameInfo = game
                                    gameInfo.value = game
                                }
                            }
                        } catch (e: Throwable) {
                            onError(e)
                        }
                    }
                })
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling stops the once-a-second ticks. Without it, the Timer thread would keep
        // posting to timeString after the view model is cleared.
        timer.cancel()
    }

    /**
     * Splits seconds into minutes and seconds and pads each to two digits. For example, 125 gives
     * min 2 and sec 5, so "02:05". Minutes are not capped, so 6000 gives "100:00".
     */
    private fun castTime(time: Int): String {
        val min = time / 60
        val sec = time % 60
        return "${if (min > 9) min.toString() else "0$min"}:${if (sec > 9) sec.toString() else "0$sec"}"
    }

    val gameInfo = MutableLiveData<RPSGame>()

    val matchState = MutableLiveData(0)
}
