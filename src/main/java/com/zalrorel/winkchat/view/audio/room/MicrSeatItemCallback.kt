/*
 * Handles the special-seat menu: it maps the chosen label to a tag value and calls
 * IPost.setRoomTagId for the seat that the parent EmptyMicrItemCallback was opened for. Each
 * request is subscribed on the io scheduler and observed on the Android main thread. It uses one
 * NetResult subclass per outcome and gives RoomInfoManager to each as both observable and
 * observer. Nothing is sent when RoomInfoManager is absent or the room is in single mode.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class MicrSeatItemCallback(private val callback: EmptyMicrItemCallback, val items: ArrayList<String>) :
    BottomListDialog.CallbackResId {
    override fun onItemClick(item: String) {
        val roomData = RoomInfoManager.getInstance()
        if (roomData != null) {

            // In single mode the method returns before any request is built.
            if (callback.activity.isSingleMode()) return

            if (item == toText(R.string.Live_SetHostSeat)) {
                // Tag 2 marks a host seat, the same value EmptyMicrItemCallback reads from tag_id
                // to build this menu.
                IPost.setRoomTagId(
                    callback.activity.roomId, callback.index + 1, 2
                ).subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()
                )
                    .subscribe(
                        DoOnEmptyMicrSetHostSeatResult(
                            RoomInfoManager.getInstance()!!,
                            observer = RoomInfoManager.getInstance()!!
                        )
                    )
            } else if (item == toText(R.string.Live_SetBossSeat)) {
                // Tag 1 marks a boss seat.
                IPost.setRoomTagId(
                    callback.activity.roomId, callback.index + 1, 1
                ).subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()
                )
                    .subscribe(
                        DoOnEmptyMicrSetBossSeatResult(
                            RoomInfoManager.getInstance()!!,
                            observer = RoomInfoManager.getInstance()!!
                        )
                    )
            } else if (item == toText(R.string.Live_CancelHostSeat) || item == toText(R.string.Live_CancelBossSeat)) {
                // Both cancel labels send tag 0, which clears the seat back to a plain seat.
                IPost.setRoomTagId(
                    callback.activity.roomId, callback.index + 1, 0
                ).subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()
                ).subscribe(
                    DoOnEmptyMicrCancelSeatResult(
                        RoomInfoManager.getInstance()!!,
                        observer = RoomInfoManager.getInstance()!!
                    )
                )
            }
        }
    }
}
