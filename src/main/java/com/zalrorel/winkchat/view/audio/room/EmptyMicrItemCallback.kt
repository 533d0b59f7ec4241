/*
 * Handles a choice from the menu for an empty seat: locking it, taking it, opening the user list
 * to invite someone, or opening a second menu of special-seat options. Each choice is matched by
 * comparing the item text with localized strings, and every request addresses the seat as index +
 * 1. The second menu is built from the seat's current tag_id in RoomInfoManager and handed to
 * MicrSeatItemCallback, which sends the chosen tag.
 */
package com.zalrorel.winkchat.view.audio.room

import android.text.Html
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.NetInterfaceUtils
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog

internal class EmptyMicrItemCallback(val activity: AudienceAudioRoomActivity, val index: Int) : BottomListDialog.CallbackResId {
    override fun onItemClick(item: String) {
        val roomId = activity.getRoomId()

        // Matching is by exact text, so a label that differs from the string resource selects no
        // branch and nothing happens.
        if (item == toText(R.string.Live_LockMic)) {
            NetInterfaceUtils.lockMicr(roomId, index + 1, activity)
        } else if (item == toText(R.string.Live_OnMic)) {
            NetInterfaceUtils.upMicr(roomId, index + 1, activity)
        }else if (item == toText(R.string.Live_InviteOnMic)) {
            // Both invite labels open the same RoomUserListActivity, with the seat number and the
            // flag true.
            activity.startActivity(RoomUserListActivity.Builder(roomId, index + 1, true).build(activity))
        }else if (item == toText(R.string.Live_SpecialSeatInvite)) {
            activity.startActivity(RoomUserListActivity.Builder(roomId, index + 1, true).build(activity))
        } else if (item.startsWith(toText(R.string.Live_MicOrderSetting))) {
            val roomData = RoomInfoManager.getInstance()
            // If the manager, its room data or the seat entry is missing, no menu is shown.
            if (roomData != null) {
                // The seat is looked up with the same index + 1 used for the requests above.
                val roomMicrFlag = roomData.roomData?.seats?.get(index + 1)
                if (roomMicrFlag != null) {
                    val tagItems = arrayListOf<String>()
                    // tag_id: 0 = no special seat, 1 = boss seat, 2 = host seat
                    when (roomMicrFlag.tag_id) {
                        2 -> {
                            tagItems.add(toText(R.string.Live_CancelHostSeat))
                            if (index != -1) {
                                tagItems.add(toText(R.string.Live_SetBossSeat))
                            }
                        }
                        1 -> {
                            tagItems.add(toText(R.string.Live_SetHostSeat))
                            if (index != -1) {
                                tagItems.add(toText(R.string.Live_CancelBossSeat))
                            }
                        }
                        0 -> {
                            tagItems.add(toText(R.string.Live_SetHostSeat))
                            if (index != -1) {
                                tagItems.add(toText(R.string.Live_SetBossSeat))
                            }
                        }

                    }
                    // Any tag_id other than 0, 1 or 2 leaves the list empty, so no dialog opens.
                    if (tagItems.isNotEmpty()) {
                        val bottomListDialog = BottomListDialog(activity)
                        bottomListDialog.setItemList(tagItems.map {
                            // Each label is wrapped with bottomListDialogItemWrapper and parsed as
                            // HTML. MicrSeatItemCallback receives the plain tagItems strings.
                            Html.fromHtml(
                                String.format(
                                    activity.bottomListDialogItemWrapper,
                                    it
                                )
                            )
                        })
                        bottomListDialog.setCancelTxt(
                            Html.fromHtml(
                                String.format(
                                    activity.bottomListDialogItemWrapper,
                                    activity.getString(R.string.Common_Cancel)
                                )
                            )
                        )
                        bottomListDialog.setItemTextSize(16)
                        bottomListDialog.show()
                        // Passing this callback lets MicrSeatItemCallback read the same activity
                        // and index when it builds its request.
                        bottomListDialog.setCallbackResId(MicrSeatItemCallback(this, tagItems))
                    }
                }
            }
        }
    }
}
