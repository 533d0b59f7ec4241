/*
 * Shows mall goods in a two-column grid and runs the buy flow for them, with subclasses supplying
 * the goods and a good type. Type 1 prices goods in coin, and any other type prices them in
 * ccy_price beans. Tapping a card records selectedIndex, rebinds the grid to move the highlight
 * border and calls showPreview. Buying checks the balance and opens a top-up sheet when it is
 * short, otherwise it confirms, posts itemBuy and shows a success dialog held in havePayDialog.
 * That dialog's right button calls useGiftNow.
 */
package com.zalrorel.winkchat.view.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.event.CoinNumChangedEvent
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.launchMain
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showBottomPayBeanDialog
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toColorSpan
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.NewGiveGiftActivity
import com.zalrorel.winkchat.view.dialog.ConfirmDialog
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager
import com.lt.ltviewsx.lt_recyclerview.ViewFind

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.item_good_layout.*

abstract class BaseGoodFragment : NewBaseFragment() {

    // Assigned only in initView, so reading it earlier throws
    // UninitializedPropertyAccessException.
    lateinit var recyclerView: RecyclerView
        private set
    // The adapter and every click handler index into this same list, so a position passed to a
    // click callback is a position in it.
    val list by lazyNONE { getGoodsList() }
    // -1 means nothing is selected: no position matches, so no card gets the border.
    var selectedIndex = -1

    // Kept in a field so the success dialog's button listeners can dismiss it. Each successful
    // purchase replaces it.
    var havePayDialog: Dialog? = null

    override fun initView(rootView: View) {
        super.initView(rootView)

        // A grid of two columns filling its parent (-1 is MATCH_PARENT for both sides).
        recyclerView = RecyclerView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(-1, -1)
            layoutManager = GridLayoutManager(activity, 2)
            // The adapter is given the default bottom refresh view, but setRefresh(false) below
            // turns refreshing off.
            adapter = object : BaseLtAdapterOneType<MallGoodsConfigBean>(list,
                R.layout.item_good_layout,
                LtRecyclerViewManager.getDefaultBottomRefreshView()) {
                override fun setData(
                    findViewObj: ViewFind,
                    data: MallGoodsConfigBean,
                    position: Int,
                    holder: BaseLtViewHolder
                ) {
                    findViewObj.apply {

                    // Duration label: the day count followed by the localized day suffix.
                    tvDays.text = "${data.effective_days}${getString(R.string.Time_Day2)}"

                    // Coin goods show their coin price and bean goods show ccy_price, matching the
                    // balance that buyGood checks.
                    tvPrice.text = if (getGoodType() == 1) {
                        "${data.coin}"
                    } else {
                        "${data.ccy_price}"
                    }

                    ivCoinType.setImageResource(
                        if (getGoodType() == 1) {
                            R.mipmap.icon_jinbi2
                        } else {
                            R.mipmap.icon_bean
                        }
                    )

                    goodName.text = "${data.name}"

                    // The second argument is true only for type 10 goods, the same goods that show
                    // the sample label below.
                    ivPreview.loadUrlNew(data.video?.cover?.big_url, data.type == 10)

                    tvSampleText.setShow(data.type == 10)

                    // Rebinding after each click moves the border. If card 1 was selected and card
                    // 3 is clicked, notifyDataSetChanged redraws both, so 1 loses the border and 3
                    // gains it.
                    if (position == selectedIndex) {
                        frameLayout.setBackgroundResource(R.drawable.shape_border_width_1dp_color_fdc732)
                    } else {
                        frameLayout.background = null
                    }

                    ivExpand.setShow(isExpandViewShow())

                    // Gifting exists only for coin goods.
                    tvSend.setShow(getGoodType() == 1)

                    // it is the clicked adapter position. selectedIndex is set before the rebind
                    // so the new card is drawn highlighted.
                    setViewClick(holder, frameLayout) {
                        //点击预览
                        showPreview(list[it])
                        selectedIndex = it
                        notifyDataSetChanged()
                    }

                    setViewClick(holder, tvSend) {
                        //点击赠送
                        sendGift(list[it])
                    }

                    setViewClick(holder, tvBuy) {
                        //点击购买
                        buyGood(list[it])
                    }

                    // The expand icon does the same as tapping the card.
                    setViewClick(holder, ivExpand) {
                        showPreview(list[it])
                        selectedIndex = it
                        notifyDataSetChanged()
                    }
                    }
                }
            }.apply {
                setRefresh(false)
            }
        }
    }


    // Coin goods are checked against the cached user coin count. After a top-up the balance is
    // checked again, and the confirm dialog opens only if it now covers the price, so a top-up
    // that is still short ends silently. Bean goods fetch the balance from the server inside a
    // main-thread coroutine instead.
    fun buyGood(mallGoodsConfigBean: MallGoodsConfigBean) {
        if (getGoodType() == 1) {
            //币
            if (UserManager.getInstance().userInfo.coin.toLong() < mallGoodsConfigBean.coin) {
                //余额不足
                activity?.apply {
                    (activity as BaseActivity).showBottomPayDialog(38) {
                        //支付成功
                        if (UserManager.getInstance().userInfo.coin.toLong() >= mallGoodsConfigBean.coin) {
                            // Reached only when the top-up brought the cached coin count up to at
                            // least the price.
                            showConfirmDialog(mallGoodsConfigBean)
                        }
                    }
                }

            } else {
                showConfirmDialog(mallGoodsConfigBean)
            }
        } else {
            main {
                // The bean balance comes fresh from the server rather than from the cached user
                // info.
                val beanCount = iPost.account_getCurrency().checkAndGet()
                if (beanCount < mallGoodsConfigBean.ccy_price) {
                    (activity as BaseActivity).showBottomPayBeanDialog() {
                        // After a bean top-up the balance-changed event is posted with type 0 and
                        // the sheet is closed. The purchase does not resume, so the user must tap
                        // buy again.
                        RxBus2.getInstance().post(CoinNumChangedEvent(0))
                        it.dismiss()
                    }
                } else {
                    showConfirmDialog(mallGoodsConfigBean)
                }
            }
        }
    }


    // Asks the user to confirm by name, and the purchase starts only from the dialog's confirm
    // callback.
    fun showConfirmDialog(mallGoodsConfigBean: MallGoodsConfigBean) {

        val content = getString(R.string.tc_qrgm, mallGoodsConfigBean.name)

        // The span runs from the first occurrence of the name to the end of the text. For the text
        // "Buy Rose?" with the name "Rose", it colors positions 4 until 9.
        ConfirmDialog.showNormalDialog(parentFragmentManager,
            content.toColorSpan(
                content.indexOf(
                    mallGoodsConfigBean.name ?: ""
                ) until content.length,
                Color.parseColor("#FFFDC732")
            )
        ) {
            // The dialog is closed before the request is sent.
            it.dismiss()
            startPayWithCoin(mallGoodsConfigBean)
        }
    }

    /**
     * 购买商品
     */
    private fun startPayWithCoin(data: MallGoodsConfigBean) {
        // The host must be a BaseActivity, otherwise the cast throws. NetResult receives it for
        // its callbacks.
        val cnt = activity as BaseActivity
        // The request runs on the io scheduler and results are delivered on the main thread.
        iPost.itemBuy(data.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Void>(cnt) {
                override fun onSuccess(result: Void) {
                    // The event carries the good type so listeners can refresh whichever balance
                    // was charged.
                    RxBus2.getInstance().post(CoinNumChangedEvent(getGoodType()))
                    activity?.apply {
                        // The dialog is shown only while the fragment is still attached to an
                        // activity.
                        havePayDialog = DialogUtil.showCenterDialog(
                            this,
                            R.layout.dialog_buy_goods_success_layout,
                            object : InitView {
                                override fun initView(view: View) {
                                    view.findViewById<TextView>(R.id.tvContent).text =
                                        getString(R.string.Mall_BuyGoodSuccess, data.name)

                                    // Type 99 goods get a "use now" label in orange with a shape
                                    // background, and other goods get "done" in grey. Either way,
                                    // this button's click only dismisses the dialog.
                                    view.findViewById<TextView>(R.id.tv_left_bt).apply {
                                        text = getString(
                                            if (data.type == 99) {
                                                R.string.Mall_UseNow
                                            } else {
                                                R.string.Common_Done
                                            }
                                        )

                                        if (data.type == 99) {
                                            setTextColor(Color.parseColor("#FFFEAD22"))
                                            // The background is built from the spec string passed
                                            // to ShapeAndSelectUtil.
                                            ShapeAndSelectUtil.createShape(
                                                context = activity,
                                                background = "1-#FFFEAD22-2-20"
                                            ).also {
                                                background = it
                                            }

                                        } else {
                                            setTextColor(Color.parseColor("#FF333333"))
                                            resources.getDrawable(R.drawable.bt_bg_fff133_19)
                                                .also {
                                                    background = it
                                                }

                                        }

                                    }.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                                        override fun onPreventClick(v: View?) {
                                            if (v == null) {
                                                uploadNullPointerException()
                                            }
                                            havePayDialog?.tryDismiss()
                                        }
                                    })

                                    // The right button always reads "decorate now", whatever the
                                    // type, because both branches of the when below are empty.
                                    view.findViewById<TextView>(R.id.tv_right_bt).apply {
                                        text = getString(R.string.Mall_DecorateNow)

                                        when (data.type) {
                                            99 -> {
                                            }
                                            else -> {
                                            }
                                        }
                                    }.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                                        override fun onPreventClick(v: View?) {
                                            if (v == null) {
                                                uploadNullPointerException()
                                            }
                                            // The item is used before the dialog is dismissed.
                                            // Both happen on the same click.
                                            useGiftNow(data)
                                            havePayDialog?.tryDismiss()
                                        }
                                    })

                                }

                            })
                    }
                }
            })
    }

    // Read once, through list, the first time the adapter is built.
    abstract fun getGoodsList(): List<MallGoodsConfigBean>

    // Return 1 for coin-priced goods. Any other value selects bean pricing, the bean balance check
    // and a hidden send button.
    abstract fun getGoodType(): Int


    // Uses the bought item for the current user's id and shows a toast on success. Subclasses can
    // override this to apply the item differently.
    open fun useGiftNow(data: MallGoodsConfigBean) {
        launchMain {
            iPost.itemUse(data.id, UserManager.getInstance().userInfo.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Void>(activity as BaseActivity) {
                    override fun onSuccess(result: Void) {
                        R.string.Mall_DecorateSuccess.showToast()
                    }
                })
        }


    }

    // Does nothing by default, so tapping a card only moves the highlight unless a subclass
    // overrides this.
    open fun showPreview(data: MallGoodsConfigBean) {

    }

    // Checks the cached coin balance. When it is short, this opens top-up sheet 37 and only posts
    // a balance-changed event afterwards, without resuming the gift. Otherwise it opens
    // NewGiveGiftActivity with the good's id and name.
    open fun sendGift(data: MallGoodsConfigBean) {
        if (UserManager.getInstance().userInfo.coin.toLong() < data.coin) { // 余额不足

            activity?.let {
                (it as BaseActivity).showBottomPayDialog(37) {
                    RxBus2.getInstance().post(CoinNumChangedEvent())
                }
            }
        } else {

            // The !! throws if the fragment is no longer attached.
            activity!!.apply {
                startActivity(
                    Intent(this, NewGiveGiftActivity::class.java)
                        .putExtra(NewGiveGiftActivity.SELECT_GIFT_ID, data.id)
                        .putExtra(NewGiveGiftActivity.SELECT_GIFT_NAME, data.name)
                )
            }
        }
    }

    // Hidden by default, so subclasses must override this to show the expand icon on every card.
    open fun isExpandViewShow() = false

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
