/*
 * Runs a network check screen: it fetches a list of probe targets from the server, runs each one
 * as a ping or an HTTP GET inside withIO, and adds one text line per result to a list shown in a
 * RecyclerView. The dataSource list backs the adapter, so each add is followed by
 * notifyDataSetChanged. Once every probe has run, the joined lines are posted back and the log is
 * uploaded if the user is logged in. A title-bar button uploads the log on demand.
 */
package com.zalrorel.winkchat.view

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.LogFileUtil
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.showToast
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.extensions.LayoutContainer
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL

/**
 * 探测网络是否正常
 */
class TestNetA : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.a_test_net
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)

        findViewById<TextView>(R.id.tvTitle).text = "Test net work"

        val dataSource = ArrayList<String>()
        // The adapter keeps a reference to dataSource, so rows appear by adding to that same list
        // and notifying, not by handing over a new list.
        val adapter = object : BaseAdapterOneType<String>(datas = dataSource, mLayoutId = R.layout.i_text) {
            override fun setData(v: ViewFind, b: String?, i: Int, h: BaseLtViewHolder) {
                // The cast assumes the ViewFind passed in also implements LayoutContainer; if it
                // does not, a ClassCastException is thrown.
                v as LayoutContainer
                v.containerView.findViewById<TextView>(R.id.tv).text = b
            }
        }

        findViewById<TextView>(R.id.tv_right_center).text = "upload log"
        findViewById<TextView>(R.id.tv_right_center).clickSuspend {
            showLoading()
            LogFileUtil.uploadLog()
            showToast("finish")
        }

        findViewById<RecyclerView>(R.id.rv).setOrientationAdapter(adapter)

        showLoading()
        main {
            showToast("Please wait")

            val ls = iPost.netablelist().checkAndGet()
            // An empty list ends the coroutine here, so nothing is submitted and no log is
            // uploaded.
            if (ls.isEmpty()) {
                showToast("No data")
                return@main

            }

            showToast("Please wait")

            //填写表格
            for ((index, item) in ls.withIndex()) {
                // Types other than 1 and 2 add no row, and a null tar skips the item through
                // continue. The index still counts skipped items: if item 0 has no tar, the first
                // GET row reads index=1.
                when (item.typ) {
                    1 -> {//ping
                        val content = ping(item.tar ?: continue)
                        dataSource.add(content)
                        adapter.notifyDataSetChanged()
                    }
                    2 -> {//get
                        val start = System.currentTimeMillis()
                        val response = get(item.tar ?: continue)
                        // The time covers the whole get call, including the full body download,
                        // e.g. "index=2  time=340ms  response=ok".
                        val time = System.currentTimeMillis() - start
                        val str = "index=$index  time=${time}ms  response=${response}"
                        dataSource.add(str)
                        adapter.notifyDataSetChanged()
                    }
                }
            }

            //提交
            iPost.netableresult(dataSource.joinToString("\n\n")).checkAndGet()
            // The log upload comes only after the results were submitted, and only for a logged-in
            // user.
            if (UserManager.getInstance().isLogin()) {
                LogFileUtil.uploadLog()
            }
            showToast("finish")
        }
    }

    /**
     * The address is pinged 5 times with a 10-second deadline. If the command fails to start or
     * read, the fallback text is returned instead of an exception.
     */
    private suspend fun ping(ip: String): String = withIO {
        var response = "implement error:ping"
        try {
            // the address is passed as a single argument so it cannot add options to the command
            val process = Runtime.getRuntime().exec(arrayOf("ping", "-c", "5", "-w", "10", ip))
            try {
                // readLines blocks until ping closes its output, so this waits for the command to
                // end; finally then destroys the process even if reading failed.
                response = BufferedReader(InputStreamReader(process.inputStream)).use { it.readLines() }.joinToString("\n")
            } finally {
                process.destroy()
            }
        } catch (_: Throwable) {
        }
        response
    }


    /**
     * The body is read fully and thrown away; the result is only "ok" or the fallback text, never
     * the content.
     */
    private suspend fun get(url: String): String = withIO {
        var response = "implement error:get request"
        try {
            val u = URL(url)
            u.readBytes()
            response = "ok"
        } catch (_: Throwable) {
        }
        response
    }
}
