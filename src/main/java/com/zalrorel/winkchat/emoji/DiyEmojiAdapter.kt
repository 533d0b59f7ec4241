/*
 * Binds the custom emoji grid. Position 0 is an add tile that opens EditDiyEmojiA and rebinds
 * every item when it returns. Each later position shows the thumbnail of list[position - 1].
 * Tapping an emoji passes its EmojiBean to sendDiyEmojiListener unless EmojiSelectDialog.doNotSend
 * is set.
 */
package com.zalrorel.winkchat.emoji

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.EmojiBean
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.baseActivity
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class DiyEmojiAdapter(val size: Int, private val fragmentActivity: FragmentActivity, val sendDiyEmojiListener: ((EmojiBean) -> Unit)?)
    : RecyclerView.Adapter<DiyEmojiAdapterVH>() {

    /**
     * Taken from EmojiSelectDialog.diyEmojiList, and every emoji index below is position minus one
     * into it.
     */
    val list = EmojiSelectDialog.diyEmojiList

    private val dp10 = R.dimen.dp10.toDimenInt()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiyEmojiAdapterVH {
        return ImageView(parent.context).apply {
            // Cells are square, size by size pixels; for example, size 120 gives a 120x120 cell
            // with the dp10 bottom margin.
            val lp = RecyclerView.LayoutParams(size, size)
            lp.bottomMargin = dp10
            layoutParams = lp
        }.run {
            DiyEmojiAdapterVH(this)
        }


    }

    // One extra item for the "add" entry at position 0
    override fun getItemCount() = list.size + 1

    override fun onBindViewHolder(h: DiyEmojiAdapterVH, position: Int) {
        h.apply {
            // Holders are recycled, so the add tile clears any thumbnail and long-click listener
            // left over from an emoji cell.
            if (position == 0) {
                v.setBackgroundResource(R.mipmap.icon_emoji_add)
                v.setImageDrawable(null)
                v.setOnLongClickListener(null)
            } else {
                data = list[position - 1].url
                // Clears the add icon that a recycled holder may still carry.
                v.setBackground(null)
                v.loadUrl(list[position - 1].tburl)
            }

            // The listener is set again on every bind and captures that bind's position.
            itemView.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    val clicked = v ?: itemView.also { uploadNullPointerException() }
                    if (position == 0) {
                        val baseActivity = clicked.baseActivity
                        // Rebinds all items on return so that changes made to the list show up.
                        baseActivity.jumpForResult2(Intent(baseActivity, EditDiyEmojiA::class.java), true) {
                            notifyDataSetChanged()
                        }
                    } else {
                        if (!EmojiSelectDialog.doNotSend) {
                            sendDiyEmojiListener?.invoke(list[position - 1])
                        }
                    }


                }
            })
        }


    }
}
