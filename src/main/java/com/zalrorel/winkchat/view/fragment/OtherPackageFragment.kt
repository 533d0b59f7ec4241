/*
 * Lists backpack items of type -1 and shows a detail dialog for each one, where the item can be
 * used, taken off, opened or given. Each row shows a cover image and a name. Clicking a row opens
 * the dialog with a background colour picked at random. The dialog sets up a preview based on
 * data.type and shows expiry and charm rows. Its use and give buttons lead to handleGoodsItem,
 * changeRing or SelectGiveGiftActivity. The fields dialog and giftBagDialog hold the dialogs
 * currently shown, so the click handlers inside them can dismiss them, and every successful server
 * call ends with down().
 */
package com.zalrorel.winkchat.view.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.cp.ChangeRingBusBean
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.bag.BagData
import com.zalrorel.winkchat.model.beans.bag.PackageItem
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showSvgaFromUrl
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.SelectGiveGiftActivity
import com.zalrorel.winkchat.view.adapter.GiftBagAdapter
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.zalrorel.winkchat.view.iwidget.alphavideoplayer.VideoGiftView
import com.opensource.svgaplayer.SVGAImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 *
 * 其他闲置的背包
 *
 */
class OtherPackageFragment : BasePackageFragment() {
    override fun getPackageType(): Int = -1

    override fun getLayoutId(): Int = R.layout.fragment_package_other

    override fun getAdapterLayoutId(): Int {
        return R.layout.package_item_five
    }

    /**
     * The base empty view is reused, with its description text and action button hidden.
     */
    override fun getEmptyView(): View {
        val emptyView = super.getEmptyView()
        emptyView.findViewById<TextView>(R.id.emptyDesc).visibility = View.GONE
        emptyView.findViewById<TextView>(R.id.emptyBt).visibility = View.GONE
        return emptyView
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // Rows are clicked through the listener that setRecycleViewItem sets on each itemView, so
        // the adapter-level item click listener is cleared.
        mAdapter.onItemClickListener = null
        // Adds 15dp of bottom padding to the inner RecyclerView so the last row does not touch the
        // bottom edge.
        recyclerView.recyclerView.setPadding(0, 0, 0, 15.dp().toInt())
    }

    override fun setRecycleViewItem(helper: BaseViewHolder, item: PackageItem) {
        // Items with null data are skipped, so no image, name or click listener is bound for them.
        val sc = item.data ?: return
        Glide.with(this).load(sc.video?.cover?.small_url).fitCenter().into(helper.getView<ImageView>(R.id.img))
        helper.setText(R.id.name, sc.name ?: "")
        helper.itemView.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported; the handler still goes on to open the dialog.
                if (v == null) {
                    uploadNullPointerException()
                }
                // A colour string is drawn at random from the resource array on each click, so
                // reopening the same item can give a different background. Color.parseColor later
                // parses it in showDetailDialog.
                val colors = helper.itemView.context.resources.getStringArray(R.array.goods_color_array)
                showDetailDialog(item, colors.random())
            }
        })
    }

    /**
     * Holds the most recent detail dialog; each showDetailDialog call overwrites it, and the
     * dialog's own buttons dismiss through this field.
     */
    var dialog: Dialog? = null

    /**
     * The setup block fills the inflated view. Everything except the close button and top label
     * depends on item.data being non-null.
     */
    private fun showDetailDialog(item: PackageItem, randColor: String) {
        dialog = DialogUtil.showCenterDialog(
            activity, R.layout.dialog_goods_detail_layout
        ) { view ->
            val data = item.data
            if (data != null) {
                val mp4Url = data.video?.m4_url
                // Only type 7 with a non-empty mp4 URL plays a video. A type 7 item without an mp4
                // URL falls through to the SVGA branch, where its type-7 sizing still applies.
                if (data.type == 7 && !TextUtils.isEmpty(mp4Url)) {
                    //mp4观赏礼物
                    view.findViewById<HeaderView>(R.id.head_view).setShow(false)
                    // If the fragment has no context (detached), the video is not loaded.
                    context?.let {
                        view.findViewById<VideoGiftView>(R.id.videoGiftView).loadVideoByUrl(
                            it, this@OtherPackageFragment, mp4Url
                        )
                    }
                } else {
                    view.findViewById<VideoGiftView>(R.id.videoGiftView).setShow(false)
                    view.findViewById<HeaderView>(R.id.head_view).setShow(true)
                    //svga动画礼物
                    val headView = view.findViewById<HeaderView>(R.id.head_view)
                    // Type 2 items are frames: the current user's own large photo is shown with
                    // the item's video URL as the frame, and the SVGA view is left untouched.
                    if (data.type == 2) {
                        //如果是头像礼物,就显示头像
                        headView.visibility = View.VISIBLE
                        val headUrl = UserManager.getInstance().userInfo?.photo?.big_url
                        headView.setHeadUrl(headUrl)?.setFrameUrl(
                            data.video?.url ?: ""
                        )
                    }
                    val svga = view.findViewById<SVGAImageView>(R.id.svgaiv_active_img)

                    if (data.type != 2) {
                        svga.visibility = View.VISIBLE
                        val layoutParams = svga.layoutParams as FrameLayout.LayoutParams
                        // SVGA height by type: 3 → 109dp, 10 → 75dp, 7 → MATCH_PARENT, any other
                        // type → 130dp, all converted to pixels.
                        layoutParams.height = when (data.type) {
                            3 -> ScreenUtil.dip2px(svga.activity, 109f)
                            10 -> ScreenUtil.dip2px(svga.activity, 75f)
                            7 -> ViewGroup.LayoutParams.MATCH_PARENT
                            else -> ScreenUtil.dip2px(svga.activity, 130f)
                        }
                        layoutParams.rightMargin =
                            if (data.type == 3) ScreenUtil.dip2px(svga.activity, 12f) else 0
                        // Width keeps a 100:172 ratio against 185dp; for example, at density 3,
                        // 185dp is 555px, and 555 × 100 / 172 ≈ 322.7, truncated to 322px.
                        if (data.type == 7) {
                            //mp4礼物单独设置宽度
                            layoutParams.width = (185.dp() * 100f / 172f).toInt()
                        }
                        svga.layoutParams = layoutParams
                        // Only type 3 is cropped to fill; all other types are fitted inside the
                        // view.
                        svga.scaleType =
                            if (data.type == 3) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
                        svga.showSvgaFromUrl(data.video?.url ?: "")
                    }

                }
                //商品名称
                view.findViewById<TextView>(R.id.tv_gift_name).text = data.name
                //商品描述
                view.findViewById<TextView>(R.id.tv_gift_desc).text = data.desc
                //商品价格
                view.findViewById<TextView>(R.id.tv_gift_price).visibility = View.GONE
                //过期时间
                view.findViewById<TextView>(R.id.tv_expiry_date_label).visibility =
                    if (item.ea <= 0L) View.GONE else View.VISIBLE
                view.findViewById<TextView>(R.id.tv_expiry_date).let {
                    // A non-positive ea means no expiry, so both the label and the value are
                    // hidden. Otherwise the first element returned by DateUtils.getDisTime for ca
                    // and ea is shown, followed by the day string.
                    if (item.ea <= 0L) {
                        it.visibility = View.GONE
                    } else {
                        it.visibility = View.VISIBLE
                        it.text = DateUtils.getDisTime(item.ca.toLong(), item.ea)[0].toString() +
                                it.activity.getString(R.string.Time_Day2)
                    }
                }
                //魅力值
                view.findViewById<TextView>(R.id.tv_charm_label).visibility =
                    if (data.charm <= 0) View.GONE else View.VISIBLE
                // The text is set even when the view is hidden, so a charm of 0 still produces
                // "+0" off screen.
                view.findViewById<TextView>(R.id.tv_charm).let {
                    it.visibility = if (data.charm <= 0) View.GONE else View.VISIBLE
                    it.text = "+${data.charm}"
                }

                //使用按钮
                val buyTV = view.findViewById<TextView>(R.id.tv_buy_gift)
                // The use button exists only for types 1 and 99. Its text is "take off" when us is
                // 1 and "use now" otherwise.
                buyTV.visibility = if (data.type == 1 || data.type == 99) View.VISIBLE else View.GONE
                buyTV.text = buyTV.activity.getString(
                    if (item.us == 1) R.string.Mall_TakeOff else R.string.Mall_UseNow
                )
                // The outlined highlight style applies only when the item is not in use, cg is
                // true and the type is 1 or 99; every other case gets the default drawable and
                // dark text.
                var d = if (item.us != 1 && item.cg && (data.type == 1 || data.type == 99)) {
                    buyTV.setTextColor(Color.parseColor("#FFFEAD22"))
                    ShapeAndSelectUtil.createShape(buyTV.activity, "1-#FFFEAD22-2-20")
                } else {
                    buyTV.setTextColor(Color.parseColor("#FF333333"))
                    buyTV.resources.getDrawable(R.drawable.bt_bg_fff133_19)
                }
                buyTV.background = d
                buyTV.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        // Routing: an in-use item or any non-1 type (in practice 99, since the
                        // button is hidden for others) goes to handleGoodsItem. A type 1 item not
                        // in use becomes a CP ring when cpState is 2, and otherwise opens the give
                        // screen.
                        if (data.type != 1 || item.us == 1) {
                            //使用礼物光效、皮肤
                            handleGoodsItem(item)
                        } else {
                            val userInfo = UserManager.getInstance().userInfo
                            if (userInfo.cpState == 2) {
                                //使用cp铃声
                                changeRing(item.item_id)
                            } else {
                                //使用普通铃声
                                showGiveGiftDialog(item.item_id, data.type)
                            }
                        }
                        // The detail dialog is dismissed after the action starts, whichever branch
                        // ran.
                        dialog?.let { DialogUtilKt.tryDismiss(it) }
                    }
                })

                view.findViewById<FrameLayout>(R.id.fl_goods_img).let {
                    // The cast requires the fl_goods_img background in the layout to be a
                    // GradientDrawable; any other drawable would throw here.
                    val gradDrawable = it.background as GradientDrawable
                    gradDrawable.setColor(Color.parseColor(randColor))
                }

                //赠送按钮
                val giveTV = view.findViewById<TextView>(R.id.tv_give_gift)
                // Uses the same condition as the highlighted use button: type 1 or 99, not in use,
                // and cg true.
                giveTV.visibility =
                    if ((data.type == 1 || data.type == 99) && item.us != 1 && item.cg) View.VISIBLE else View.GONE
                giveTV.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        showGiveGiftDialog(item.item_id, data.type)
                        dialog?.let { DialogUtilKt.tryDismiss(it) }
                    }
                })
            }

            //关闭按钮
            view.findViewById<View>(R.id.iv_close_dialog)
                .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    // Besides dismissing, closing detaches the VideoGiftView and releases its
                    // player controller.
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        dialog?.let { DialogUtilKt.tryDismiss(it) }
                        view.findViewById<VideoGiftView>(R.id.videoGiftView).detachView()
                        view.findViewById<VideoGiftView>(R.id.videoGiftView).releasePlayerController()
                    }
                })
            //使用中文字
            if (item.us == 1) {
                // The top label is set only for items in use, so here it always shows the green
                // "using" text.
                setItemLabel(view.findViewById(R.id.tv_dialog_goods_top_labels), item)
            }
        }
    }

    /**
     * Type 99 opens its gift packs in a confirmation dialog and does nothing if gift_packs is
     * null. Every other type toggles use: itemUnUse when us is 1, otherwise itemUse with the
     * current user's id.
     */
    fun handleGoodsItem(item: PackageItem) {
        if (item.data?.type == 99) {
            item.data?.gift_packs?.let {
                //开礼物
                showOpenGiftBagDialog(item.item_id, it)
            }
        } else {
            //穿戴礼物
            val lifeDAO = if (item.us == 1) {
                iPost.itemUnUse(item.item_id)
            } else {
                iPost.itemUse(item.item_id, UserManager.getInstance().userInfo.id)
            }
            // The request runs on the IO scheduler and delivers its result on the main thread;
            // down() is called only from onSuccess.
            lifeDAO.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Void>(this) {
                    override fun onSuccess(result: Void) {
                        down()
                    }
                })
        }
    }

    /**
     * 铃声在背包中使用，使用cp的铃声，没有任何目标用户。
     * 所以特殊处理
     */
    private fun changeRing(id: Int) {
        // Nothing happens without an activity. The loading indicator is shown before the call, and
        // dismissLoading and down() run after the check whether or not changeRing returned true.
        activity?.run {
            showLoading(this)
            main(this@OtherPackageFragment) {
                if (iPost.changeRing(id, true).checkAndGet() == true) {
                    // ChangeRingBusBean carries the ring id to RxBus2 subscribers only when the
                    // server result is true.
                    RxBus2.getInstance().post(ChangeRingBusBean(id))
                    showToast(R.string.CP_ChangeRingSucccess)
                }
                dismissLoading()
                down()
            }
        }
    }

    /**
     * Holds the gift pack dialog so its OK handler can dismiss it; each call overwrites it.
     */
    var giftBagDialog: Dialog? = null

    /**
     * 打开礼包
     */
    private fun showOpenGiftBagDialog(item_id: Int, giftPacks: List<MallGoodsConfigBean.ItemGiftPack>) {
        // The packs are shown in a horizontal list backed by a mutable copy of giftPacks.
        // Confirming uses the item via itemUse, the same call as wearing.
        activity?.run {
            giftBagDialog = DialogUtil.showCenterDialog(
                this, R.layout.dialog_goods_gift_bag_detail_layout
            ) { view ->
                view.findViewById<RecyclerView>(R.id.rv_dialog_gift_bag).run {
                    layoutManager = LinearLayoutManager(this@run.context).also {
                        it.orientation = LinearLayoutManager.HORIZONTAL
                    }
                    adapter = GiftBagAdapter(giftPacks.toMutableList())
                }

                view.findViewById<View>(R.id.tv_dialog_gift_bag_ok)
                    .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                        override fun onPreventClick(v: View?) {
                            if (v == null) {
                                uploadNullPointerException()
                            }
                            // The dialog is dismissed before the request starts, so it closes even
                            // if the request fails.
                            giftBagDialog?.let { DialogUtilKt.tryDismiss(it) }
                            iPost.itemUse(item_id, UserManager.getInstance().userInfo.id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : NetResult<Void>(this@OtherPackageFragment) {
                                    override fun onSuccess(result: Void) {
                                        down()
                                        //通知更新背包
                                        RxBus2.getInstance().post(BagData().also { it.kind = 0 })
                                    }
                                })
                        }
                    })
            }
            giftBagDialog?.show()
        }
    }

    /**
     * 赠送礼物
     */
    private fun showGiveGiftDialog(giftId: Int, type: Int) {
        // The gift id and type are passed as extras; nothing opens when the fragment has no
        // activity.
        activity?.let {
            val intent = Intent(it, SelectGiveGiftActivity::class.java)
            intent.putExtra(SelectGiveGiftActivity.SELECT_GIFT_ID, giftId)
            intent.putExtra(SelectGiveGiftActivity.SELECT_GIFT_TYPE, type)
            it.startActivity(intent)
        }

    }

    /**
     * An item in use gets a green "using" label. Otherwise the label is red and reads "x" plus the
     * count, for example "x3" for cnt 3, and shows only when ea is 0 or less. The corner radius of
     * 18 is in pixels, not dp.
     */
    private fun setItemLabel(topLabel: TextView, item: PackageItem) {
        if (item.us == 1) {
            topLabel.visibility = View.VISIBLE
            topLabel.text = topLabel.context.getString(R.string.Mall_Using)
        } else {
            topLabel.visibility = if (item.ea <= 0L) View.VISIBLE else View.GONE
            topLabel.text = "x${item.cnt}"
        }
        topLabel.background = GradientDrawable().also {
            it.shape = GradientDrawable.RECTANGLE
            it.cornerRadius = 18f
            it.setColor(Color.parseColor(if (item.us == 1) "#3FD67C" else "#FF6C6C"))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
