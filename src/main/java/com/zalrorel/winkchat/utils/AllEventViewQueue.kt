/*
 * Queues full-server GG and prize events so that one is handed on at a time: add() stamps each
 * event with the elapsed-realtime clock, and requestNextEvent() drops entries older than 60
 * seconds and dispatches the oldest remaining one by its code. The haveShow flag gates this, and
 * setting it to false through setHaveShow pulls the next event.
 */
package com.zalrorel.winkchat.utils

import android.os.SystemClock
import com.alibaba.fastjson.JSON
import com.zalrorel.winkchat.allGG.AllGgAnimBean
import com.zalrorel.winkchat.allGG.AllGgManager
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.model.beans.SocketEvent
import kotlin.math.abs

/**
 * 全服移动版GG及中奖通知转通用管理
 */
object AllEventViewQueue {

    private val queue = ArrayList<Data>()

    /**
     * JvmName renames the generated setter so it does not clash on the JVM with the explicit
     * setHaveShow function; the setter shares this object's monitor with add and requestNextEvent.
     */
    @set:Synchronized
    @set:JvmName("updateHaveShow")
    private var haveShow = false
        set(value) {
            field = value
            if (!value) {
                requestNextEvent()
            }
        }

    fun setHaveShow(haveShow: Boolean) {
        this.haveShow = haveShow
    }

    @Synchronized
    fun add(event: Int, json: String) {
        // abs folds negative codes onto positive ones, so -508 is handled as 508.
        queue.add(Data(SystemClock.elapsedRealtime(),abs(event),json))
        if (!haveShow) {
            requestNextEvent()
        }
    }

    @Synchronized
    fun requestNextEvent() {
        // Keeps entries younger than 60000 ms; e.g. one added at 1000 ms and examined at 61500 ms
        // is 60500 ms old and is discarded.
        queue.filter {
            //过期没展示的GG
            SystemClock.elapsedRealtime() - it.time < 60000
        }.apply {
            //删除过期没展示的GG
            if (queue.size != this.size) {
                queue.clear()
                queue.addAll(this)
            }
            //取出第一个事件播放
            queue.removeFirstOrNull()?.apply {
                // Codes other than 508 and 326 are removed from the queue without any action.
                when(event){
                    508->{
                        AllGgManager.add(Gson().fromJson(this.json, AllGgAnimBean::class.java))
                    }
                    326->{
                        RxBus2.getInstance().post(SocketEvent(326, JSON.parseObject(this.json)))
                    }
                }
            }
        }

    }
}
