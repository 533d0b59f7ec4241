/*
 * Lets the user pick who receives a gift, across three tabs: attention, fans and recent chats.
 * BaseSelectGiveActivity consumes the titles and fragments that initFragment fills, and every page
 * gets the same gift id and type from the intent. Tapping the root view closes the screen, and
 * finish suppresses the exit animation.
 */
package com.zalrorel.winkchat.view

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.fragment.SelectGiveGiftFragment
import kotlinx.android.synthetic.main.activity_select_give_gift.*

/**
 * 描述：选择赠送礼物的用户
 */

class SelectGiveGiftActivity : BaseSelectGiveActivity() {

    companion object {
        @JvmStatic
        val SELECT_GIFT_TYPE = "select_gift_type"
        @JvmStatic
        val SELECT_GIFT_ID = "select_gift_id"
    }

    var giftId: Int = 0
    var giftType: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_select_give_gift
    }

    override fun initFragment() {
        titles = arrayListOf(
            getString(R.string.IM_Attention),
            getString(R.string.IM_Fans),
            getString(R.string.Common_RecentChat)
        )
        // Both values fall back to -1 when the caller leaves the extra out.
        giftId = intent.getIntExtra(SELECT_GIFT_ID, -1)
        giftType = intent.getIntExtra(SELECT_GIFT_TYPE, -1)
        // i % 3 yields 1, 2, 0, so the attention tab gets page type 1, fans gets 2 and recent chat
        // gets 0.
        for (i in 1..3) {
            fragments.add(SelectGiveGiftFragment.newInstance(i % 3, giftId, giftType))
        }
    }

    override fun initView() {
        super.initView()
        tvTitle.text = getString(R.string.Mall_SelectUserToGive)
        ivBack.visibility = View.GONE

        // The activity finishes even when the view is null, after reporting through
        // uploadNullPointerException.
        root_view.setOnClickListener ( object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                this@SelectGiveGiftActivity.finish()
            }
        })
    }

    override fun isUseDefaultTheme(): Boolean {
        return false
    }

    override fun isNavigatorAdjustMode(): Boolean {
        return false
    }

    override fun useSetScreenPortrait(): Boolean {
        return false
    }

    override fun finish() {
        super.finish()

        //退出后取消activity的退出动画
        overridePendingTransition(0, 0)
    }
}
