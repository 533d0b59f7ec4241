/*
 * Binds an incoming custom emoji. The image view first gets the base holder's touch, long-click
 * and item-click handling. For an image attachment, the view is sized so its longest side matches
 * dp120, then loads the local file if it exists, otherwise the remote url. Without an image
 * attachment, the message thumbnail is loaded.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setTheHeight
import com.zalrorel.winkchat.utils.extend.setTheWidth
import com.zalrorel.winkchat.view.iwidget.DiyEmojiImageView
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import java.io.File
import kotlin.math.max

class LeftDiyEmojiItem(
    context: Context,
    itemView: View,
    onItemClickListener: OnBindingItemClickListener,
    onLongClickListener: OnLongClickListener
)
    : P2PViewHolder(context, itemView,onItemClickListener,onLongClickListener){

    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)

        val view = itemView.findViewById<DiyEmojiImageView>(R.id.ivDiyEmoji).apply {

            setOnTouchListener(viewStartTouchListener)

            setOnLongClickListener(longClickListener)

            setOnClickListener {
                onItemClickListener.onClicked(itemView.findViewById<DiyEmojiImageView>(R.id.ivDiyEmoji), msg)
            }
        }
        (msg?.imMsg?.attachment as? ImageAttachment?)?.let {imageAttachment->
            imageAttachment.run {
                // 按最长边缩放到 dp120
                val maxSide = max(imageAttachment.width, imageAttachment.height)
                // Worked example: a 240x120 image with a dp120 of 120 gives factor 2, so the view
                // becomes 120x60.
                val factor = maxSide / view.dp120
                view.setTheWidth((width / factor).toInt())
                view.setTheHeight((height / factor).toInt())

                // 本地文件存在时优先加载本地文件
                val file = path?.let { File(it) }
                // A path that is set but points to a file that no longer exists falls back to the
                // url.
                if (file != null && file.exists())
                    view.loadUrlNew(file, isUsePlaceholder = false)
                else view.loadUrlNew(url, isUsePlaceholder = false)
            }
        }?:run{
            // Reached when the attachment is missing or is not an ImageAttachment. No size is set
            // on this path, so the view keeps whatever size it was given before.
            view.loadUrlNew(msg?.thumb, isUsePlaceholder = false)
        }
    }

}
