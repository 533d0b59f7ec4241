/*
 * Binds each ranked entry below the header into one list row: rank number, avatar, name, and score
 * with the unit suffix. Type 2 also tints the score purple. Tapping a row opens that user's
 * profile.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Intent
import com.zalrorel.winkchat.model.beans.RoomRankBean
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_power_rank2.view.*

class RankItemAdapter(
    data: MutableList<RoomRankBean>,
    layoutId: Int,
    val fragment: RoomContributionRankFragment,
    val company: String,
    val type: Int,
    val rankList: ArrayList<RoomRankBean>,
) : BaseLtAdapterOneType<RoomRankBean>(data, layoutId, null) {
    override fun setData(v: ViewFind, b: RoomRankBean, i: Int, h: BaseLtViewHolder) {
        val bean = b
        with(v) {
            containerView.tv_num.text = "${bean.no}"
            containerView.ivHead.loadUrlNew(bean.user?.photo?.small_url, false, "true")
            containerView.tv_name.text = bean.user?.name
            // transformation is a member extension declared inside the fragment, so it can only be
            // called with the fragment as receiver, which is why with(fragment) wraps it. For
            // example, score 1200 becomes "1200" followed by company.
            containerView.tv_gap.text = with(fragment) { bean.score.transformation() } + "$company"
            // Only type 2 sets a colour here. Every other type keeps the colour from the row
            // layout.
            if (type == 2) {
                containerView.tv_gap.setTextColor("#765FE0".toColor())
            }
            setViewClick(h, h.itemView, true) {
                fragment.activity!!.let { activity ->
                    activity.startActivity(Intent(activity, UserInfoActivity::class.java).apply {
                        // The account id comes from rankList rather than b, so rankList must keep
                        // the same order as the adapter's data.
                        putExtra("account_key", rankList[it].user?.id)
                    })
                }
            }
        }
    }
}
