/*
 * Click action that revokes the selected chat message. It reads time, direction and uuid from the
 * msgList entry at curSelectIndex. It then finds the messageList entry with the same uuid and
 * passes it to the NIM MsgService revoke call, with a RevokeMsgCallback that gets the found index
 * and the fragment. Messages older than two minutes get a timeout dialog instead, and in that case
 * the popup is left open.
 */
package com.zalrorel.winkchat.view.msg

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum

class RevokeClickListener(
    val view: View,
    val time: Int,
    interval: Int,
    val fragment: P2PChatFragment
) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // Age is measured in ms against 120000: a message sent 90000 ms ago goes to the else
        // branch, and one sent 130000 ms ago shows the dialog. curSelectIndex must be a valid
        // msgList index.
        if (System.currentTimeMillis() - fragment.msgList[fragment.curSelectIndex].time > 2 * 60 * 1000
        ) {
            // 超过了2分钟，不能再撤回
            fragment.activity?.let {
                DialogUtil.showActionDialog(
                    it,
                    R.string.IM_RevokeTimeOut.toText(), R.string.Common_Sure.toText()
                )
            }
        } else {
            // Only outgoing messages are revoked. At exactly 120000 ms neither check passes, so
            // nothing is revoked but the popup is still cleared.
            if (fragment.msgList[fragment.curSelectIndex].type.value == MsgDirectionEnum.Out.value &&
                System.currentTimeMillis() - fragment.msgList[fragment.curSelectIndex].time < 2 * 60 * 1000
            ) {
                // 在消息列表中找到对应的 IMMessage 并撤回
                for (i in 0 until (fragment.messageList.size)) {
                    if (fragment.messageList[i].uuid == fragment.msgList[fragment.curSelectIndex].uuid) {
                        NIMClient.getService(MsgService::class.java)
                            .revokeMessage(fragment.messageList[i]).setCallback(
                                RevokeMsgCallback(
                                    i,
                                    fragment
                                )
                            )
                        break
                    }
                }
            }
            fragment.clearPopupWindow()
        }
    }
}
