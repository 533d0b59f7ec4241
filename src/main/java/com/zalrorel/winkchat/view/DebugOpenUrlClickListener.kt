/*
 * Click handler for DebugActivity that reads the url field and opens its text in HtmlActivity with
 * a fixed title. If the text is not a URL it shows a toast instead. Taps closer together than the
 * given interval are filtered by the parent listener.
 */
package com.zalrorel.winkchat.view

import android.view.View
import android.widget.EditText
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.web.HtmlActivity

class DebugOpenUrlClickListener(
    private val view: View,
    private val time: Int,
    interval: Int,
    private val activity: DebugActivity
) :
    OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        val text = this.activity.findViewById<EditText>(R.id.url).text.toString()
        if (text.isNotEmpty() && text.startsWith("http")) {
            this.activity.startActivity(HtmlActivity.Builder(text).setTitle("测试URL").build(this.activity))
        } else {
            showToast("请正确输入url")
        }
    }
}
