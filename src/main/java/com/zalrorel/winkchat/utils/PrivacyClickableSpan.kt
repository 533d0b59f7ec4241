/*
 * Draws a stretch of text in a chosen colour, with or without underline, and opens the privacy
 * agreement page in QiPaHtmlActivity from the owner's activity when that text is tapped.
 */
package com.zalrorel.winkchat.utils

import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.settings.QiPaHtmlActivity

internal class PrivacyClickableSpan(private val color: Int, private val isUnderlineText: Boolean,
                                   private val range: IntRange, private val owner: UserPrivacyDialogInitView)
    : ClickableSpan() {
    /**
     * Called whenever the span is drawn; it overrides the paint's default link colour and
     * underline with the values given to the constructor.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = isUnderlineText
    }

    /**
     * This handler has no repeat-tap filtering, unlike the click listener that opens the same
     * page.
     */
    override fun onClick(widget: View) {
        Intent(owner.activity, QiPaHtmlActivity::class.java)
            .putExtra(QiPaHtmlActivity.TITLE, R.string.AboutUs_Privacy.toText())
            .putExtra(QiPaHtmlActivity.URL, "https://assets.chatapp.example/h5/home/Agreement.html?type=2")
            .let(owner.activity::startActivity)
    }
}
