/*
 * Shows a store list that mixes section headers with goods cards, and runs the detail, purchase
 * and after-purchase flows for the goods. convert binds rows by view type: type 0 rows are
 * GoodsTypeConfig headers, with an optional "more" link that opens MallActivity, and type 1 rows
 * are MallGoodsConfigBean cards, which open a detail dialog when tapped. The detail dialog's buy
 * button sends the user to VIPActivity, to a top-up sheet, or to startPayWithCoin. On success,
 * startPayWithCoin either posts a BuyRingEvent and finishes the activity, or opens a success
 * dialog whose buttons lead to handleGoodsItem or to the gift-giving screen. The three Dialog
 * fields keep the dialogs currently shown so that click handlers and dismiss listeners can close
 * them later.
 */
package com.zalrorel.winkchat.view.adapter

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.cp.ChangeRingBusBean
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.bag.BagData
import com.zalrorel.winkchat.model.beans.bag.BuyRingEvent
import com.zalrorel.winkchat.model.beans.mall.GoodsTypeConfig
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.launchMain
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.baseActivity
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showSvgaFromUrl
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.SelectGiveGiftActivity
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.zalrorel.winkchat.view.iwidget.alphavideoplayer.VideoGiftView
import com.zalrorel.winkchat.view.user.MallActivity
import com.zalrorel.winkchat.view.user.VIPActivity
import com.opensource.svgaplayer.SVGAImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * activity is the context for dialogs, strings, network callbacks and RxBus-driven flows.
 * goodsType (default 1) is passed on to MallActivity. isNotifyMessage (default false) makes a
 * successful purchase post an event and finish the activity instead of showing the success dialog.
 */
class MallAdapter(val activity: BaseActivity, list: List<MultiItemEntity>, val goodsType: Int = 1, val isNotifyMessage: Boolean = false) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(list) {

    /**
     * Detail dialog from showDetailDialog. It is reassigned on every card tap, so only the most
     * recently opened one can be dismissed through this field.
     */
    var dialog: Dialog? = null

    /**
     * Gift pack dialog from showOpenGiftBagDialog; its OK button dismisses it.
     */
    var giftBagDialog: Dialog? = null

    /**
     * Success dialog shown after a coin purchase; its dismiss listener also closes the detail
     * dialog.
     */
    var havePayDialog: Dialog? = null

    /**
     * Each entity's itemType must match these keys. 0 selects the header layout and 1 the goods
     * card layout. In convert, only type 1 is treated as MallGoodsConfigBean, and every other type
     * is cast to GoodsTypeConfig.
     */
    init {
        addItemType(0,R.layout.item_mall_title)
        addItemType(1,R.layout.view_mall_goods_item)
    }

    /**
     * Called for every bound row. The card click listener is set again on each bind, so it
     * replaces the listener left by whatever item the recycled row showed before.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when(helper.itemViewType){
            1->{
                // Unchecked cast: a type 1 row holding anything other than MallGoodsConfigBean
                // throws ClassCastException here.
                item as MallGoodsConfigBean
                // The card image loads only when both video and its cover are non-null.
                item.video?.cover?.let {
                    helper.getView<ImageView>(R.id.goods_item_image).loadUrl(it.small_url, 0)
                }
                helper.getView<TextView>(R.id.tv_goods_name).text=item.name
                val tvPrice = helper.getView<TextView>(R.id.tv_goods_price)
                // The coin price is shown only for buyable goods; non-buyable goods show the
                // bottom label instead.
                tvPrice.visibility = if (item.can_buy) View.VISIBLE else View.GONE
                tvPrice.text=item.coin.toString()
                val tvOriginPrice = helper.getView<TextView>(R.id.tv_goods_origin_price)
                // Visibility is first set from can_buy and then forced to GONE when old_coin is
                // zero or negative. So the old price shows only when the item is buyable and
                // old_coin is positive; for example, can_buy true with old_coin 0 hides it.
                tvOriginPrice.visibility = if (item.can_buy) View.VISIBLE else View.GONE
                if (item.old_coin <= 0) {
                    tvOriginPrice.visibility = View.GONE
                } else {
                    tvOriginPrice.text = item.old_coin.toString()
                    // Draws the old price with a line through it.
                    tvOriginPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                }
                val context = helper.itemView.context
                // A random color is picked from the resource array on every bind, so a card may
                // change color when it is re-bound. The same randColor is passed to the detail
                // dialog so both match. An empty array would make random() throw
                // NoSuchElementException.
                val goodsColorArray = context.resources!!.getStringArray(R.array.goods_color_array)
                val randColor = goodsColorArray!!.random()
                val flGoodsImg = helper.getView<FrameLayout>(R.id.fl_goods_img)
                // mutate() gives this card its own drawable state, so setting the color does not
                // change other views that share the same background resource.
                val goodsImgBackground = flGoodsImg.background.mutate() as GradientDrawable
                goodsImgBackground.setColor(Color.parseColor(randColor))
                val bottomLabel = helper.getView<TextView>(R.id.tv_vip_goods_bottom_label)
                // For non-buyable goods, the label text and 1dp border use bottom_label.font_color
                // with "#" added in front, falling back to #FFA917 when it is null or empty. For
                // example, "FF0000" becomes "#FF0000". A malformed value makes Color.parseColor
                // throw IllegalArgumentException.
                if (!item.can_buy) {
                    bottomLabel.visibility = View.VISIBLE
                    bottomLabel.text = item.bottom_label?.txt
                    bottomLabel.setTextColor(Color.parseColor(if (TextUtils.isEmpty(item.bottom_label?.font_color)) "#FFA917" else "#"+ item.bottom_label?.font_color))
                    val labelBackground = GradientDrawable()
                    labelBackground.cornerRadius = 2f
                    labelBackground.setStroke(ScreenUtil.dip2px(
                            bottomLabel.activity, 1f), Color.parseColor(if (TextUtils.isEmpty(item.bottom_label?.font_color)) "#FFA917" else "#"+ item.bottom_label?.font_color))
                    bottomLabel.background = labelBackground
                } else {
                    bottomLabel.visibility = View.GONE
                }
                val tvGoodsTopLabels=helper.getView<TextView>(R.id.tv_goods_top_labels)
                // The top label is shown only when rich_label.txt is non-null and not blank. Its
                // fill comes from bottom_label.font_color, or #FF6C6C when that is empty.
                item.rich_label?.txt?.let {txt->
                    if (!txt.isBlank()){
                        tvGoodsTopLabels.visibility=View.VISIBLE
                        tvGoodsTopLabels.text=txt
                        val labelBackground = GradientDrawable()
                        labelBackground.cornerRadius = 18f
                        labelBackground.setColor(Color.parseColor(if (TextUtils.isEmpty(item.bottom_label?.font_color)) "#FF6C6C" else "#"+ item.bottom_label?.font_color))
                        tvGoodsTopLabels.background = labelBackground
                    }
                }
                helper.itemView.setOnClickListener(object :OnPreventRepeatedClickListener(500){
                    override fun onPreventClick(v: View?) {
                        // A null view is only reported; the handler goes on and still opens the
                        // dialog.
                        if (v==null){
                            uploadNullPointerException()
                        }
                        // Rows whose itemType is 0 never open a detail dialog.
                        if (item.itemType!=0){
                            showDetailDialog(item,randColor)
                        }
                    }
                })


            }
            else->{
                item as GoodsTypeConfig
                // A type 0 header uses a local icon and a fixed string; other types use the icon
                // URL and title from the server.
                if (item.type==0){
                    helper.getView<ImageView>(R.id.iv_mall_icon).setImageResource(R.mipmap.icon_mall_other_group)
                    helper.getView<TextView>(R.id.tv_title).text=activity.getString(R.string.Setting_OtherSetting)
                }else{
                    helper.getView<ImageView>(R.id.iv_mall_icon).loadUrl(item.icon)
                    helper.getView<TextView>(R.id.tv_title).text=item.title
                }
                // isShowMore controls both the arrow icon and the "more" text below.
                helper.getView<ImageView>(R.id.iv_more).visibility = if (item.isShowMore) View.VISIBLE else View.GONE
                //查看更多
                helper.getView<TextView>(R.id.tv_more).apply {
                    // Reset to GONE first so a recycled header without a "more" link does not keep
                    // the previous row's visible link.
                    visibility=View.GONE
                    if (item.isShowMore){
                        visibility=View.VISIBLE
                        setOnClickListener(object :OnPreventRepeatedClickListener(500){
                            override fun onPreventClick(v: View?) {
                                // When the handler gets a null view, it falls back to the TextView
                                // itself, so a context is always there for startActivity.
                                var clickedView = v
                                if (clickedView==null){
                                    uploadNullPointerException()
                                    clickedView = this@apply
                                }
                                clickedView!!.context.apply {
                                    // MallActivity receives the header's title and group type,
                                    // isShowGroup false, and this adapter's goodsType.
                                    startActivity(Intent(this, MallActivity::class.java).apply {
                                        putExtra("title", item.title)
                                        putExtra("isShowGroup", false)
                                        putExtra("goodsGroupType", item.type)
                                        putExtra("goodsType",goodsType)
                                    })
                                }
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Builds the detail dialog through DialogUtil.showCenterDialog, and the InitView callback
     * fills the inflated layout. The result goes into the dialog field so the buy button, the
     * close button and the success dialog's dismiss listener can close it. randColor must be a
     * color string that Color.parseColor accepts.
     */
    private fun showDetailDialog(mallGoodsConfigBean: MallGoodsConfigBean, randColor: String){
        dialog=DialogUtil.showCenterDialog(activity, R.layout.dialog_goods_detail_layout,object : InitView {
            override fun initView(view:View) {
                val videoUrl = mallGoodsConfigBean.video?.m4_url ?: ""
                // Type 7 goods with a non-empty m4_url play in VideoGiftView with the header view
                // hidden. All other goods hide the video and show the header view, plus a frame or
                // an SVGA animation depending on type.
                if (mallGoodsConfigBean.type == 7 && videoUrl.isNotEmpty()) {
                    view.findViewById<HeaderView>(R.id.head_view).apply {
                        setShow(false)
                    }
                    view.findViewById<VideoGiftView>(R.id.videoGiftView).loadVideoByUrl(activity, activity, videoUrl)
                } else {
                    view.findViewById<HeaderView>(R.id.head_view).apply {
                        setShow(true)
                    }
                    view.findViewById<VideoGiftView>(R.id.videoGiftView).apply {
                        setShow(false)
                    }

                    val headView=view.findViewById<HeaderView>(R.id.head_view)
                    // Type 2 draws the current user's big photo with the item's video.url as the
                    // frame on top.
                    if (mallGoodsConfigBean.type== 2){
                        headView.visibility = View.VISIBLE
                        headView.setHeadUrl(UserManager.getInstance().userInfo?.photo?.big_url)?.setFrameUrl(mallGoodsConfigBean.video?.url?:"")
                    }
                    val svgaImageView=view.findViewById<SVGAImageView>(R.id.svgaiv_active_img)
                    // Every type except 2 shows an SVGA animation sized by type. Type 3 is 109dp
                    // tall with a 12dp right margin and CENTER_CROP. Type 10 is 75dp tall, type 7
                    // fills the parent's height with a fixed width, and all other types are 130dp
                    // tall. Every type except 3 uses FIT_CENTER.
                    if (mallGoodsConfigBean.type != 2){
                        svgaImageView.visibility=View.VISIBLE
                        svgaImageView.apply {
                            val layoutParams = svgaImageView.layoutParams as FrameLayout.LayoutParams
                            layoutParams.height = when (mallGoodsConfigBean.type) {
                                3 -> ScreenUtil.dip2px(
                                        svgaImageView.activity, 109f)
                                10 -> ScreenUtil.dip2px(
                                        svgaImageView.activity, 75f)
                                7 -> FrameLayout.LayoutParams.MATCH_PARENT
                                else -> ScreenUtil.dip2px(
                                        svgaImageView.activity, 130f)
                            }
                            layoutParams.rightMargin = if (mallGoodsConfigBean.type == 3) ScreenUtil.dip2px(
                                    svgaImageView.activity, 12f) else 0
                            if (mallGoodsConfigBean.type==7){
                                // The width is 185dp scaled by 100/172. For example, if 185.dp()
                                // gives 555 pixels, the width becomes 322.
                                layoutParams.width = (185.dp()*100f/172f).toInt()
                            }
                            svgaImageView.layoutParams = layoutParams
                            scaleType = if (mallGoodsConfigBean.type == 3) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
                            svgaImageView.showSvgaFromUrl(mallGoodsConfigBean.video?.url ?: "")
                        }
                    }
                }

                // The dialog card's background uses the same randColor as the card that was
                // tapped.
                val goodsImgBackground = view.findViewById<FrameLayout>(R.id.fl_goods_img).background as GradientDrawable
                goodsImgBackground.setColor(Color.parseColor(randColor))
                view.findViewById<TextView>(R.id.tv_gift_name).text=mallGoodsConfigBean.name
                view.findViewById<TextView>(R.id.tv_gift_desc).text=mallGoodsConfigBean.desc
                view.findViewById<TextView>(R.id.tv_gift_price).let {
                    it.visibility = if (mallGoodsConfigBean.can_buy) View.VISIBLE else View.GONE
                    it.text="${mallGoodsConfigBean.coin}"
                }
                // The expiry label and value appear only when effective_days is positive. For
                // example, 30 shows "30" followed by the Time_Day2 string.
                view.findViewById<TextView>(R.id.tv_expiry_date_label).visibility = if (mallGoodsConfigBean.effective_days<=0) View.GONE else View.VISIBLE
                view.findViewById<TextView>(R.id.tv_expiry_date).let {
                    if (mallGoodsConfigBean.effective_days<=0){
                        it.visibility=View.GONE
                    }else{
                        it.visibility=View.VISIBLE
                        it.text="${mallGoodsConfigBean.effective_days}${it.activity.getString(R.string.Time_Day2)}"
                    }
                }
                // Charm is shown as "+N" only when it is positive; for example, charm 5 shows
                // "+5".
                view.findViewById<TextView>(R.id.tv_charm_label).visibility = if (mallGoodsConfigBean.charm<=0) View.GONE else View.VISIBLE
                view.findViewById<TextView>(R.id.tv_charm).let {
                    if (mallGoodsConfigBean.charm<=0){
                        it.visibility=View.GONE
                    }else{
                        it.visibility=View.VISIBLE
                        it.text="+${mallGoodsConfigBean.charm}"
                    }
                }
                view.findViewById<TextView>(R.id.tv_buy_gift).apply {
                    // Buyable goods say buy now. Otherwise the text offers a renewal to VIP users
                    // and a VIP purchase to everyone else.
                    text = if (mallGoodsConfigBean.can_buy) activity.getString(R.string.Mall_BuyNow) else activity.getString(if (UserManager.getInstance().userInfo.vip) R.string.Vip_RenewTitle else R.string.Mall_BuyVIP)
                    setOnClickListener(object :OnPreventRepeatedClickListener(500){
                        override fun onPreventClick(v: View?) {
                            if (v==null){
                                uploadNullPointerException()
                            }
                            // Non-buyable goods open VIPActivity with mId 38 and close the detail
                            // dialog.
                            if (!mallGoodsConfigBean.can_buy) {
                                val context = this@apply.activity
                                context.startActivity(Intent(context, VIPActivity::class.java).apply {
                                    putExtra("mId", 38)
                                })
                                dialog?.let { DialogUtilKt.tryDismiss(it) }
                            } else {
                                // The coin balance is compared as an Int against the price. If it
                                // is lower, the bottom pay sheet for 38 is shown first; otherwise
                                // the purchase starts at once.
                                if (UserManager.getInstance().userInfo.coin.toInt() < mallGoodsConfigBean.coin) {
                                    this@apply.baseActivity.showBottomPayDialog(38) {
                                        if (UserManager.getInstance().userInfo.coin.toInt() < mallGoodsConfigBean.coin) {
                                            startPayWithCoin(mallGoodsConfigBean)
                                        } else {
                                            dialog?.let { DialogUtilKt.tryDismiss(it) }
                                        }
                                    }
                                } else {
                                    startPayWithCoin(mallGoodsConfigBean)
                                }
                            }
                        }
                    })
                }
                // Closing also detaches the VideoGiftView and releases its player controller; that
                // view is loaded only for type 7 goods.
                view.findViewById<ImageView>(R.id.iv_close_dialog).setOnClickListener(object :OnPreventRepeatedClickListener(500){
                    override fun onPreventClick(v: View?) {
                        if (v==null){
                            uploadNullPointerException()
                        }
                        dialog?.let { DialogUtilKt.tryDismiss(it) }
                        view.findViewById<VideoGiftView>(R.id.videoGiftView).detachView()
                        view.findViewById<VideoGiftView>(R.id.videoGiftView).releasePlayerController()
                    }
                })

                val tvDialogGoodsTopLabels = view.findViewById<TextView>(R.id.tv_dialog_goods_top_labels)
                // Inside the dialog, the top label's fill comes from rich_label.bg_color with "#"
                // added, and the label is hidden when the text is null or blank.
                val txt = mallGoodsConfigBean.rich_label?.txt
                if (txt != null && !txt.isBlank()){
                    tvDialogGoodsTopLabels.visibility=View.VISIBLE
                    tvDialogGoodsTopLabels.text=txt
                    val labelBackground = GradientDrawable()
                    labelBackground.cornerRadius = 18f
                    labelBackground.setColor(Color.parseColor("#"+ mallGoodsConfigBean.rich_label?.bg_color))
                    tvDialogGoodsTopLabels.background = labelBackground
                }else{
                    tvDialogGoodsTopLabels.visibility=View.GONE
                }
            }
        })

    }

    /**
     * Sends itemBuy on the IO scheduler and handles the result on the main thread through
     * NetResult, which is bound to activity. On success, isNotifyMessage decides the next step. If
     * true, a BuyRingEvent carrying the item id is posted and the activity finishes. If false, the
     * success dialog is built and stored in havePayDialog.
     */
    private fun startPayWithCoin(data: MallGoodsConfigBean) {
        getIPost().itemBuy(data.id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Void>(activity) {
                    override fun onSuccess(result: Void) {
                        activity?.apply {
                            if (isNotifyMessage){
                                RxBus2.getInstance().post(BuyRingEvent(data.id))
                                finish()
                            }else{
                                havePayDialog = DialogUtil.showCenterDialog(this, R.layout.dialog_buy_goods_success_layout, object : InitView {
                                    override fun initView(view: View) {

                                        // The success message is formatted with the bought item's
                                        // name.
                                        view.findViewById<TextView>(R.id.tvContent).text = getString(R.string.Mall_BuyGoodSuccess, data.name)

                                        // For type 99 goods, the left button says use now, has an
                                        // outlined shape and opens the pack through
                                        // handleGoodsItem. For other types it says done, uses the
                                        // filled background and only closes the dialog.
                                        view.findViewById<TextView>(R.id.tv_left_bt).apply {
                                            text = getString(if (data.type== 99)R.string.Mall_UseNow else R.string.Common_Done)
                                            val background = if (data.type== 99)  {
                                                setTextColor(Color.parseColor("#FFFEAD22"))
                                                ShapeAndSelectUtil.createShape(this@apply.activity, "1-#FFFEAD22-2-20")
                                            } else {
                                                setTextColor(Color.parseColor("#FF333333"))
                                                resources.getDrawable(R.drawable.bt_bg_fff133_19)
                                            }
                                            setBackground(background)
                                            setOnClickListener(object :OnPreventRepeatedClickListener(500){
                                                override fun onPreventClick(v: View?) {
                                                    if (v==null){
                                                        uploadNullPointerException()
                                                    }
                                                    if (data.type==99){
                                                        handleGoodsItem(data)
                                                    }
                                                    havePayDialog?.let { DialogUtilKt.tryDismiss(it) }
                                                }
                                            })
                                        }
                                        // The right button opens the gift-giving screen for type
                                        // 99 goods and calls handleGoodsItem for every other type;
                                        // both paths then close the success dialog.
                                        view.findViewById<TextView>(R.id.tv_right_bt).apply {
                                            text = getString(if (data.type==2)R.string.Mall_DecorateNow  else if (data.type==99)R.string.Mall_GiveRightNow else R.string.Mall_DecorateNow )
                                            setOnClickListener(object :OnPreventRepeatedClickListener(500){
                                                override fun onPreventClick(v: View?) {
                                                    if (v==null){
                                                        uploadNullPointerException()
                                                    }
                                                    if (data.type == 99) {
                                                        showGiveGiftDialog(data.id, data.type)
                                                    } else {
                                                        handleGoodsItem(data)
                                                    }
                                                    havePayDialog?.let { DialogUtilKt.tryDismiss(it) }
                                                }
                                            })
                                        }
                                    }

                                })
                                // However the success dialog is dismissed, the detail dialog
                                // behind it is closed too, so the user returns straight to the
                                // list.
                                havePayDialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                                    override fun onDismiss(di: DialogInterface?) {
                                        this@MallAdapter.dialog?.let { DialogUtilKt.tryDismiss(it) }
                                    }
                                })
                            }
                        }
                    }
                })
    }


    /**
     * Sends an owned item to the action that fits its type. Type 1 calls changeRing when the
     * user's cpState is 2 and opens the gift-giving screen otherwise. Type 99 opens the gift pack
     * dialog, but only when gift_packs is non-null. Any other type calls itemUse with the current
     * user's id and shows a toast on success.
     */
    fun handleGoodsItem(data: MallGoodsConfigBean) {
        when {
            data.type== 1 -> {
                if (UserManager.getInstance().userInfo.cpState == 2) {
                    changeRing(data.id)
                } else {
                    showGiveGiftDialog(data.id, data.type)
                }
            }
            data.type== 99 -> {
                data.gift_packs?.let {
                    showOpenGiftBagDialog(data.id, it)
                }
            }
            else -> {
                // The request is still subscribed on the IO scheduler and observed on the main
                // thread.
                launchMain {
                    getIPost().itemUse(data.id, UserManager.getInstance().userInfo.id)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : NetResult<Void>(activity) {
                                override fun onSuccess(result: Void) {
                                    R.string.Mall_DecorateSuccess.showToast()
                                }
                            })
                }
            }
        }
    }

    /**
     * Lists the pack's contents horizontally through GiftBagAdapter, using a mutable copy of
     * giftPacks. The OK button closes the dialog, calls itemUse for item_id, and posts a BagData
     * with kind 0 on RxBus2 for its subscribers.
     */
    private fun showOpenGiftBagDialog(item_id: Int, giftPacks: List<MallGoodsConfigBean.ItemGiftPack>) {
        activity?.apply {
            giftBagDialog = DialogUtil.showCenterDialog(this, R.layout.dialog_goods_gift_bag_detail_layout, object : InitView {
                override fun initView(view: View) {
                    view.findViewById<RecyclerView>(R.id.rv_dialog_gift_bag).apply {
                        layoutManager = LinearLayoutManager(this@MallAdapter.activity).apply {
                            orientation = LinearLayoutManager.HORIZONTAL
                        }
                        adapter = GiftBagAdapter(giftPacks.toMutableList())
                    }
                    view.findViewById<View>(R.id.tv_dialog_gift_bag_ok).setOnClickListener(object :OnPreventRepeatedClickListener(500){
                        override fun onPreventClick(v: View?) {
                            if (v==null){
                                uploadNullPointerException()
                            }
                            giftBagDialog?.let { DialogUtilKt.tryDismiss(it) }
                            getIPost().itemUse(item_id, UserManager.getInstance().userInfo.id)
                            RxBus2.getInstance().post(BagData().apply {
                                kind = 0
                            })
                        }
                    })
                }
            })
            giftBagDialog?.show()
        }
    }

    /**
     * Shows a loading indicator before the changeRing request and hides it in onComplete. A
     * ChangeRingBusBean is posted only when the server returns true, but the success toast shows
     * on every successful response.
     */
    private fun changeRing(id: Int) {
        activity?.apply {
            showLoading(this)
            getIPost().changeRing(id, true)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetResult<Boolean>(this) {
                        override fun onSuccess(result: Boolean) {
                            if (result) {
                                RxBus2.getInstance().post(ChangeRingBusBean(id))
                            }
                            R.string.CP_ChangeRingSucccess.showToast()
                        }

                        override fun onComplete() {
                            super.onComplete()
                            dismissLoading()
                        }
                    })
        }
    }

    /**
     * Starts SelectGiveGiftActivity instead of a dialog, passing the gift id and type under that
     * activity's extra keys.
     */
    private fun showGiveGiftDialog(giftId: Int, type: Int) {
        activity?.apply {
            startActivity(Intent(this, SelectGiveGiftActivity::class.java).apply {
                putExtra(SelectGiveGiftActivity.SELECT_GIFT_ID, giftId)
                putExtra(SelectGiveGiftActivity.SELECT_GIFT_TYPE, type)
            })
        }
    }
}
