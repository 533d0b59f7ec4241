/*
 * Deletes the selected chat message. It finds the SDK message in messageList whose uuid matches
 * the msgList row at curSelectIndex and removes it from the SDK's local history. It then drops the
 * row through removeMsgListOfIndex and refreshes the list.
 */
package com.zalrorel.winkchat.view.msg

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService

class DeleteMsgClickListener(val v: View,val time:Int,delay: Int,private val fragment: P2PChatFragment) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        var isSending = false
        for (i in fragment. messageList.indices) {
            if (fragment.messageList[i].uuid == fragment.msgList.getOrNull(fragment.curSelectIndex)?.uuid) {
                // A true isFail flag in the local extension is passed on as isSending to
                // removeMsgListOfIndex.
                if (fragment.messageList[i].localExtension?.containsKey("isFail") == true && fragment.messageList[i].localExtension["isFail"] as Boolean)
                    isSending = true
                NIMClient.getService(MsgService::class.java).deleteChattingHistory(fragment.messageList[i])
                break
            }
        }
        fragment.removeMsgListOfIndex(fragment.curSelectIndex, isSending)
        fragment. adapter.notifyDataSetChanged()
        fragment. clearPopupWindow()
    }


}
