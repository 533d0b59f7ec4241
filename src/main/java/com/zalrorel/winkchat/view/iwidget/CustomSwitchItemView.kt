package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R

/**
 * A settings row: a title (android:text of the tag) and an on/off switch, id sw, that the screen
 * looks up.
 */
class CustomSwitchItemView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.custom_switch_item_view, this, true)
        val array = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        findViewById<TextView>(R.id.tv_switch_title).text = array.getText(0)
        array.recycle()
    }
}
