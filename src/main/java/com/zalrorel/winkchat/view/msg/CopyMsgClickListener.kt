/*
 * Copies the selected chat message's text to the system clipboard when the copy option in its
 * popup is tapped. The row comes from msgList at the fragment's curSelectIndex. If the popup was
 * opened on a left or right translation layout, the translated text is copied; otherwise the shown
 * content is copied. The popup is closed afterwards on every path.
 */
package com.zalrorel.winkchat.view.msg

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.cuechat.voice.group.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class CopyMsgClickListener(val v: View,val time:Int,delay: Int,private val fragment: P2PChatFragment, private val inlinedView: View?) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        val msg = fragment.msgList[fragment.curSelectIndex]
        val clipboard = fragment.context?.getSystemService(Context.CLIPBOARD_SERVICE) as (ClipboardManager)
        // 创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
        val clip = if (msg == null) {
            null
        } else {
            // The translation branches copy and close here, then return, so the shown-content copy
            // below does not run for them.
            if (inlinedView != null && inlinedView.id == R.id.left_translate_layout) {
                ClipData.newPlainText("Label", msg.translate)
                    .apply {
                        clipboard.setPrimaryClip(this)
                        fragment.clearPopupWindow()
                    }
                return
            }
            if (inlinedView != null && inlinedView.id == R.id.right_translate_layout) {
                ClipData.newPlainText("Label", msg.translate)
                    .apply {
                        clipboard.setPrimaryClip(this)
                        fragment.clearPopupWindow()
                    }
                return
            }
            ClipData.newPlainText("Label", msg.showContent)
        }
        // 将剪贴数据设置为剪贴板
        clipboard.setPrimaryClip(clip!!)
        fragment.clearPopupWindow()
    }
}
