package com.zalrorel.winkchat.view.msg

import android.widget.Toast
import com.zalrorel.winkchat.R
import com.netease.nimlib.sdk.RequestCallback

class RevokeMsgCallback(private val index: Int,private val fragment: P2PChatFragment) : RequestCallback<Void?> {
    override fun onSuccess(param: Void?) {
        // index is the message's place in messageList; msgList differs in length, so its row is
        // found by the message's uuid. Both then refer to the same message.
        val row = fragment.msgList.indexOfFirst { it.uuid == fragment.messageList[index].uuid }
        if (row >= 0) fragment.revokeMsgListOfIndex(row, true)
        fragment.messageList.removeAt(index)
        fragment.adapter.notifyDataSetChanged()
    }

    override fun onFailed(code: Int) {
        // Only code 508 shows the timeout toast. Other failures and exceptions are silent.
        if (code == 508) {
            Toast.makeText(
                fragment.context,
                fragment.getString(R.string.IM_RevokeTimeOut),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onException(exception: Throwable) {
    }
}
