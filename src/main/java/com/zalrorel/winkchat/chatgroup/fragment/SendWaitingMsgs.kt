/*
 * Drains the fragment's waitSendImMessages queue in order, sending each message with a blocking
 * SDK call on the IO dispatcher. A failed send shows a long toast but does not stop the loop, so
 * later messages are still sent.
 */
package com.zalrorel.winkchat.chatgroup.fragment

import android.widget.Toast
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.withIO
import com.netease.nimlib.sdk.NIMClient

internal suspend fun TeamChatFragment.sendWaitingMsgs() {
    while (waitSendImMessages.isNotEmpty()) {
        // Each message leaves the queue before it is sent, so a failed send is not retried here.
        val message = waitSendImMessages.removeFirstOrNull() ?: break
        val result = withIO {
            // Sent as a resend when the message is already shown in the list
            NIMClient.syncRequest(
                    msgService.sendMessage(
                            message,
                            msgList
                                    .indexOfFirst { it.imMsg?.uuid == message.uuid }
                                    .let {
                                        // indexOfFirst gives -1 when no list entry has this uuid,
                                        // so index 3 means true and -1 means false.
                                        it > -1
                                    }
                    )
            )
        }
        result.exception?.let {
            Toast.makeText(context, R.string.Chat_MessageException, Toast.LENGTH_LONG).show()
        }
    }
}
