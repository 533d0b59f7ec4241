/*
 * Binds a system discount message into a chat row. setData reads the SystemDiscountMsgAttachment
 * from the message, fills the title and body, sizes and loads its picture, and shows the details
 * label only when a URL exists. Long-press and touch use listeners from the base holder, and a
 * click on the block opens the URL in HtmlActivity.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.SystemDiscountMsgAttachment
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.web.HtmlActivity

class SystemInformItem(
    context: Context, itemView: View,
    onItemClickListener: OnBindingItemClickListener,
    onLongClickListener: OnLongClickListener
) : P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {
    // 配置placeholder，使圖片載入時有colorDrawable作為佔位圖
    private val placeholder by lazy {
        // Created once per holder on its first bind and reused by every later bind while the
        // picture loads.
        ColorDrawable(Color.parseColor("#f6f6f6"))
    }

    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)

        itemView.findViewById<ConstraintLayout>(R.id.new_system_layout).setOnLongClickListener(
            longClickListener
        )
        itemView.findViewById<ConstraintLayout>(R.id.new_system_layout).setOnTouchListener(
            viewStartTouchListener
        )
        // A null msg or a customData of another type makes this cast throw, so the row can only
        // bind messages that carry this attachment.
        val attachment = msg?.customData as SystemDiscountMsgAttachment

        itemView.findViewById<TextView>(R.id.msg_title).apply {
            text = attachment.title ?: ""
        }
        itemView.findViewById<TextView>(R.id.msg_text).apply {
            text = attachment.content ?: ""
        }

        itemView.findViewById<ImageView>(R.id.msg_image).also {
            // 根據圖片寬高比例調整圖片尺寸
            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
            // Width and height become a width:height ratio string, so 1080 and 720 give
            // "1080:720", and ConstraintLayout derives the image's other side from the picture's
            // proportions.
            layoutParams.dimensionRatio = "${attachment.photo_width}:${attachment.photo_height}"

            // 使用placeholder
            Glide.with(context).load(attachment.photo)
                .placeholder(placeholder)
                .error(R.drawable.nim_default_img_failed)
                .into(it)
        }

        // A null or empty url hides the label with GONE, so it takes no space; any other value
        // shows it.
        itemView.findViewById<TextView>(R.id.details).let {
            /**
             * 当没有获取到 网址时不显示。
             */
            it.visibility = if (attachment.url.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        // Opens the attached URL when the whole block is clicked
        itemView.findViewById<ConstraintLayout>(R.id.new_system_layout).setOnClickListener(object : OnPreventRepeatedClickListener(1000) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported, and the URL below is still opened.
                if (v == null) uploadNullPointerException()
                attachment.url.let {
                    if (!it.isNullOrEmpty())
                        // Nothing opens for a null or empty url, and the page title falls back to
                        // the url itself when the attachment has no title.
                        context.startActivity(HtmlActivity.Builder(it).setTitle(attachment.title ?: it).build(context))
                }
            }

        })
    }
}
