/*
 * Sends an image in the private chat and shows it at once as an outgoing row. A plain image is
 * read from a local path. A custom emoji's path is remote, so the cached local copy is used, or
 * the image is downloaded under withIO. The message goes into both lists before sending.
 */
package com.zalrorel.winkchat.view.msg

import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.EmojiAttachment
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView
import com.zalrorel.winkchat.view.msg.item.P2PItemType
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import java.io.File

internal suspend fun P2PChatFragment.sendImage(emojiId: String?, path: String) {
    val sessionType = SessionTypeEnum.P2P
    val file: File = if (emojiId.isNullOrEmpty()) {
        File(path)
    } else {
        // A cached path counts only if its file still exists; otherwise the image is downloaded
        // again.
        val imagePath = CacheManager.get(path)?.let {
            val f = File(it)
            if (f.exists()) f else null
        } ?: withIO { loadImageFile(this@sendImage, path) }
        imagePath
    }
    val message = MessageBuilder.createImageMessage(sessionId, sessionType, file, file.name)
    message.remoteExtension = HashMap<String, Any?>().apply {
        // isFriend is sent as "0" when the tvFriend text equals the IM_Attention string, and as
        // "1" for any other text.
        when (requireView().findViewById<TextView>(R.id.tvFriend).text) {
            toText(R.string.IM_Attention) -> "0"
            else -> "1"
        }.let {
            put("isFriend", it)
        }
        if (emojiId.isNullOrEmpty()) {
        } else {
            put("isDiyEmoji", "1")
            put("diyEmojiId", emojiId)
        }
    }
    messageList.add(
        message
    )
    msgList.add(
        Msg(message.uuid, message, MsgDirectionEnum.Out).apply {
            time = message.time
            msgStatus = message.status
            itemType = if (emojiId.isNullOrEmpty()) P2PItemType.rightimagemsg else P2PItemType.rightDiyEmojiMsg
            setLocalImage(path)
            if (!emojiId.isNullOrEmpty()) {
                customData = EmojiAttachment(emojiId)
            }
        }
    )
    startSendMessage(message, false)
    adapter.notifyItemInserted(msgList.size - 1)
    // Removing the pending notifyRunnable before posting it again keeps only one refresh queued,
    // due 3000 ms after the latest send.
    HandlerPool.removeAt(notifyRunnable)
    HandlerPool.postDelayed(3000, notifyRunnable)

    if (adapter.itemCount > 0) {
        requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).recyclerView.scrollToPosition(adapter.itemCount - 1)
    }
}
