package com.zalrorel.winkchat.chatgroup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.zalrorel.winkchat.R

/**
 * Long-press menu over a team chat message: one label a item in a row, the same row the one-to-one
 * chat uses (popupwindow_item). A tap on a label hands its index to the callback.
 */
class ChatPopupMenu(context: Context) : PopupWindow(
    View.inflate(context, R.layout.popupwindow_item, null),
    ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    true
) {
    fun interface Callback {
        fun onItemClick(action: Int)
    }

    private var callback: Callback? = null

    private val labels = intArrayOf(
        R.id.popup_window_label1, R.id.popup_window_label2, R.id.popup_window_label3,
        R.id.popup_window_label4, R.id.popup_window_label5, R.id.popup_window_label6,
        R.id.popup_window_label7
    ).map { contentView.findViewById<TextView>(it) }

    init {
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Shows the given items in order and hides the other labels. The content is measured here,
     * so its size is known before the menu is placed.
     */
    fun setItemList(vararg items: CharSequence) {
        labels.forEachIndexed { index, label ->
            if (index < items.size) {
                label.text = items[index]
                label.visibility = View.VISIBLE
                label.setOnClickListener { callback?.onItemClick(index) }
            } else {
                label.visibility = View.GONE
                label.setOnClickListener(null)
            }
        }
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }
}
