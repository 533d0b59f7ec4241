/*
 * Opens the privacy agreement page in QiPaHtmlActivity after a view click that passes the base
 * listener's repeat-click filter, which uses the given delay.
 */
package com.zalrorel.winkchat.utils

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.settings.QiPaHtmlActivity

internal class PrivacyClickListener(v: View, time: Int, delay: Int, private val owner: UserPrivacyDialogInitView) :
    OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        // A null view is only reported, and the page still opens afterwards.
        if (v == null) {
            uploadNullPointerException()
        }
        // The intent is built and started on the owner's activity, titled with the AboutUs_Privacy
        // string and pointing at a fixed agreement page.
        Intent(owner.activity, QiPaHtmlActivity::class.java)
            .putExtra(QiPaHtmlActivity.TITLE, R.string.AboutUs_Privacy.toText())
            .putExtra(QiPaHtmlActivity.URL, "https://assets.chatapp.example/h5/home/Agreement.html?type=2")
            .let(owner.activity::startActivity)
    }
}
