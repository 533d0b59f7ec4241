/*
 * Shows the user's received gifts in a paged list and lets them claim one gift or all of them.
 * Each page is fetched with offsetId as its cursor and handed to the adapter, which was built on
 * the shared list. The adapter callback and the claim-all button both set position before getGift
 * runs, and getGift reads position afterwards to pick how to update the screen. receiptsSize
 * counts loaded entries whose time is 0, and when it falls to zero a separate query decides
 * whether claim-all stays enabled.
 */
package com.zalrorel.winkchat.view.user

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.GiftBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.showSvga
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.GiftListAdapter
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.opensource.svgaplayer.SVGAImageView

class MyGiftListActivity : BaseActivity() {
    val list = arrayListOf<GiftBean.ReceiptsBean>()

    // -1: claim all, >= 0: index of the single gift being claimed
    var position = -2
    /**
     * The callback stores the tapped row index in position, so a later getGift result updates that
     * row.
     */
    val adapter by lazy {
        GiftListAdapter(this, list) {
            position = it
            findViewById<SVGAImageView>(R.id.svgaIv).showSvga("zuanshishao")
        }
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        findViewById<TextView>(androidx.work.R.id.title).text = toText(R.string.Balance_MyGift)
        findViewById<View>(com.cuechat.voice.group.R.id.navi_back).setOnClickListener { finish() }
        findViewById<Button>(R.id.getAll).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // position must be -1 before getGift(0) runs, so its result handler takes the
                // claim-all branch.
                position = -1
                findViewById<SVGAImageView>(R.id.svgaIv).showSvga("zuanshiduo")
                getGift(0)
            }
        })
        findViewById<Button>(R.id.getAll).requestLayout()
        findViewById<LTRecyclerView>(R.id.rv).setAdapter(adapter)
        findViewById<LTRecyclerView>(R.id.rv).setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun up() {
                // Loading more uses the last item's id as the cursor, so a last id of 57 requests
                // offset "57". An empty list falls back to 0, which getMyGiftList treats as a
                // fresh first page.
                offsetId = if (list.isEmpty()) 0 else list[list.size - 1].id
                getMyGiftList()
            }

            override fun down() {
                offsetId = 0
                getMyGiftList()
            }
        })
    }

    var offsetId = 0
    var receiptsSize = 0

    fun getGift(id: Int) {

        //领取的时候做的事
        main(this) {
            // The finally block hides the spinner even if checkAndGet throws, and a throw skips
            // all updates below.
            try {
                iPost.getGift(id).checkAndGet()
            } finally {
                dismissLoading()
            }
            // With position 3 and 10 loaded rows, row 3 is marked picked and the counter drops. At
            // zero, the server is asked whether any claimable gifts remain.
            if (position >= 0 && position < list.size) {
                list[position].picked_at = 1
                findViewById<LTRecyclerView>(R.id.rv).notifyDataSetChanged()
                receiptsSize--
                if (receiptsSize <= 0) {
                    haveMyGiftList()
                }
            } else if (position == -1) {
                // Claim-all resets the cursor and counter, disables the button and reloads from
                // the first page.
                offsetId = 0
                receiptsSize = 0
                findViewById<Button>(R.id.getAll).isEnabled = false
                getMyGiftList()
            }
        }

    }

    private fun haveMyGiftList() {
        main(this) {
            try {
                // The button is enabled only if this single-entry query returns at least one
                // receipt.
                findViewById<Button>(R.id.getAll).isEnabled = iPost.getMyGiftList(2, 0, (System.currentTimeMillis() / 1000).toInt(), "0", 1).checkAndGet().receipts.nullSize() != 0
            } finally {
                dismissLoading()
            }
        }
    }

    private fun initData() {
        // Both requests below call dismissLoading, so whichever finishes first hides the spinner.
        showLoading(this)
        getMyGiftList()
        haveMyGiftList()
    }

    private fun getMyGiftList() {

        main(this@MyGiftListActivity) {
            val bean = try {
                iPost.getMyGiftList(0, 0, (System.currentTimeMillis() / 1000).toInt(), offsetId.toString(), 10).checkAndGet()
            } finally {
                dismissLoading()
            }

            // A zero cursor marks a first page, so old rows and the counter are cleared before new
            // data arrives.
            if (offsetId == 0) {
                list.clear()
                receiptsSize = 0
            }
            if (bean.receipts.nullSize() != 0) {
                for (b in bean.receipts) {
                    if (b != null && b.time == 0) {
                        receiptsSize++
                    }
                }
            }
            // The second argument is true only when a full page of 10 came back, the page size
            // requested above.
            findViewById<LTRecyclerView>(R.id.rv).setRefresh(false, bean.receipts.nullSize() == 10)
            adapter.addData(bean)
            findViewById<LTRecyclerView>(R.id.rv).notifyDataSetChanged()
        }


    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mygift_list
    }
}
