package com.zalrorel.winkchat.module.nearby.widgets

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.TextView

/**
 * Lets the ClickableSpans of a TextView take taps while the view keeps its own click and
 * long-click listeners: a touch outside a span is left to the view, and a press held past the
 * long-press timeout does not click the span.
 */
class LinkMovementClickMethod : LinkMovementMethod() {
    private var downTime = 0L

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
            val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
            val layout = widget.layout ?: return false
            val line = layout.getLineForVertical(y)
            val offset = layout.getOffsetForHorizontal(line, x.toFloat())
            val links = buffer.getSpans(offset, offset, ClickableSpan::class.java)
            if (links.isNotEmpty()) {
                if (action == MotionEvent.ACTION_UP) {
                    if (event.eventTime - downTime < ViewConfiguration.getLongPressTimeout()) {
                        links[0].onClick(widget)
                    }
                    Selection.removeSelection(buffer)
                } else {
                    downTime = event.eventTime
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]))
                }
                return true
            }
            Selection.removeSelection(buffer)
        }
        return false
    }

    companion object {
        private var instance: LinkMovementClickMethod? = null

        fun getInstance(): LinkMovementClickMethod =
            instance ?: LinkMovementClickMethod().also { instance = it }
    }
}
