/*
 * Binds bag items into list cells and opens a detail dialog for a tapped item, from which the user
 * can use, take off or give the item, or switch a ring. setData paints each cell with a random
 * color from a string array and passes that same color string to showDetailDialog, so the dialog's
 * image frame matches the cell. The dialog buttons route to handleGoodsItem, changeRing or
 * showGiveGiftDialog. The first two call down() on success or completion, which reloads the list
 * for the kind returned by the subclass's thisKind() and stops the top refresh. The dialog field
 * lets every button handler dismiss the dialog that is currently open.
 */
package com.zalrorel.winkchat.view.adapter

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.toColorInt
import androidx.core.view.isVisible

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.bag.ItemDataBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.cp.ChangeRingBusBean
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.showSvgaFromUrl
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.SelectGiveGiftActivity
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_recyclerview.ViewFind

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.view_mall_goods_item.*
import kotlinx.android.synthetic.main.dialog_goods_detail_layout.view.*

abstract class BasePackageAdapter(
    val activity: BaseActivity, val ltRv: LTRecyclerView, list: List<MultiItemEntity>
) : BaseLtAdapterOneType<MultiItemEntity>(list, R.layout.view_mall_goods_item, null), OnUpAndDownListener {
    val TAG = this::class.java.simpleName
    // Holds the most recently shown detail dialog. Each showDetailDialog call overwrites it, and
    // the button handlers dismiss whatever it refers to when they are clicked.
    var dialog: Dialog? = null
    override fun setData(v: ViewFind, item: MultiItemEntity, position: Int, h: BaseLtViewHolder) {
        // Only ItemDataBean entries are bound. Any other MultiItemEntity leaves the recycled view
        // with its previous contents and click handler.
        if (item is ItemDataBean) {
            // Without a config bean, the name and image are not set. Without a video cover, only
            // the image load is skipped.
            item.getItemConfigBean()?.let { itemConfigBean ->
                v.tv_goods_name.text = itemConfigBean.name
                itemConfigBean.video?.cover?.let { cover ->
                    v.goods_item_image.loadUrl(cover.small_url, 0, true, cover.w, cover.h)
                }
            }
            val tvGoodsPrice = v.tv_goods_price
            // The price view is hidden for every bag item, both here and in the dialog.
            tvGoodsPrice.isVisible = false
            val tvTopLabels = v.tv_goods_top_labels
            setItemLabel(tvTopLabels, item)

            val colorArray = h.itemView.context.resources.getStringArray(R.array.goods_color_array)
            // A new color is drawn on every bind, so a cell can change color when it is rebound.
            // random() throws if the array is empty.
            val randColor: String = colorArray.random()
            val flGoodsImg = v.fl_goods_img
            // mutate() keeps the color change on this view's drawable instead of the state it may
            // share with other cells. The cast requires the layout background to be a
            // GradientDrawable.
            val bgDrawable = flGoodsImg.background.mutate() as GradientDrawable
            bgDrawable.setColor(randColor.toColorInt())
            v.getView().click {
               // The color string is passed on so the dialog frame uses the same color as the
               // tapped cell.
               showDetailDialog(item, randColor)
            }
        }
    }
    internal fun showDetailDialog(item: ItemDataBean, randColor: String){
        dialog = DialogUtil.showCenterDialog(activity, R.layout.dialog_goods_detail_layout) { dialogView ->
            val itemConfigBean = item.getItemConfigBean()
            itemConfigBean?.let { config ->
                val url = config.video?.m4_url
                // Type 7 with a non-empty m4_url plays the video and hides the head view. Every
                // other case hides the video view and uses the head view and/or the SVGA view.
                if (config.type == 7 && !TextUtils.isEmpty(url)) {
                    dialogView.head_view.isShow = false
                    dialogView.videoGiftView.loadVideoByUrl(activity,activity, url)
                }else{
                    dialogView.videoGiftView.isShow = false
                    dialogView.head_view.isShow = true
                    val headView = dialogView.head_view
                    // Type 2 shows the current user's big photo with the item's video.url as its
                    // frame. A null url becomes an empty string.
                    if (config.type == 2) {
                        headView.isVisible = true
                        val userInfo = UserManager.getInstance().userInfo
                        val headUrl = userInfo?.photo?.big_url
                        val headViewInfo = headView.setHeadUrl(headUrl)
                        val frameUrl = config.video?.url ?: ""
                        headViewInfo?.setFrameUrl(frameUrl)
                    }

                    val svgaiv = dialogView.svgaiv_active_img
                    // All types other than 2 show an SVGA animation whose size depends on the
                    // type.
                    if (config.type != 2) {
                        svgaiv.isVisible = true
                        val layoutParams = svgaiv.layoutParams as FrameLayout.LayoutParams
                        // Heights: type 3 gets 109dp, type 10 gets 75dp, and any other type gets
                        // 130dp. Type 7 gets MATCH_PARENT, which is reached here only when its
                        // m4_url was empty.
                        layoutParams.height = when (config.type) {
                            3 -> ScreenUtil.dip2px(svgaiv.activity, 109f)
                            10 -> ScreenUtil.dip2px(svgaiv.activity, 75f)
                            7 -> ViewGroup.LayoutParams.MATCH_PARENT

                            else -> ScreenUtil.dip2px(svgaiv.activity, 130f)
                        }
                        if (config.type == 3) {
                            layoutParams.rightMargin = ScreenUtil.dip2px(svgaiv.activity, 12f)
                        } else {
                            layoutParams.rightMargin = 0
                        }
                        if(config.type == 7){
                            // The width is 185.dp() scaled by 100/172, which is about 107.6 in the
                            // same units, truncated to Int.
                            layoutParams.width = (185.dp() * 100 / 172).toInt()
                        }
                        svgaiv.layoutParams = layoutParams
                        svgaiv.scaleType =
                            if (config.type == 3) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
                        svgaiv.showSvgaFromUrl(config.video?.url ?: "")
                    }
                }

                val tvGiftName= dialogView.findViewById<TextView>(R.id.tv_gift_name)
                tvGiftName.text = config.name
                val tvGiftDesc = dialogView.findViewById<TextView>(R.id.tv_gift_desc)
                tvGiftDesc.text = config.desc
                val tvGiftPrice = dialogView.findViewById<TextView>(R.id.tv_gift_price)
                tvGiftPrice.isVisible = false
                val tvExpiryDateLabel = dialogView.findViewById<TextView>(R.id.tv_expiry_date_label)
                // The expiry label and value appear only when ea is positive.
                tvExpiryDateLabel.isVisible = if (item.ea > 0) true else false
                val tvExpiryDate = dialogView.findViewById<TextView>(R.id.tv_expiry_date)
                if (item.ea <= 0) {
                    tvExpiryDate.isVisible = false
                } else {
                    tvExpiryDate.isVisible = true
                    // The first entry of the list DateUtils.getDisTime returns for the range ca to
                    // ea is shown, followed by the Time_Day2 string.
                    val timeList = DateUtils.getDisTime(item.ca.toLong(), item.ea.toLong())
                    val timeResult = timeList[0]
                    tvExpiryDate.text = "$timeResult${tvExpiryDate.activity.getString(R.string.Time_Day2)}"
                }
                val tvCharmLabel = dialogView.findViewById<TextView>(R.id.tv_charm_label)
                // The charm label and value are shown only for a positive charm. The "+charm" text
                // is set even when they are hidden.
                tvCharmLabel.isVisible = if (config.charm > 0) true else false
                val tvCharm = dialogView.findViewById<TextView>(R.id.tv_charm)
                tvCharm.isVisible = if (config.charm > 0) true else false
                tvCharm.text = "+${config.charm}"

                val tvBuyGift= dialogView.findViewById<TextView>(R.id.tv_buy_gift)
                // Kind 4 gets no use button at all, and its give button is hidden below as well.
                if (thisKind() != 4){
                    tvBuyGift.isVisible = true
                    val str = tvBuyGift.activity.getString(
                        if (item.us == 1) R.string.Mall_TakeOff else R.string.Mall_UseNow
                    )
                    tvBuyGift.text = str
                    // The orange outline style is applied when the item is not in use, cg is true,
                    // and the type is 1 or 99. These are the same conditions that show the give
                    // button. Every other case gets dark text on the bt_bg_fff133_19 drawable.
                    val drawable = if (item.us != 1 && item.cg && (config.type == 1 || config.type == 99)) {
                        tvBuyGift.setTextColor(Color.parseColor("#FFFEAD22"))
                        ShapeAndSelectUtil.createShape(tvBuyGift.activity, "1-#FFFEAD22-2-20")
                    } else {
                        tvBuyGift.setTextColor(Color.parseColor("#FF333333"))
                        tvBuyGift.resources.getDrawable(R.drawable.bt_bg_fff133_19)
                    }
                    tvBuyGift.background = drawable
                    tvBuyGift.click {
                        // Non-ring types go through handleGoodsItem. Type 1 switches the ring when
                        // cpState is 2 and otherwise opens the give-gift screen.
                        if (config.type != 1){
                            handleGoodsItem(item)
                        }else{
                            val userInfo = UserManager.getInstance().userInfo
                            if (userInfo.cpState == 2) {
                                changeRing(item.item_id)
                            } else {
                                showGiveGiftDialog(item.item_id, config.type)
                            }
                        }
                        // The action above is started first, then the dialog is dismissed and its
                        // video player released. The same three steps follow the give and close
                        // buttons.
                        dialog?.tryDismiss()
                        dialogView.videoGiftView.detachView()
                        dialogView.videoGiftView.releasePlayerController()
                    }
                }
                dialogView.findViewById<FrameLayout>(R.id.fl_goods_img).apply {
                    // This cast has no mutate(), so the color is set on the layout's background
                    // drawable as it is.
                    val bgDrawable = background as GradientDrawable
                    bgDrawable.setColor(randColor.toColorInt())
                }
                dialogView.findViewById<TextView>(R.id.tv_give_gift).apply {
                    // For example, a type 99 item with us = 0, cg = true, and a kind other than 4
                    // shows the give button. Setting us to 1 hides it.
                    isVisible = if (thisKind() != 4 && (config.type == 1 || config.type == 99)
                        && item.us != 1 && item.cg) {
                        true
                    } else {
                        false
                    }
                    click {
                        showGiveGiftDialog(item.item_id, config.type)
                        dialog?.tryDismiss()
                        dialogView.videoGiftView.detachView()
                        dialogView.videoGiftView.releasePlayerController()
                    }
                }
            }
            // The close, use and give buttons detach the video view and release its player
            // controller.
            dialogView.findViewById<ImageView>(R.id.iv_close_dialog).click {
                dialog?.tryDismiss()
                dialogView.videoGiftView.detachView()
                dialogView.videoGiftView.releasePlayerController()
            }
            // The dialog's top label is set only for an item in use. Otherwise it keeps whatever
            // the layout defines.
            if (item.us == 1){
                val topLabels = dialogView.findViewById<TextView>(R.id.tv_dialog_goods_top_labels)
                setItemLabel(topLabels, item)
            }
        }
    }
    // An in-use item is sent to itemUnUse. Any other item goes to itemUse with the current user's
    // id. The request runs on the io scheduler, the result is delivered on the main thread, and a
    // successful result reloads the list through down().
    open fun handleGoodsItem(item: ItemDataBean) {
        val itemObservable = if(item.us == 1){
            iPost.itemUnUse(item.item_id)
        }else{
            val userInfo = UserManager.getInstance().userInfo
            iPost.itemUse(item.item_id, userInfo.id)
        }
        itemObservable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: NetResult<Void>(activity){
                override fun onSuccess(result: Void) {
                    down()
                }
            })
    }
    internal fun changeRing(id: Int) {
        if (activity != null) {
            // The loading indicator shown here is dismissed in onComplete, together with the list
            // reload.
            showLoading(activity)
            iPost.changeRing(id, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(activity) {
                    override fun onSuccess(result: Boolean) {
                        // The ring bus event and success toast appear only when the server returns true.
                        if (result) {
                            RxBus2.getInstance().post(ChangeRingBusBean(id))
                            showToast(R.string.CP_ChangeRingSucccess)
                        }
                    }

                    // The reload happens once the stream completes, whether the server returned
                    // true or false.
                    override fun onComplete() {
                        super.onComplete()
                        dismissLoading()
                        down()
                    }
                })
        }
    }
    internal fun showGiveGiftDialog(giftId: Int, type: Int) {
        // The gift id and type reach SelectGiveGiftActivity as intent extras under its
        // SELECT_GIFT_ID and SELECT_GIFT_TYPE keys.
        if (activity != null) {
            val intent = Intent(activity, SelectGiveGiftActivity::class.java)
            intent.putExtra(SelectGiveGiftActivity.SELECT_GIFT_ID, giftId)
            intent.putExtra(SelectGiveGiftActivity.SELECT_GIFT_TYPE, type)
            activity.startActivity(intent)
        }
    }
    // Shared by the cell and the dialog. An in-use item shows Mall_Using on green. Any other item
    // shows its count, such as "x3", on red. The count appears only when ea is not positive, so
    // items with an expiry hide it. The corner radius of 18 is in pixels.
    internal fun setItemLabel(topLabel: TextView, item: ItemDataBean){
        if (item.us == 1){
            topLabel.isVisible = true
            topLabel.text = topLabel.context.getString(R.string.Mall_Using)
        }else{
            topLabel.isVisible = item.ea <= 0
            topLabel.text = "x${item.cnt}"
        }
        topLabel.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 18f
            setColor(Color.parseColor(if(item.us == 1) "#3FD67C" else "#FF6C6C"))
        }
    }
    // The kind is sent to getBagOfKind when the list reloads. Kind 4 also hides the use and give
    // buttons.
    abstract fun thisKind(): Int

    // Pull-up has no action, so this list never loads more pages.
    override fun up() {
    }

    override fun down() {
        // The fetch runs inside activity.main, with the result read through checkAndGet. The error
        // lambda only stops the top refresh and returns false.
        activity.main {
            val getData = iPost.getBagOfKind(thisKind())
            val data = getData.checkAndGet(activity) { _ ,_ ,_->
                ltRv.setTopRefresh(false)
                false
            }
            // The whole list is replaced with the fetched items and every row is rebound. The
            // refresh indicator is then stopped here as well.
            list.clear()
            list.addAllNotNull(data.items)
            notifyDataSetChanged()
            ltRv.setTopRefresh(false)
        }
    }
}
