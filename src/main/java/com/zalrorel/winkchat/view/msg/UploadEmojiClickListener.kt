/*
 * Click action that adds the selected chat message's image to the custom emoji set. An
 * EmojiAttachment message is added by id on the server, and then EmojiSelectDialog.diyEmojiList is
 * reloaded. Any other message has its thumbnail file passed to EmojiSelectDialog.uploadEmoji; the
 * file comes from a local path or, failing that, from Glide's disk cache. Both paths then refresh
 * the RecyclerView inside flEmoji so the picker shows the change.
 */
package com.zalrorel.winkchat.view.msg

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.emoji.EmojiSelectDialog
import com.zalrorel.winkchat.model.extension.EmojiAttachment
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.baseActivity
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.withIO
import java.io.File

class UploadEmojiClickListener(
    val view: View,
    val time: Int,
    interval: Int,
    val fragment: P2PChatFragment,
    val inlinedView: View
) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        main(fragment) {
            // The as? cast yields null for any customData that is not an EmojiAttachment, and that
            // sends the message down the file-upload branch.
            val customData =
                fragment.msgList[fragment.curSelectIndex].customData as? EmojiAttachment
            if (customData != null) {
                // The id is sent as a one-element JSON array built by toJson.
                iPost.addEmoticon(arrayOf(customData.id).toJson()).checkAndGet()
                val emoticons = iPost.getEmoticons().checkAndGet()
                // The shared list is cleared and refilled from the fresh server list rather than
                // appended to, so the local copy follows the server's order and content.
                EmojiSelectDialog.diyEmojiList.clear()
                EmojiSelectDialog.diyEmojiList.addAllNotNull(emoticons)
                showToast(R.string.IM_EmojiAddSuccess)
                try {
                    // Takes the first child of flEmoji and then that child's first direct
                    // RecyclerView child. A wrong view type throws inside the try, and the error
                    // is only printed.
                    val rv = (fragment.view?.findViewById<View>(R.id.flEmoji) as FrameLayout?)
                        ?.getChildAt(0)
                        ?.let {
                            var topRv: RecyclerView? = null
                            (it as? ViewGroup)?.apply {
                                for (i in 0 until childCount) {
                                    val childAt = getChildAt(i)
                                    if (childAt is RecyclerView) {
                                        topRv = childAt
                                        break
                                    }
                                }
                            }
                            topRv
                        }

                    rv?.adapter?.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // 本地没有缩略图文件时，从 Glide 磁盘缓存中取出文件并加上 .jpg 后缀
                val saveFile = withIO {
                    // thumb is tried first as a local file path; if no such file exists, it is
                    // used as the model that Glide loads.
                    val thumb = fragment.msgList[fragment.curSelectIndex].thumb
                    val saveFile = File(thumb)
                    if (saveFile.exists()) {
                        return@withIO saveFile
                    }
                    return@withIO try {
                        // submit().get() blocks until Glide has the file in its disk cache, so
                        // this call must not run on the main thread.
                        val fileImage = Glide.with(fragment)
                            .asFile()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .load(thumb)
                            .submit()
                            .get()
                        // Example: a cache file at /cache/abc.0 is renamed to /cache/abc.0.jpg,
                        // and that renamed file is returned.
                        val targetPath = "${fileImage.path}.jpg"
                        val targetFile = File(targetPath)
                        fileImage.renameTo(targetFile)  // 重命名为 .jpg 后缀
                        targetFile
                    } catch (e: Exception) {
                        // Any exception from the Glide load is reported and yields null, which
                        // leads to the add-failed toast.
                        e.upload()
                        null
                    }
                }
                if (saveFile != null) {
                    // 这个图片作为表情上传
                    val diyNum = EmojiSelectDialog.diyEmojiList.size
                    EmojiSelectDialog.uploadEmoji(
                        inlinedView.baseActivity,
                        listOf(saveFile.path)
                    ) {
                        if (EmojiSelectDialog.diyEmojiList.size > diyNum) {
                            showToast(R.string.IM_EmojiAddSuccess)
                        }
                        try {
                            // Same lookup as in the server branch; it refreshes the picker's
                            // RecyclerView once the upload callback runs.
                            val rv = (fragment.view?.findViewById<View>(R.id.flEmoji) as FrameLayout?)
                                ?.getChildAt(0)
                                ?.let {
                                    var topRv: RecyclerView? = null

                                    (it as? ViewGroup)?.apply {
                                        for (i in 0 until childCount) {
                                            val childAt = getChildAt(i)
                                            if (childAt is RecyclerView) {
                                                topRv = childAt
                                                break
                                            }
                                        }
                                    }
                                    topRv
                                }
                            rv?.adapter?.notifyDataSetChanged()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    showToast(R.string.IM_AddFailed)
                }
            }
        }
        fragment.clearPopupWindow()
    }
}
