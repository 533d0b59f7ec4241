/*
 * Tracks pending socket requests by request id, each with its callback and a deadline 20 seconds
 * after registration. addData stores an entry and runs startCheckout. startCheckout fails expired
 * entries with "Connection timeout" and reschedules itself on HandlerPool for the nearest
 * remaining deadline. get removes and returns the callback when a reply arrives.
 */
package com.zalrorel.winkchat.socket

import android.util.Log
import com.zalrorel.winkchat.utils.HandlerPool
import java.util.concurrent.CopyOnWriteArrayList

class DataList {

    data class MsgData(val rid: Int = 0, val callBack: TcpCallBack? = null, val time: Long = 0)

    val outTime = 20000L

    private val dataList = CopyOnWriteArrayList<MsgData>()

    fun addData(requestId: Int, callBack: TcpCallBack) {
        Log.d("SocketManage", "-currentTime-" + System.currentTimeMillis())
        dataList.add(MsgData(requestId, callBack, System.currentTimeMillis() + outTime))

        startCheckout()
    }

    private val checkoutRunnable by lazy {
        Runnable {
            startCheckout()
        }
    }

    private fun startCheckout() {
        HandlerPool.removeAt(checkoutRunnable)
        var outTime = this.outTime
        dataList.iterator().run {
            forEach {
                if (it.time <= System.currentTimeMillis()) {
                    // Only the caller whose remove succeeds acts on an entry, so a request ends in
                    // either its reply or a timeout, never both.
                    if (dataList.remove(it)) {
                        it.callBack?.onFailure(Throwable("Connection timeout"))
                    }
                } else {
                    // Example: with deadlines 5 s and 12 s away, the next check runs in 5 s; with
                    // an empty list the check still recurs every 20 s.
                    if (outTime > (it.time - System.currentTimeMillis())) {
                        outTime = it.time - System.currentTimeMillis()
                    }
                }
            }

        }
        HandlerPool.postDelayed(outTime, checkoutRunnable)
    }


    fun containsKey(key: Int): Boolean {
        dataList.forEach {
            if (it.rid == key) {
                return true
            }
        }
        return false
    }


    fun get(key: Int): TcpCallBack? {
        dataList.forEach {
            if (it.rid == key && dataList.remove(it)) {
                return it.callBack
            }
        }
        return null
    }
}
