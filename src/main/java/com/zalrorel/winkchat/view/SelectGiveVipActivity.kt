/*
 * Lets the user pick a friend to receive VIP across three pages and returns the choice to the
 * caller. initFragment reads an optional GiveVipItem and creates one SelectGiveVipFragment per
 * index from 0 to 2. onPageSelected tracks which page is showing. The complete button asks that
 * page's fragment for its selection and returns it with RESULT_OK, while the back button routes
 * through monBackPressed.
 */
package com.zalrorel.winkchat.view

import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.GiveVipItem
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.fragment.SelectGiveVipFragment
import kotlinx.android.synthetic.main.activity_select_give_vip.*

/**
 * 描述：选择赠送VIP的用户
 */

class SelectGiveVipActivity : BaseSelectGiveActivity() {

    // SELECT_DATA is the extra key for both the incoming GiveVipItem and the returned selection.
    companion object {
        @JvmStatic
        val SELECT_DATA = "select_user_data"
    }

    // Starts at 0 because onPageSelected is not called for the page shown first.
    var selectResultFragmentIndex: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_select_give_vip
    }

    override fun initFragment() {
        val giveVipItem : GiveVipItem? = intent.getParcelableExtra(SELECT_DATA)
        val from : Int? = giveVipItem?.fromType
        for (i in 0 until 3) {
            // Only the page whose index equals fromType gets the item id; for fromType 1, page 1
            // is newInstance(1, id) and pages 0 and 2 get no id. giveVipItem cannot be null in
            // that branch, because a non-null from was read from it.
            if (from == null || from != i) fragments.add(SelectGiveVipFragment.newInstance(i)) else fragments.add(SelectGiveVipFragment.newInstance(i, giveVipItem!!.id))
        }
    }

    override fun initView() {
        super.initView()
        tvTitle.text = getString(R.string.VIP_SelectFriend)
        ivBack.setOnClickListener (object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                this@SelectGiveVipActivity.monBackPressed()
            }
        })

        container.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                selectResultFragmentIndex = position
            }
        })

        complete.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()

                // The cast relies on initFragment adding only SelectGiveVipFragment instances, in
                // page order.
                val selectGiveVipFragment = fragments[selectResultFragmentIndex] as SelectGiveVipFragment
                val selectItem = selectGiveVipFragment.getSelectItem()
                // With no selection the click does nothing and the screen stays open.
                if (selectItem != null) {
                    val intent = Intent()
                    intent.putExtra(SELECT_DATA, selectItem)
                    setResult(RESULT_OK, intent)
                    this@SelectGiveVipActivity.finish()
                }
            }
        })
    }
}
