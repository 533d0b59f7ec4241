/*
 * Binds each returned-gift row by looking up the gift's config through its item id. The row shows
 * the video cover image and a name-and-count label.
 */
package com.zalrorel.winkchat.view

import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.BackReceiveGiftItemBean
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

class ComeBackGiftAdapter(private val list: List<MallGoodsConfigBean>, private val itemLayoutId: Int, data: MutableList<BackReceiveGiftItemBean>, itemId: Int) :
    BaseAdapterOneType<BackReceiveGiftItemBean>(data, itemId) {
    override fun setData(v: ViewFind, b: BackReceiveGiftItemBean, i: Int, h: BaseLtViewHolder) {
        val bean = b
        // If the item id has no entry in the config's item map, the row's views are not touched at
        // all.
        Config.getConfig().result.itemMap[bean.item_id]?.let {
            // The image is set from the video cover, or cleared when the gift has none.
            val ivSignGift = v.containerView.findViewById<ImageView>(R.id.ivSignGift)
            val cover = it.video?.cover
            if (cover != null) ivSignGift.loadUrlNew(cover.small_url) else ivSignGift.setImageDrawable(null)
            v.containerView.findViewById<TextView>(R.id.tvSignGift).apply {
                // With a gift named Rose and a num of 3, the label reads "Rose x 3".
                text = "${it.name} x ${bean.num}"
            }
        }
    }
}
