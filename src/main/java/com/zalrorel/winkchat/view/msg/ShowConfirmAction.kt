/*
 * Asks the user to confirm a one-sided break-up and sends the consent. An instance can be called
 * like a function, which is how `RefuseBreakUpCallback` uses it. It builds a non-cancelable
 * `RoomConfirmDialog`; only its right button sends `iPost.consent`. A true result marks the
 * message with the same local-extension key as the refuse path and then opens the chat partner's
 * profile.
 */
package com.zalrorel.winkchat.view.msg

import android.graphics.Color
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.CPBreakUp
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

// Asks for confirmation of a one-sided break-up and sends the consent when confirmed
class ShowConfirmAction(
    private val fragment: P2PChatFragment,
    private val data: CPBreakUp,
    private val msg: Msg,
    private val key: String
) : () -> Unit {
/**
 * Makes the instance usable as a `() -> Unit`.
 */
override fun invoke() {
    showConfirm()
}

fun showConfirm(){
    // `context!!` throws if the fragment is detached. The alert text includes the break-up coin
    // cost from the config, or 0 when the config or its `cp` part is null.
    val dialog = RoomConfirmDialog(
        fragment.context!!,
        toText(R.string.CP_ConfirmOverTitle),
        fragment.getString(R.string.CP_BreakupByOneSideAlert,Config.getConfigValue()?.cp?.divorce_coin?:0),
        fragment.getString(R.string.Live_TipNO),
        fragment.getString(R.string.Live_TipYes)
    )
    // Back and outside taps do not close it, so one of the two buttons has to be pressed.
    dialog.setCancelable(false)
    dialog.setButtonTextColor(
        Color.parseColor("#333333"),
        Color.parseColor("#333333")
    )
    dialog.setButtonBg(
        R.drawable.bt_20_edeef2_selector,
        R.drawable.bt_20_fff133_selector
    )
    dialog.setButtonHeight(40)
    dialog.setCallback(object : RoomConfirmDialog.ButtonClickCallback {
        // "No" sends no request and leaves the message unmarked.
        override fun onLeftButtonClick() {

        }

        override fun onRightButtonClick() {
            iPost.consent(data.from_id, data.divorce_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(fragment) {
                    // The toast text is chosen by the result: true gives the success string, false
                    // the failure string.
                    override fun onSuccess(result: Boolean) {
                        fragment.showCustomToast(
                            fragment.getString(
                                if (result) R.string.CP_BreakUpSuccess else R.string.CP_BreakUpFailed
                            )
                        )
                        // Only a true result marks the message and opens the profile; false only
                        // shows the failure toast.
                        if (result) {
                            val map = HashMap<String, Any>()
                            map[key] = 1
                            msg.imMsg.setLocalExtension(map)
                            NIMClient.getService(MsgService::class.java)
                                .updateIMMessage(msg.imMsg)
                            // Opens the profile of the current chat's `sessionId`, built with the
                            // dialog's context and flagged as coming from chat.
                            fragment.startActivity(
                                UserInfoActivity.Builder()
                                    .setFromChat()
                                    .setAccount(fragment.sessionId)
                                    .build(dialog.context)
                            )
                        }
                    }
                })
        }

    })
    dialog.show()
}
}
