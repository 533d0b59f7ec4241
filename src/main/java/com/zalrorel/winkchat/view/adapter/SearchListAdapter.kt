/*
 * Lists users found by a search, showing each user's avatar, name and number. Every occurrence of
 * the query text showMaxBean.t is highlighted in color_00bbff in both the name and the number.
 * Tapping a row opens UserInfoActivity for that user and finishes the given activity.
 */
package com.zalrorel.winkchat.view.adapter

import android.app.Activity
import android.content.Intent
import android.text.SpannableString
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.FriendsInfo
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.utils.extend.getIndexs
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toColorSpan
import com.zalrorel.winkchat.view.iwidget.VipHeadView
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.extensions.LayoutContainer

class SearchListAdapter(list: List<FriendsInfo>, private val activity: Activity, private val showMaxBean: SelectBean<String>) : BaseAdapterOneType<FriendsInfo>(list, R.layout.search_item) {

    /**
     * The name and number are first set as plain text, so a recycled row loses its old highlights.
     * Each one is replaced by a span only when the query matches.
     */
    override fun setData(v: ViewFind, b: FriendsInfo, i: Int, h: BaseLtViewHolder) {
        v as LayoutContainer
        v.containerView!!.findViewById<VipHeadView>(R.id.search_item_avater_icon).setData(b.photo, false, 0, false)
        v.containerView!!.findViewById<TextView>(R.id.search_item_name).text = b.name
        v.containerView!!.findViewById<TextView>(R.id.search_item_id).text = b.no.toString()
        if (showMaxBean.t.isNotEmpty()) {
            val len = showMaxBean.t.length
            // Each index returned is used as a span start, and the range it..(it + len) covers the
            // query's length past that index.
            val nameIndexs = b.name.getIndexs(showMaxBean.t)
            if (nameIndexs.nullSize() > 0) {
                var strSpan = SpannableString(b.name)
                nameIndexs!!.forEach {
                    strSpan = strSpan.toColorSpan(it..(it + len), v.view.resources.getColor(R.color.color_00bbff))
                }
                v.containerView!!.findViewById<TextView>(R.id.search_item_name).text = strSpan
            }
            val idIndexs = b.no.toString().getIndexs(showMaxBean.t)
            if (idIndexs.nullSize() > 0) {
                var strSpan = SpannableString(b.no.toString())
                idIndexs!!.forEach {
                    strSpan = strSpan.toColorSpan(it..(it + len), v.view.resources.getColor(R.color.color_00bbff))
                }
                v.containerView!!.findViewById<TextView>(R.id.search_item_id).text = strSpan
            }
        }

        // The click callback indexes list with the position it receives, so the user opened is the
        // one at that position when the click happens.
        setViewClick(h) {
            list!![it].let { bb ->
                val intent = Intent(activity, UserInfoActivity::class.java)
                intent.putExtra("account_key", bb.user_id)
                activity.startActivity(intent)
                activity.finish()
            }
        }
    }

    /**
     * Unless showMaxBean.isSelect is true, at most two rows are shown. With 5 results that gives 2
     * rows, or 5 when isSelect is true, and a single result still gives 1.
     */
    override fun getItemCount(): Int {
        return if (showMaxBean.isSelect) super.getItemCount() else {
            val countSize = super.getItemCount()
            if (countSize > 2) 2 else countSize
        }

    }
}
