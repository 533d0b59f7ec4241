/*
 * Shows a bottom dialog that sells one pay package: it fills a gradient discount label, a reward
 * row for the first currency entry, an optional VIP row, and up to three effect rows, then wires a
 * rules button. The purchase button is wired only when the billing client's product list emits a
 * coin product matching the package's order id. A completed purchase posts this object on RxBus2,
 * dismisses the dialog, and offers a jump to MyPackageActivity. The showed flag is only written
 * here by the dismiss listener, which resets it to false.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.PayPackageBean
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.PayUtil
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.hide
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.dialog.ConfirmDialog
import com.zalrorel.winkchat.view.iwidget.PreviewTextView
import com.zalrorel.winkchat.view.user.MyPackageActivity
import com.zalrorel.winkchat.bus.RxBus2

/**
 * PP包充值弹窗
 * **/
object PPackDialogUtil {

    /**
     * Written in this object only by the dismiss listener, which sets it back to false.
     */
    var showed = false

    fun showPPDialog(activity: BaseActivity, b: PayPackageBean.Pack) {
        with(activity) {
            // Returns early without building anything if the activity is finishing.
            if (isFinishing) return
            // Assigned inside the initDialog lambda, so reading window.decorView below requires
            // initDialog to run that lambda before it returns; otherwise Kotlin throws
            // UninitializedPropertyAccessException.
            lateinit var window: Window
            val dialog = DialogUtilKt.initDialog(this, DialogUtilKt.DialogPosition.BOTTOM) {
                window = it
                it.setContentView(R.layout.d_pp)
            }
            window.decorView.run {

                val tvOff = findViewById<TextView>(R.id.tvOff)
                tvOff.text = b.off_value
                val tvOff2 = findViewById<TextView>(R.id.tvOff2)
                // tvOff holds only off_value, so the percent sign goes at the start of the OFF
                // label in tvOff2.
                tvOff2.text = "%".plus(toText(R.string.lb_OFF))
                val colors = intArrayOf(
                        Color.parseColor("#ffffff"),
                        Color.parseColor("#FDC72F"),
                        Color.parseColor("#ffffff")
                )
                // The gradient is vertical, from y=0 to textSize times the character count, white
                // to yellow to white and clamped beyond that. For example, a 40px size and "30"
                // give an 80px span with the yellow midpoint at y=40.
                var textSize = tvOff.paint.textSize
                var shader = LinearGradient(
                        0f,
                        0f,
                        0f,
                        textSize.times(tvOff.text.length),
                        colors,
                        null,
                        Shader.TileMode.CLAMP
                )
                tvOff.paint.shader = shader
                tvOff.invalidate()

                // The same gradient is rebuilt from tvOff2's own size and length, because its text
                // differs.
                textSize = tvOff2.paint.textSize
                shader = LinearGradient(
                        0f,
                        0f,
                        0f,
                        textSize.times(tvOff2.text.length),
                        colors,
                        null,
                        Shader.TileMode.CLAMP
                )
                tvOff2.paint.shader = shader
                tvOff2.invalidate()

                // Hides the second reward row; used when there is no usable currency entry.
                fun hide2() {
                    findViewById<ImageView>(R.id.iv2).hide()
                    findViewById<TextView>(R.id.tv2).hide()
                }
                // Only the first ccys entry is shown. Kind 0 gets the coin icon and kind 1 the
                // bean icon. Any other kind yields Pair(-1, "") and hides the row, as does a null
                // or empty list.
                b.ccys?.firstOrNull()?.apply {
                    val p = when (kind) {
                        0 -> {
                            Pair(R.mipmap.icon_jinbi2, (amount.toString())
                                    .plus(" ")
                                    .plus(toText(R.string.Common_Coin))
                            )
                        }
                        1 -> {
                            Pair(R.mipmap.icon_bean, (amount.toString())
                                    .plus(" ")
                                    .plus(toText(R.string.czym_dz))
                            )
                        }
                        else -> Pair(-1, "")
                    }
                    if (p.first > -1) {
                        findViewById<ImageView>(R.id.iv2).setImageResource(p.first)
                        findViewById<TextView>(R.id.tv2).text = p.second
                    } else hide2()
                } ?: hide2()

                // A positive vip_days puts the VIP line in row 3, leaving rows 4 and 5 for items.
                // Otherwise rows 3 to 5 all hold items, so two or three items can show.
                val l3_1 = if (b.vip_days > 0) {
                    findViewById<TextView>(R.id.tv3).text = String.format(toText(R.string.czlb_VIPtime), b.vip_days)
                    findViewById<ImageView>(R.id.iv3).setImageResource(R.mipmap.icon_vip)
                    listOf(
                            Pair(findViewById<ImageView>(R.id.iv4), findViewById<TextView>(R.id.tv4)),
                            Pair(findViewById<ImageView>(R.id.iv5), findViewById<TextView>(R.id.tv5))
                    )
                } else {
                    listOf(
                            Pair(findViewById<ImageView>(R.id.iv3), findViewById<TextView>(R.id.tv3)),
                            Pair(findViewById<ImageView>(R.id.iv4), findViewById<TextView>(R.id.tv4)),
                            Pair(findViewById<ImageView>(R.id.iv5), findViewById<TextView>(R.id.tv5))
                    )
                }

                // Each slot index is mapped to items[index], or null if out of range; items beyond
                // the slot count are never shown.
                l3_1.indices.map { b.items?.getOrNull(it) }.forEachIndexed { index, item ->
                    val v1 = l3_1[index].first
                    val v2 = l3_1[index].second
                    if (item == null) {
                        v1.hide()
                        v2.hide()
                    } else {
                        // Looks up the effect whose id equals the item id in the global config; a
                        // null config or no match hides the slot.
                        val e = Config.getConfig()?.result?.effects?.firstOrNull({ it.id == item.id.toLong() })
                        if (e != null) {
                            val small_url = e.video?.cover?.small_url
                            v1.loadUrlNew(small_url)
                            // Builds the effect name, a newline, then "x" followed by the
                            // VIP_Duration string formatted with durt_day.
                            v2.text = e.name + "\nx" + String.format(toText(R.string.VIP_Duration), item.durt_day)
                        } else {
                            v1.hide()
                            v2.hide()
                        }
                    }
                }

                val tvRule = findViewById<TextView>(R.id.tvRule)
                // Opens a ConfirmDialog with the package rules text aligned to the start.
                tvRule.setOnClickListener(
                        object : OnPreventRepeatedClickListener(500) {
                            override fun onPreventClick(v: View?) {
                                // A null view is only reported; the rules dialog still opens.
                                if (v == null) uploadNullPointerException()
                                val d = ConfirmDialog.createInstance(toText(R.string.czlb_lbjs), toText(R.string.lbjs_lbjs), contentGravity = Gravity.START)
                                d.show(supportFragmentManager)
                            }
                        }
                )

                val sampleApplicationLike: SampleApplicationLike = SampleApplicationLike.get()
                // Tied to the activity's lifecycle, not the dialog's. Each emission searches the
                // list again and rewires the button and labels.
                sampleApplicationLike.billingClientLifecycle.skusWithSkuDetails.observe(
                        this@with, Observer {
                    it?.apply {
                        // Matches a product of type "coin" whose id equals and_order_id. If there
                        // is none, tvOk and tv1 keep their layout text and tvOk gets no listener
                        // from here.
                        var s: Config.result.AndroidProductsBean? = firstOrNull {
                            it.type == "coin" && it.id.equals(b.and_order_id)
                        }
                        s?.apply {
                            // Formats the button text from the product's price and coin count.
                            findViewById<PreviewTextView>(R.id.tvOk).text =
                                    String.format(toText(R.string.czlb_czan), price, coin)
                            findViewById<TextView>(R.id.tv1).text = coin.toString()
                                    .plus(" ")
                                    .plus(toText(R.string.Common_Coin))
                            findViewById<PreviewTextView>(R.id.tvOk).setOnClickListener(
                                    object : OnPreventRepeatedClickListener(500) {
                                        override fun onPreventClick(v: View?) {
                                            if (v == null) uploadNullPointerException()
                                            // Starts the Google purchase with the product id,
                                            // price, and usd_price; the lambda given to
                                            // PayUtil.getListener holds the follow-up steps.
                                            PayUtil.getGoogleInfo(0, id, price, null, null, this@with, usd_price, PayUtil.getListener(this@with) {
                                                // Posts the PPackDialogUtil object itself as the
                                                // event.
                                                RxBus2.getInstance().post(PPackDialogUtil)

                                                // Dismissing here also triggers the dismiss
                                                // listener, which clears showed.
                                                dialog.dismiss()

                                                ConfirmDialog.createInstance(toText(R.string.Common_Tips), toText(R.string.tc_spycfzbb), toText(R.string.tc_ckbb)) {
                                                    // Gets the activity from the captured dialog
                                                    // window's decorView to start MyPackageActivity,
                                                    // then closes the tip dialog.
                                                    getActivity(window.decorView).startActivity(Intent(getActivity(window.decorView), MyPackageActivity::class.java))
                                                    it.dismiss()
                                                }.show(supportFragmentManager)
                                            })
                                        }
                                    }
                            )
                        }
                    }
                }
                )
            }

            // Resets showed however the dialog is closed, whether after a purchase or by the user.
            dialog.setOnDismissListener({ showed = false })

        }
    }

}
