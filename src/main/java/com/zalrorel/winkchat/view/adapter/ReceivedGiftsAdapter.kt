/*
 * Binds received gift entries into list rows and opens a detail dialog for a tapped row. setData
 * looks up each entry's gift in the local config, shows its cover, name and count, and tints the
 * image frame with a colour picked at random from goods_color_array. Tapping a row fetches that
 * gift's detail from the server inside activityy.main. The detail and the row's colour are then
 * passed to showDetailDialog, which keeps at most one dialog open through the dialog field.
 */
package com.zalrorel.winkchat.view.adapter

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.GiftDetail
import com.zalrorel.winkchat.model.beans.ReceivedGiftItem
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.view.BaseActivity
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.synthetic.main.view_received_gift_item.*

/**
 * Description: 收到的礼物适配器
 */
class ReceivedGiftsAdapter(val activityy : BaseActivity, list: MutableList<ReceivedGiftItem>) : BaseLtAdapterOneType<ReceivedGiftItem>(list,  R.layout.view_received_gift_item, null) {
    override fun setData(v: ViewFind, itemData: ReceivedGiftItem, i: Int, holder: BaseLtViewHolder) {
        // An id missing from the config falls back to an empty Gift, so the row still binds
        // instead of stopping on a null.
        var gift = Gift.getGiftOfConfig(itemData.id) ?: Gift()
        gift.video?.apply {
            this.cover?.apply {
                v.gift_item_image.loadUrl(small_url, 0, true, w, h)
            }
        }
        v.tv_gift_name.apply {
            // For example, a gift named Rose with n = 3 reads "Rose x 3".
            text = gift.name + " x " + itemData.n
        }
        var colors = v.context.resources.getStringArray(R.array.goods_color_array)
        // A new colour is drawn on every bind, so a rebound or recycled row can change colour;
        // random() throws if the array is empty.
        var randColor = colors.random()
        // mutate() gives this row its own drawable state, so tinting it does not recolour other
        // views that share the same background.
        var flGiftImg = v.fl_gift_img.background.mutate() as GradientDrawable
        flGiftImg.apply {
            setColor(Color.parseColor(randColor))
        }
        // it is the clicked position. The request and checkAndGet run inside activityy.main. The
        // colour captured in this bind is passed on so the dialog matches the row.
        setViewClick(holder) {
            activityy.main {
                var detail = iPost.getReceivedGifts(list.get(it).id).checkAndGet()
                showDetailDialog(detail,randColor)
            }
        }
    }

    var dialog:Dialog? = null

    internal fun showDetailDialog(detail : GiftDetail,randColor:String){
        // Closes any dialog already open before replacing the reference, so repeated taps leave
        // only one dialog on screen.
        dialog?.tryDismiss()
        dialog =    DialogUtil.showCenterDialog(activityy,R.layout.dialog_received_gift_layout,object : InitView{
            override fun initView(view: View) {
                // A missing video or cover falls back to loading an empty url.
                view.findViewById<ImageView>(R.id.ivPreview).loadUrl(detail.video?.cover?.small_url ?: "")
                val flGoodsImg = view.findViewById<FrameLayout>(R.id.fl_goods_img).background as GradientDrawable
                flGoodsImg.apply {
                    this.setColor(Color.parseColor(randColor))
                }
                view.findViewById<TextView>(R.id.tv_gift_name).text = detail.name
                view.findViewById<TextView>(R.id.tv_gift_desc).text = detail.des
                view.findViewById<TextView>(R.id.tv_gift_price).text = detail.coin.toString()
                // Status 0 shows statxt in tvXiaJia together with the dotted line; any other
                // status shows it in tvSellingInHot and hides both.
                if(detail.status == 0){
                    view.findViewById<TextView>(R.id.tvSellingInHot).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvXiaJia).apply {
                        visibility = View.VISIBLE
                        text = detail.statxt
                    }
                    view.findViewById<View>(R.id.dotted_line).visibility = View.VISIBLE
                }else{
                    view.findViewById<TextView>(R.id.tvSellingInHot).apply {
                        visibility = View.VISIBLE
                        text = detail.statxt
                    }
                    view.findViewById<TextView>(R.id.tvXiaJia).visibility = View.GONE
                    view.findViewById<View>(R.id.dotted_line).visibility = View.GONE
                }
            }
        }
        )
    }
}
