/*
 * Shows the user's bag as a grid of gift slots. Each cell is drawn from the gift config, and
 * tapping it opens a detail dialog. A pull-down refresh makes sure the gift config is loaded,
 * clears the list, asks the server for the bag using the cached revision, and refills the list
 * from its slots. BagBean.lastBagBean is a shared cache: it is replaced on each successful bag
 * response and reused when the server answers NOT_MODIFIED.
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
import com.zalrorel.winkchat.constant.C
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.BagBean
import com.zalrorel.winkchat.model.beans.BagBean.Slot
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.initStaticConfig
import com.zalrorel.winkchat.model.http.awaitOrThrow
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.tryDismiss
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.fragment.BaseActive
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.opensource.svgaplayer.SVGAImageView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_mall_goods_item.view.*
import retrofit2.awaitResponse

class PackageGiftAdapter(val activity: BaseActivity, val ltRv: LTRecyclerView, list: MutableList<Slot>)
    :  BaseLtAdapterOneType<Slot>(list, R.layout.view_mall_goods_item), OnUpAndDownListener {
    /**
     * Holds the latest detail dialog; the close button reads this field at click time, so opening
     * a new dialog replaces what it dismisses.
     */
    var dialog: Dialog? = null

    override fun setData(v: ViewFind, item: Slot, i: Int, h: BaseLtViewHolder) {
        // If the gift id is not in the config, the cell shows an empty name, a null image URL and
        // sizes of 0.
        val giftOf = Gift.getGiftOfConfig(item.gift_id)
        val containerView = v.containerView
        containerView.tv_goods_name.text = giftOf?.name ?: ""
        // Cover width and height are raised to at least 66dp in pixels, e.g. a 40px cover at
        // density 3 becomes 198px; a gift without a cover passes 0.
        containerView.goods_item_image.loadUrl(giftOf?.video?.cover?.small_url, 0, true, giftOf?.video?.cover?.let {
            it.w.coerceAtLeast(ScreenUtil.dip2px(activity, 66f)) }?:0, giftOf?.video?.cover?.let {
            it.h.coerceAtLeast(ScreenUtil.dip2px(activity, 66f)) }?:0)
        containerView.tv_goods_price.visibility = View.GONE
        // The count badge shows only for n > 0, though its text is set either way.
        containerView.tv_goods_top_labels.visibility = if (item.n > 0) View.VISIBLE else View.GONE
        containerView.tv_goods_top_labels.text = "x${item.n}"
        val solidRoundGradientDrawable = GradientDrawable().apply {
            cornerRadius = 18f
            setColor(Color.parseColor("#FF6C6C"))
        }
        containerView.tv_goods_top_labels.background = solidRoundGradientDrawable
        // A new random color is picked on every bind, so a rebound cell can change color; the same
        // color is handed to the dialog.
        val randColor = h.itemView.context.resources.getStringArray(R.array.goods_color_array).random()
        // mutate() gives this cell its own drawable state, so setColor does not recolor other
        // cells sharing the same background resource.
        val background = containerView.fl_goods_img.background.mutate() as GradientDrawable
        background.setColor(Color.parseColor(randColor))
        // The slot is read from list at click time by the position passed in; if its gift has left
        // the config, no dialog opens.
        setViewClick(h) {
            val giftData = Gift.getGiftOfConfig(list[it].gift_id)
            if (giftData != null) {
                showDetailDialog(giftData, randColor)
            }
        }
    }

    private fun showDetailDialog(item: Gift?, randColor: String) {

        // With a null item only the close button is wired; all other views keep their layout
        // defaults.
        dialog = DialogUtil.showCenterDialog(activity, R.layout.dialog_goods_detail_layout, {
            if (item != null) {
                val svgaiv = it.findViewById<SVGAImageView>(R.id.svgaiv_active_img)
                svgaiv.visibility = View.GONE
                val headView = it.findViewById<HeaderView>(com.cuechat.voice.group.R.id.head_view)
                val url = item.video?.cover?.big_url
                headView.setHeadUrl(url)
                // This cast requires head_view to sit inside a FrameLayout.
                val headLayoutParams = headView.layoutParams as FrameLayout.LayoutParams
                headLayoutParams.height = ScreenUtil.dip2px(headView.activity, 150f)
                headLayoutParams.width = ScreenUtil.dip2px(headView.activity, 150f)
                it.findViewById<TextView>(com.cuechat.voice.group.R.id.tv_gift_name).text = item.name
                it.findViewById<TextView>(R.id.tv_gift_desc).visibility = View.GONE
                it.findViewById<TextView>(R.id.tv_gift_price).text = item.coin.toString()
                it.findViewById<TextView>(R.id.tv_expiry_date_label).visibility = View.GONE
                it.findViewById<TextView>(R.id.tv_expiry_date).visibility = View.GONE
                it.findViewById<TextView>(R.id.tv_buy_gift).visibility = View.GONE
                it.findViewById<TextView>(R.id.tv_charm_label).visibility =
                    if (item.charm > 0) View.VISIBLE else View.GONE
                it.findViewById<TextView>(R.id.tv_charm).apply {
                    visibility = if (item.charm > 0) View.VISIBLE else View.GONE
                    text = "+${item.charm}"
                }
                val background = it.findViewById<FrameLayout>(com.cuechat.voice.group.R.id.fl_goods_img).background as GradientDrawable
                background.setColor(Color.parseColor(randColor))
            }
            it.findViewById<ImageView>(R.id.iv_close_dialog).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    // A null view is reported, but the dialog is dismissed in both cases.
                    if (v == null) uploadNullPointerException()
                    dialog?.tryDismiss()
                }
            })
        })
    }

    /**
     * Loading more does nothing; down fetches the whole bag in one call.
     */
    override fun up() {

    }

    override fun down() {
        (activity as BaseActive).main {
            // Static config is initialized off the main thread before its gifts are read.
            withIO { initStaticConfig() }
            var giftList: List<Gift>? = Config.getConfig()?.result?.gifts
            if (giftList == null) {
                try {
                    // If the fetch throws, the indicator is stopped here, and giftList stays null,
                    // so the check below returns early.
                    giftList = getIPost().getConfig(C.configSuccessTime).awaitResponse().body()?.result?.gifts
                } catch (e: Exception) {
                    ltRv.setTopRefresh(false)
                }
            }
            if(giftList == null) {
                ltRv.setTopRefresh(false)
                return@main
            }
            // The list is emptied before the bag request, so if the request fails the user sees an
            // empty list rather than stale slots.
            list.clear()
            notifyDataSetChanged()
            // Revision 0 is sent when nothing is cached. A NOT_MODIFIED error reuses the cached
            // bag, and any other error yields null and an empty list.
            val bag = try {
                getIPost().getBag(BagBean.lastBagBean?.revision ?: 0)
                    .awaitOrThrow(AppManager.getAppManager().currentActivity() as? BaseActivity ?: UserManager.getInstance())
                    ?.also { BagBean.lastBagBean = it }
            } catch (e: Throwable) {
                // the bag is unchanged since the cached revision, reuse the cached one
                if (e.message == "NOT_MODIFIED") BagBean.lastBagBean else null
            }
            // Null slots are dropped, and a missing bag or slot list becomes an empty list.
            val bagList = bag?.slots?.filterNotNull()?.toMutableList() ?: mutableListOf()
            list.addAllNotNull(
            bagList
            )
            notifyDataSetChanged()
            // The refresh indicator is stopped only after the list is refilled.
            ltRv.setTopRefresh(false)
        }
    }
}
