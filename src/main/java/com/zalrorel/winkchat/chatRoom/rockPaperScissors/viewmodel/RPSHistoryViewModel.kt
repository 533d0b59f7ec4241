/*
 * Loads the player's rock-paper-scissors record and requests a new match. init fetches the
 * RPSInfo, stores its durt in RockPaperScissorsFragment.gameDurt and publishes it as history, then
 * fetches the running game when boutId is non-zero. requestMatch listens on RxBus2 for the -504
 * event carrying the matched game, then asks the server to start matching and reports the outcome
 * through matchState. onDestroyView resets matchState and gameInfo.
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

class RPSHistoryViewModel : BaseViewModel() {

    var history = MutableLiveData<RPSInfo>()

    /**
     * Holds 0 before a request and after onDestroyView, 1 once startRPSMatch succeeds, and -1 when
     * it fails with the message "CCY_LOW".
     */
    val matchState = MutableLiveData(0)

    fun init() {
        iPost.getRPSInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<RPSInfo>(this) {
                    override fun onSuccess(data: RPSInfo) {
                        // This is set before history is published, so observers of history can
                        // already read the duration stored in the fragment.
                        RockPaperScissorsFragment.gameDurt = data.durt
                        history.value = data
                        if (data.boutId != 0L) {
                            iPost.getCurrRpsGame(data.boutId)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : NetResult<RPSGame>(this@RPSHistoryViewModel) {
                                        override fun onSuccess(game: RPSGame) {
                                            // The static field and the LiveData receive the same
                                            // game object.
                                            RockPaperScissorsFragment.gameInfo = game
                                            gameInfo.value = game
                                        }
                                    })
                        } else {
                            history.value = data
                        }
                    }
                })
    }

    fun requestMatch() {
        // This runs before the new bus subscription is created, so whatever onCleared releases
        // does not include the listener added just below.
        onCleared()
        // The listener is registered before startRPSMatch is sent, so a -504 event produced in
        // answer to that request is not missed.
        RxBus2.getInstance().toObservable(SocketEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        add(d)
                    }

                    override fun onError(e: Throwable) {
                        CrashReport.postCatchedException(e)
                    }

                    override fun onComplete() {

                    }

                    override fun onNext(t: Any) {
                        try {
                            val socketEvent = t as SocketEvent
                            when (socketEvent.code) {
                                // the matched game arrives in the event's json
                                -504 -> {
                                    val game = socketEvent.json!!.toJavaObject(RPSGame::class.java)
                                    RockPaperScissorsFragment.gameInfo = game
                                    gameInfo.value = game
                                }
                            }
                        } catch (e: Throwable) {
                            // Failures from the cast or json!! go to CrashReport, and the listener
                            // stays subscribed.
                            onError(e)
                        }
                    }
                })
        iPost.startRPSMatch(0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(this) {
                    // Only the "CCY_LOW" message sets matchState to -1 and returns true. Every
                    // other error returns false. A null message makes the !! throw.
                    override fun onError(code: Int, t: Throwable): Boolean {
                        super.onError(code, t)
                        return if (t.message!! == "CCY_LOW") {
                            matchState.value = -1
                            true
                        } else {
                            false
                        }
                    }

                    override fun onSuccess(data: Boolean) {
                        // The Boolean result is not inspected, so any successful response sets
                        // matchState to 1.
                        matchState.value = 1
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
    }

    /**
     * A recreated view then starts with matchState 0 and no game, rather than receiving the
     * previous values again.
     */
    fun onDestroyView() {
        clearRx()
        matchState.value = 0
        gameInfo.value = null
    }

    val gameInfo = MutableLiveData<RPSGame>()
}
