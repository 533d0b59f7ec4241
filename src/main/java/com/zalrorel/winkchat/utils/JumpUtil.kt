/*
 * Context extensions that open a URL either in an external app the user picks or in one of two
 * in-app web screens, which receive the title and URL as extras.
 */
package com.zalrorel.winkchat.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.WebViewActivity
import com.zalrorel.winkchat.view.settings.QiPaHtmlActivity

/**
 * @fun 打开外部浏览器
 * @Param url String
 */
fun Context.openBrowser(url: String) {
    val intent = Intent()
    intent.action = Intent.ACTION_VIEW
    intent.data = Uri.parse(url)
    // The check avoids an ActivityNotFoundException when no app can view the URI and shows a toast
    // instead.
    if (intent.resolveActivity(packageManager) != null) {
        intent.resolveActivity(packageManager)
        // The chooser makes the user pick an app each time instead of using a default.
        startActivity(Intent.createChooser(intent, getString(R.string.Please_select_he_browser)))
    } else {
        getString(R.string.Please_download_the_browser).showToast()
    }
}

/**
 * @fun 显示H5页面
 * @Param title String 标题
 *  @Param url String 网址
 */
fun Context.jumpWebViewActivity(title: String, url: String) {
    val intent = Intent(this, WebViewActivity::class.java)
    // FLAG_ACTIVITY_NEW_TASK lets a non-activity Context, such as the application context, start
    // this screen.
    intent.putExtra("title", title).putExtra("url", url)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

/**
 * @fun 跳转特殊页面
 * @Param title String 标题
 * @Param url String 网址
 */
fun Context.jumpQiPaHtmlActivity(title: String, url: String) {
    val intent = Intent(this, QiPaHtmlActivity::class.java)
    // The extra keys come from QiPaHtmlActivity constants, unlike the literal keys used for
    // WebViewActivity.
    intent.putExtra(QiPaHtmlActivity.TITLE, title)
        .putExtra(QiPaHtmlActivity.URL, url)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}
