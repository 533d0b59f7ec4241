/*
 * Binds gift-pack entries into rows by looking up each item id in the global config itemMap. A
 * found entry supplies the name, expiry days, cover image and a randomly chosen background tint.
 * The lookup runs on every bind, so config changes show up the next time a row is rebound.
 */
package com.zalrorel.winkchat.view.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.synthetic.main.dialog_goods_gift_bags_detail_item_layout.*

class GiftBagAdapter(itemList: MutableList<MallGoodsConfigBean.ItemGiftPack>) :
    BaseAdapterOneType<MallGoodsConfigBean.ItemGiftPack>(itemList, R.layout.dialog_goods_gift_bags_detail_item_layout) {
    override fun setData(v: ViewFind, item: MallGoodsConfigBean.ItemGiftPack, i: Int, h: BaseLtViewHolder) {
        // If the id is missing from the config itemMap, the row's name, expiry and image are cleared.
        val mallItemInfoBean = Config.getConfig().result?.itemMap?.get(item.id)
        if (mallItemInfoBean == null) {
            v.tv_dialog_goods_gift_bags_detail_item_goods_name.text = ""
            // The clearing is explicit because rows are recycled, and a previous item's name,
            // label and image would otherwise remain.
            v.tv_dialog_goods_gift_bags_detail_item_useful_life.visibility = View.GONE
            v.iv_dialog_goods_gift_bags_detail_item_image.setImageDrawable(null)
        }
        mallItemInfoBean?.let { bean ->
            v.tv_dialog_goods_gift_bags_detail_item_goods_name.text = bean.name
            v.tv_dialog_goods_gift_bags_detail_item_useful_life.apply {
                // effective_days of 0 or less hides the label. The text is still formatted, so 7
                // is passed as the argument to Mall_ExpiryDate.
                visibility = if (bean.effective_days <= 0) View.GONE else View.VISIBLE
                text = v.context.getString(R.string.Mall_ExpiryDate, bean.effective_days)
            }
            v.iv_dialog_goods_gift_bags_detail_item_image
                .loadUrlNew(bean.video?.cover?.small_url)
            // Tint the item background with a random color from the resource array
            val color =
                h.itemView.context.resources.getStringArray(R.array.goods_color_array)
                    .random()
            // mutate() gives this row's background its own state, so setColor does not tint other
            // views sharing the same drawable. The cast throws ClassCastException unless the
            // background is a GradientDrawable.
            val background = v.fl_dialog_goods_gift_bags_detail_item.background.mutate() as GradientDrawable
            background.setColor(Color.parseColor(color))
        }
    }
}
