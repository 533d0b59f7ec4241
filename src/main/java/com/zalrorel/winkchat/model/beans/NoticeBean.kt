/*
 * Downloads a JSON list of notices on an IO context, parses it into this list type, and shows each
 * notice that is active now and not yet seen in a centered dialog that renders its HTML in a web
 * view. The companion's ids list is shared state for the whole process, and each check reads and
 * extends it. Any exception from fetching, parsing or showing is caught and only printed.
 */
package com.zalrorel.winkchat.model.beans

import android.text.Html
import android.webkit.WebView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.constant.Urls
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.tryDismiss
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.view.BaseActivity
import java.net.URL

class NoticeBean : ArrayList<NoticeBean.NoticeBeanItem>() {
    class NoticeBeanItem {
        var action: String? = null
        var action_time_end: String? = null
        var action_time_start: String? = null
        var action_type: Int = 0
        var content: String? = null
        var content_html: String? = null
        var id: Int = 0
        var last_modify_time: String? = null
        var notice_time_end: String? = null
        var notice_time_start: String? = null
        var title: String? = null
    }

    companion object {
        /**
         * Ids of notices already shown in this process. Nothing here clears it, so check shows a
         * given id at most once per run.
         */
        val ids = ArrayList<Int>()

        suspend fun check(activity: BaseActivity) {
            try {
                // A null parse result ends the check with no dialogs.
                val bean = withIO {
                    // The file set under "custom_notice" (Urls.NOTICE_URL); else which notice file
                    // is fetched depends on whether Urls.HTTP_URL equals one fixed value.
                    val json = URL(
                        Urls.NOTICE_URL ?: if (Urls.HTTP_URL == "https://192.168.3.60:4360/")
                            "https://notice.example/notice/current-dev.json"
                        else
                            "https://notice.example/notice/current.json"
                    ).readText()
                    Gson().fromJson(json, NoticeBean::class.java)
                } ?: return
                // filter on a List runs eagerly, so every item passes through these checks before
                // the first dialog is built.
                bean.filter {
                    // This logs the user out even when the same notice is then dropped for empty
                    // HTML or an already-seen id.
                    if (it.action_type == 1) {
                        UserManager.getInstance().exit()
                    }
                    if (it.content_html.isNullOrEmpty()) {
                        return@filter false
                    }
                    if (ids.contains(it.id)) {
                        return@filter false
                    }
                    val startTime = DateUtils.yyyyMMddHHmmss2Date(it.notice_time_start)
                    val endTime = DateUtils.yyyyMMddHHmmss2Date(it.notice_time_end)
                    val nowTime = System.currentTimeMillis()
                    // The window is inclusive. With start 1000 and end 2000, a now of 2000 keeps
                    // the notice and 2001 drops it.
                    startTime <= nowTime && endTime >= nowTime
                }.forEach { notice ->
                    ids += notice.id
                    DialogUtil.showCenterDialog4(activity, R.layout.dialog_notice) { view, dialog ->
                        view.setBackgroundEx("#ffffff-6")
                        view.findViewById<TextView>(R.id.tvOk).setBackgroundEx("#00BBFF-6")
                        view.findViewById<TextView>(R.id.tvTitle).text =
                            Html.fromHtml(notice.title ?: "")
                        view.findViewById<WebView>(R.id.webView).settings.defaultTextEncodingName =
                            "utf-8"
                        view.findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
                            null, notice.content_html ?: "",
                            "text/html", "utf-8", null
                        )
                        view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                            dialog.tryDismiss()
                        }
                    }
                }
            } catch (e: Exception) {
                // After a throw, the remaining notices in the loop are not shown on this call.
                e.printStackTrace()
            }
        }

    }
}
