/*
 * Shows a titled screen whose body is HTML fetched through iPost.getHtml, not loaded from the
 * address by the WebView. Title and address come from intent extras keyed by TITLE and URL; a
 * loading indicator is shown before the fetch and dismissed once the page reports full progress.
 */
package com.zalrorel.winkchat.view.settings

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.activity_qipa_html.*

class QiPaHtmlActivity : BaseActivity() {

    companion object {
        @JvmStatic
        val TITLE = "title"
        @JvmStatic
        val URL = "url"

        /**
         * 拼接时间戳参数。
         */
        @JvmStatic
        fun urlPlus(url: String): String {
            // The separator depends on an existing query: "a.html" becomes "a.html?t=<millis>",
            // while "a.html?x=1" becomes "a.html?x=1&t=<millis>".
            return if (url.contains('?')) {
                url.plus("&t=${System.currentTimeMillis()}")
            } else {
                url.plus("?t=${System.currentTimeMillis()}")
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_qipa_html
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)

        LanguageManager.initWebViewActivity(this)

        tvTitle.text = intent.getStringExtra(TITLE)

        // This client is set before any content loads so that it catches the 100% progress event;
        // dismissal then runs 100 ms later.
        wb.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (newProgress == 100) {
                    HandlerPool.postDelayed(100) {
                        dismissLoading()
                    }
                }
            }
        }
        showLoading(getString(R.string.Common_Loading))

        val url = intent.getStringExtra(URL)

        main() {
            val html = iPost.getHtml(url, "light")
            val content = html.checkAndGet()

            wb.settings.defaultTextEncodingName = "utf-8"
            // With a null base URL, relative links in the fetched content have no page address to
            // resolve against.
            wb.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
        }
    }
}
