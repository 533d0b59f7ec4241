/*
 * Observer that reacts to a room-closing event by clearing the room id of each listed user in that
 * room and redrawing the list; any failure goes to the crash reporter.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.bus.busBeans.CloseRoomEvent
import com.zalrorel.winkchat.model.http.INetObserver
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

//房间因要关闭而调用

fun MeetRoomCloseObserver(observer:INetObserver,fragment:MeetFragment) = object : Observer<Any> {
    override fun onSubscribe(d: Disposable) {
        observer.add(d)
    }

    override fun onNext(it: Any) {
        try{
            // A payload that is not a CloseRoomEvent throws here, and the catch below hands it to
            // onError.
            val it=it as CloseRoomEvent
            fragment.meetList.forEach { user ->
                if((user?.roomid?:0)==it.roomId){
                    user?.roomid=0
                    fragment.mAdatper?.notifyDataSetChanged()
                }
            }
        }catch (e:Throwable){
            onError(e)
        }
    }

    override fun onError(e: Throwable) {
        CrashReport.postCatchedException(e)
    }

    override fun onComplete() {
    }
}
