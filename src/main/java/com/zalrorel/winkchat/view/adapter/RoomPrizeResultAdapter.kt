/*
 * Shows one prize result per row: the gift name, a round cover image from the gift's video and a
 * count written as "x" plus num. A null item leaves the row unbound. With num of 1 or less, the
 * count view is INVISIBLE rather than GONE, so it keeps its layout space.
 */
package com.zalrorel.winkchat.view.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.RoomPrizeResultItem
import com.zalrorel.winkchat.utils.extend.loadUrlNew

/**
 *  @Description:礼品信息的适配器
 */
class RoomPrizeResultAdapter(gifts: List<RoomPrizeResultItem>) : BaseQuickAdapter2<RoomPrizeResultItem, BaseViewHolder>(R.layout.room_prize_result_item, gifts) {
    override fun convert2(helper: BaseViewHolder, item: RoomPrizeResultItem?) {
        if (item != null) {
            helper.setText(R.id.giftName, item.gift.name)
            val img = helper.getView<ImageView>(R.id.giftImg)

            img.loadUrlNew(item.gift.video.cover.small_url, isYuan = "true")
            helper.setText(R.id.giftNum, "x" + item.num)
            val giftNum = helper.getView<View>(R.id.giftNum)
            giftNum.visibility = if (item.num > 1) View.VISIBLE else View.INVISIBLE
        }
    }
}
