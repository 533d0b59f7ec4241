/*
 * Sends an image message to the team. A null or empty emojiId means path is used directly as a
 * local file. Otherwise the file comes from the path CacheManager stores for it, or else is
 * downloaded through Glide on the IO dispatcher and its path cached. On download failure the error
 * is uploaded, a toast is shown and cancelAndThrow ends the call before any message is built.
 */
package com.zalrorel.winkchat.chatgroup.fragment

import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.utils.cancelAndThrow
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.upload
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import java.io.File

internal suspend fun TeamChatFragment.sendImgMsgInternal(emojiId: String?, path: String) {
    val file = if (emojiId.isNullOrEmpty()) File(path) else {
        val cache = CacheManager.get(path)?.let { File(it) }
        // A cached entry whose file no longer exists falls through to downloading again.
        if (cache != null && cache.exists()) {
            cache
        } else
            withIO {
                try {
                    Glide.with(this@sendImgMsgInternal)
                            .asFile()
                            .load(path)
                            .submit()
                            .get()
                            .also {
                                // Stores the downloaded file's path, so the next send of the same
                                // emoji path skips Glide.
                                CacheManager.put(path, it.absolutePath)
                            }
                } catch (e: Exception) {
                    e.upload()
                    R.string.Error_MessageSendFailed.showToast()
                    cancelAndThrow()
                }
            }
    }
    val message = MessageBuilder.createImageMessage(teamId, SessionTypeEnum.Team, file)
    sendMsg(message)
}
