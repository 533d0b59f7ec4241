/*
 * Handles a choice from the bottom menu of one mic seat in an audio room, turning it into a seat
 * request or a second menu. The seat index is zero-based here, while every server call and the
 * seat lookup use index + 1. The host/boss entry reads the seat's tag_id and offers the two
 * matching set or cancel actions. Its own callback posts the new tag through iPost.setRoomTagId
 * and passes the result to SetSeatTagResult.
 */
package com.zalrorel.winkchat.view.audio.room

import android.text.Html
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.NetInterfaceUtils
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * When index is -1 the server seat number becomes 0, and that seat is offered only a host entry
 * below.
 */
internal class LockedMicClickListener(private val activity: AudienceAudioRoomActivity, private val index: Int) :
    BottomListDialog.CallbackResId {
    override fun onItemClick(string: String?) {
        // Entries are matched by their localized text, so the menu must be built from these same
        // string resources; text that matches no branch does nothing.
        if (string == R.string.Live_UnlockMic.toText()) {
            NetInterfaceUtils.unlockMicr(activity.roomId, index + 1, activity)
        } else if (string == R.string.Live_OnMic.toText()) {
            NetInterfaceUtils.upMicr(activity.roomId, index + 1, activity)
        } else if (string == R.string.Live_ClearCharm.toText()) {
            // Charm clearing takes the zero-based index, unlike the network calls above.
            activity.clearMikeCharmFromIndex(index)
        } else if (string!!.contains(activity.getString(R.string.Live_SetHostOrBoss))) {
            // Stops without a menu when the room manager, its data or this seat's entry is
            // missing.
            val micrInfo = RoomInfoManager.getInstance()?.roomData?.seats?.get(index + 1) ?: return
            val list: MutableList<String> = ArrayList()
            // Offered actions follow the current tag: 0 gives set host and set boss, 1 (boss, as
            // set-boss posts 1) gives set host and cancel boss, 2 (host) gives cancel host and set
            // boss; any other tag leaves the list empty.
            when (micrInfo.tag_id) {
                0 -> {
                    list.add(activity.getString(R.string.Live_SetHostSeat))
                    if (index != -1) {
                        list.add(activity.getString(R.string.Live_SetBossSeat))
                    }
                }
                1 -> {
                    list.add(activity.getString(R.string.Live_SetHostSeat))
                    if (index != -1) {
                        list.add(activity.getString(R.string.Live_CancelBossSeat))
                    }
                }
                2 -> {
                    list.add(activity.getString(R.string.Live_CancelHostSeat))
                    if (index != -1) {
                        list.add(activity.getString(R.string.Live_SetBossSeat))
                    }
                }
            }
            if (list.isEmpty()) {
                return
            }
            val bottomListDialog = BottomListDialog(activity)
            bottomListDialog.setItemList(list.map { Html.fromHtml(String.format(activity.bottomListDialogItemWrapper, it)) })
            bottomListDialog.setCancelTxt(
                Html.fromHtml(String.format(activity.bottomListDialogItemWrapper, activity.getString(R.string.Common_Cancel))))
            bottomListDialog.setItemTextSize(16)
            bottomListDialog.show()

            bottomListDialog.setCallbackResId(object : BottomListDialog.CallbackResId {
                override fun onItemClick(string: String?) {
                    // These checks run when the item is tapped, not when the menu was built, so a
                    // manager cleared or single mode entered meanwhile drops the choice.
                    if (RoomInfoManager.getInstance() == null) return
                    if (activity.isSingleMode()) return
                    if (string == R.string.Live_SetHostSeat.toText()) {
                        iPost.setRoomTagId(activity.roomId, index + 1, 2)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(SetSeatTagResult(RoomInfoManager.getInstance(),
                                RoomInfoManager.getInstance()))
                    } else if (string == R.string.Live_SetBossSeat.toText()) {
                        iPost.setRoomTagId(activity.roomId, index + 1, 1)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(SetSeatTagResult(RoomInfoManager.getInstance(),
                                RoomInfoManager.getInstance()))
                    } else if (string == R.string.Live_CancelBossSeat.toText() ||
                        string == R.string.Live_CancelHostSeat.toText()
                    ) {
                        // Both cancel entries post tag 0, clearing either role; each request runs
                        // on the io scheduler and delivers its result on the main thread.
                        iPost.setRoomTagId(activity.roomId, index + 1, 0)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(SetSeatTagResult(RoomInfoManager.getInstance(),
                                RoomInfoManager.getInstance()))
                    }
                }
            })
        }
    }
}
