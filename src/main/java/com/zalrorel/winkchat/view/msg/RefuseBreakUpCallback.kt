/*
 * Button callback for the dialog shown when the partner asks to break up. The left button sends a
 * refusal and, if the server returns true, marks the chat message as handled. The right button
 * passes control to the given `ShowConfirmAction`, which asks for a second confirmation before
 * consenting.
 */
package com.zalrorel.winkchat.view.msg

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.CPBreakUp
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RefuseBreakUpCallback(
    private val fragment: P2PChatFragment,
    private val data: CPBreakUp,
    private val msg: Msg,
    private val key: String,
    private val showConfirm: ShowConfirmAction
) : RoomConfirmDialog.ButtonClickCallback {
    override fun onLeftButtonClick() {
        // The request runs on the io scheduler, and the result is delivered on the main thread, so
        // the fragment's UI can be touched.
        iPost.refuse(data.from_id, data.divorce_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(fragment) {
                override fun onSuccess(result: Boolean) {
                    // The toast appears whatever the boolean is; only the marker below depends on
                    // it.
                    fragment.showCustomToast(fragment.getString(R.string.CP_RefuseBreakUpSuccess))
                    if (result) {
                        val map = HashMap<String, Any>()
                        map[key] = 1
                        // The new map holds only `key` set to 1; `updateIMMessage` then saves it
                        // in the NIM message store so the message stays marked as handled.
                        msg.imMsg.setLocalExtension(map)
                        NIMClient.getService(MsgService::class.java)
                            .updateIMMessage(msg.imMsg)
                    }
                }
            })
    }

    override fun onRightButtonClick() {
        showConfirm()
    }

}
