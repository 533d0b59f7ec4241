/*
 * Shows a list of balance records, one row per GoldCoinInfoBean, with the time, the signed amount,
 * the remaining balance and a description. The base adapter calls setData for each row, and
 * setData picks its wording from the constructor's type. Rows whose type is "gift" get clickable
 * spans. A tap on a user name opens UserInfoActivity with that user's id. A tap on a gift name
 * goes through showGiftDialog, which fetches the gift's details and shows them in a dialog. The
 * adapter keeps that dialog in its dialog field, so later taps reuse the same slot.
 */
package com.zalrorel.winkchat.view.adapter

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.model.beans.GoldCoinInfoBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.fragment.BaseActive
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.extensions.LayoutContainer

/**
 * activity supplies strings, intents and the dialog host. type picks the row wording: 0 and 1 each
 * have their own balance string, and any other value, null included, uses the generic label. In
 * gift rows, 0 shows the sender and every other value shows the recipient.
 */
class MyCoinAdapter(
    val activity: BaseActivity,
    list: List<GoldCoinInfoBean>,
    val type: Int? = 0,
    layoutManager: View?
) :
    BaseLtAdapterOneType<GoldCoinInfoBean>(list, R.layout.adapter_my_profit, layoutManager) {

    /**
     * Every view is looked up again through containerView, and every branch sets both text and
     * visibility, so a recycled row does not keep the previous row's state.
     */
    override fun setData(
        v: ViewFind,
        item: GoldCoinInfoBean,
        position: Int,
        h: BaseLtViewHolder
    ) {
        val customViewHolder = v
        // time is turned into a Long before it is multiplied, so the product is computed as Long;
        // a seconds value above 2,147,483 would overflow Int once multiplied by 1000.
        customViewHolder.containerView.findViewById<TextView>(R.id.tvTime).text =
            DateUtils.date2yyyyMMddHHmmss(item.time.toLong() * 1000)
        // Only strictly positive income gets a "+" prefix and orange text: 5 shows "+5", while -3
        // shows "-3" and 0 shows "0", both in dark grey.
        if (item.income > 0) {
            customViewHolder.containerView.findViewById<TextView>(R.id.tvMoney).text =
                "+${item.income}"
            customViewHolder.containerView.findViewById<TextView>(R.id.tvMoney)
                .setTextColor(Color.parseColor("#FFFF8712"))
        } else {
            customViewHolder.containerView.findViewById<TextView>(R.id.tvMoney).text =
                "${item.income}"
            customViewHolder.containerView.findViewById<TextView>(R.id.tvMoney)
                .setTextColor(Color.parseColor("#FF333333"))
        }
        customViewHolder.containerView.findViewById<TextView>(R.id.tvDiamondNum).text = when (type) {
            0 -> activity.getString(R.string.Diamond_SurplusDiamond, item.balance)
            1 -> activity.getString(R.string.Diamond_SurplusCoin, item.balance)
            else -> R.string.jdmx_dzye.toText() + " ${item.balance}"
        }
        // The match on "gift" ignores case. The description is set to item.text first and is
        // overwritten below only when giftInfo is present.
        if ("gift".equals(item.type, true)) {
            customViewHolder.containerView.findViewById<TextView>(R.id.tvDonateUser).visibility =
                if (item.giftInfo != null) View.VISIBLE else View.GONE
            customViewHolder.containerView.findViewById<TextView>(R.id.tvTypeDesc).text =
                item.text
            item.giftInfo?.let { giftData ->
                val userName = when (type) {
                    0 -> giftData.from_name
                    else -> giftData.to_name
                }
                when (type) {
                    0 -> {
                        //钻石页面是有人送我了礼物
                        val data = activity.getString(R.string.Diamond_Sender, userName)
                        customViewHolder.containerView.findViewById<TextView>(R.id.tvDonateUser).let {
                            it.setShow(true)
                            // The link covers the last userName.length characters of the formatted
                            // string. For example, if data were "From Amy" (8 chars) and userName
                            // "Amy" (3), the span would run from 5 to 8. The text is set only when
                            // data is longer than the name.
                            if (data.length>userName.length) {
                                it.text = SpannableString(data).apply {
                                    setSpan(
                                        object : ClickableSpan() {
                                            override fun updateDrawState(ds: TextPaint) {
                                                ds.color = Color.parseColor("#FF00BBFF")
                                                ds.isUnderlineText = false
                                            }

                                            override fun onClick(widget: View) {
                                                val intent = Intent(activity, UserInfoActivity::class.java)
                                                intent.putExtra(
                                                    "account_key",
                                                    when (type) {
                                                        0 -> giftData.from_id
                                                        else -> giftData.to_id
                                                    }
                                                )
                                                activity.startActivity(intent)
                                            }
                                        },
                                        data.length - userName.length, data.length,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                }
                            }
                            // ClickableSpan receives taps only when the TextView has
                            // LinkMovementMethod as its movement method; without it the spans are
                            // drawn but do nothing.
                            it.movementMethod = LinkMovementMethod.getInstance()
                        }
                        val text = activity.getString(
                            R.string.Balance_Received,
                            giftData.amount,
                            giftData.name
                        )
                        customViewHolder.containerView.findViewById<TextView>(R.id.tvTypeDesc)
                            .let {
                                // The gift link starts at the first place the gift name appears in
                                // the formatted string and spans the name's length.
                                val start = text.indexOf(giftData.name)
                                it.text = SpannableString(text).apply {
                                    setSpan(
                                        object : ClickableSpan() {
                                            override fun updateDrawState(ds: TextPaint) {
                                                ds.color = Color.parseColor("#FF00BBFF")
                                                ds.isUnderlineText = false
                                            }

                                            override fun onClick(widget: View) {
                                                showGiftDialog(giftData.gift_id)
                                            }
                                        },
                                        start,
                                        start + giftData.name.length,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                }
                                it.movementMethod = LinkMovementMethod.getInstance()
                            }
                    }
                    else -> {
                        // For types other than 0, the recipient name and the gift name are both
                        // links inside the description line.
                        val text = activity.getString(
                            R.string.Diamond_BalanceSendGift,
                            userName,
                            giftData.amount,
                            giftData.name
                        )
                        customViewHolder.containerView.findViewById<TextView>(R.id.tvTypeDesc)
                            .let {
                                // The separate donor line is hidden here because the recipient's
                                // name already appears inside the description.
                                customViewHolder.containerView.findViewById<TextView>(R.id.tvDonateUser)
                                    .setShow(false)
                                // The user link starts at the first place userName appears in the
                                // formatted text.
                                val start = text.indexOf(userName)
                                it.text = SpannableString(text).apply {
                                    setSpan(
                                        object : ClickableSpan() {
                                            override fun updateDrawState(ds: TextPaint) {
                                                ds.color = Color.parseColor("#FF00BBFF")
                                                ds.isUnderlineText = false
                                            }

                                            override fun onClick(widget: View) {
                                                val intent =
                                                    Intent(activity, UserInfoActivity::class.java)
                                                intent.putExtra(
                                                    "account_key",
                                                    when (type) {
                                                        // In this branch type is not 0, so this resolves to
                                                        // to_id.
                                                        0 -> giftData.from_id
                                                        else -> giftData.to_id
                                                    }
                                                )
                                                activity.startActivity(intent)
                                            }
                                        },
                                        start,
                                        start + userName.length,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                    // The gift link covers the trailing gift-name characters: for
                                    // a 30-char text and a 4-char name it spans 26 to 30.
                                    setSpan(
                                        object : ClickableSpan() {
                                            override fun onClick(widget: View) {
                                                showGiftDialog(giftData.gift_id)
                                            }

                                            override fun updateDrawState(ds: TextPaint) {
                                                // Only this span calls super first, so the default
                                                // link paint is applied before the colour and
                                                // underline are overridden.
                                                super.updateDrawState(ds)
                                                ds.color = Color.parseColor("#FF00BBFF")
                                                ds.isUnderlineText = false
                                            }
                                        },
                                        text.length - giftData.name.length,
                                        text.length,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                }
                                it.movementMethod = LinkMovementMethod.getInstance()
                            }
                    }
                }
            }
        } else {
            // Non-gift rows hide the donor line and show only the plain item.text description.
            customViewHolder.containerView.findViewById<TextView>(R.id.tvDonateUser).visibility =
                View.GONE
            customViewHolder.containerView.findViewById<TextView>(R.id.tvTypeDesc).text =
                item.text
        }
    }

    /**
     * Holds the most recent dialog opened from any row of this adapter, so a later tap can dismiss
     * it before showing a new one.
     */
    var dialog: Dialog? = null

    /**
     * Runs inside the block given to main on the activity cast to BaseActive. It requests the
     * gift's details by id and unwraps them with checkAndGet, then fills a centered dialog from
     * that result.
     */
    private fun showGiftDialog(giftId: Int) {
        (activity as BaseActive).main {
            val detail = iPost.getReceivedGifts(giftId).checkAndGet()
            // The previous dialog, if any, goes to DialogUtilKt.tryDismiss before the field is
            // replaced. The field therefore only ever points at the newest dialog.
            dialog?.let { DialogUtilKt.tryDismiss(it) }
            dialog =
                DialogUtil.showCenterDialog(
                    activity,
                    R.layout.dialog_received_gift_layout,
                    object : InitView {
                        override fun initView(v: View) {
                            // If the video, its cover or small_url is null, the empty string is
                            // passed to loadUrl instead.
                            v.findViewById<ImageView>(com.cuechat.voice.group.R.id.ivPreview).loadUrl(detail.video?.cover?.small_url?:"")
                            v.findViewById<TextView>(com.cuechat.voice.group.R.id.tv_gift_name).text = detail.name
                            v.findViewById<TextView>(R.id.tv_gift_desc).text = detail.des
                            v.findViewById<TextView>(R.id.tv_gift_price).text = "${detail.coin}"
                            //状态1=热卖中；0=已下架
                            if (detail.status == 0) {
                                v.findViewById<TextView>(R.id.tvSellingInHot).visibility = View.GONE
                                v.findViewById<TextView>(R.id.tvXiaJia).let {
                                    it.visibility = View.VISIBLE
                                    it.text = detail.statxt
                                }
                                v.findViewById<View>(R.id.dotted_line).visibility = View.VISIBLE
                            } else {
                                v.findViewById<TextView>(R.id.tvSellingInHot).let {
                                    it.visibility = View.VISIBLE
                                    it.text = detail.statxt
                                }
                                v.findViewById<TextView>(R.id.tvXiaJia).visibility = View.GONE
                                v.findViewById<View>(R.id.dotted_line).visibility = View.GONE
                            }
                        }
                    }
                )
        }
    }
}
