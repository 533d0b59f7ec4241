/*
 * Fetches the come-back gift list and, when it holds entries, opens a centered dialog that shows
 * the gifts in a horizontal row with an SVGA animation. The dialog is stored in backDialog so that
 * every button handler closes the same instance. The claim button sends a second request before
 * dismissing, and the gift-bag link opens MyPackageActivity. The dismiss listener is attached only
 * after the dialog has been built.
 */
package com.zalrorel.winkchat.view

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.model.beans.BackReceiveGiftItemBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.extend.adapterOf
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.glide
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.showSvga
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.user.MyPackageActivity
import com.opensource.svgaplayer.SVGAImageView

/**
 * Shows the come-back gift dialog when the server returns gifts;
 * the daily sign check runs once the dialog is dismissed.
 */
fun MainHomeActivity.getComeBackGift() = main {
    // The safe calls turn a null item, or a null items list, into a null giftList, so a failed or
    // empty reply shows nothing.
    val item = iPost.backReceive().checkAndGet()
    val giftList = item?.items?.toMutableList()
    // When the list is null or empty, no dialog opens and no dismiss listener is set, so
    // checkDailySign is not triggered from here.
    if (giftList != null) {
        if (giftList.isNotEmpty()) {
            backDialog = DialogUtil.showCenterDialog(
                    this@getComeBackGift,
                    R.layout.dialog_back_layout,
                    object : InitView {
                        override fun initView(view: View) {
                            // The claim text is made visible inside the lambda passed to
                            // startScaleAnimation, so its timing follows that call.
                            startScaleAnimation(view.rootView){
                                view.findViewById<TextView>(R.id.tvGetGift).show = true
                            }
                            view.findViewById<SVGAImageView>(R.id.animView).showSvga("back_gift", 0)
                            view.findViewById<TextView>(R.id.tvGetGift).click {
                                // The loading indicator stays up until backReceiveGift has
                                // returned, and only then is the dialog dismissed.
                                showLoading()
                                main {
                                    iPost.backReceiveGift().checkAndGet()
                                    hideLoading()
                                    // This dismissal fires the listener below, so the daily sign
                                    // check follows a claim.
                                    backDialog?.dismiss()
                                }
                            }
                            view.findViewById<RecyclerView>(R.id.rvGifts).run {
                                layoutManager = LinearLayoutManager(
                                        this@getComeBackGift,
                                        RecyclerView.HORIZONTAL,
                                        false
                                )
                                // Each row shows the bean's num as text and loads its icon URL
                                // with Glide.
                                adapter = adapterOf(giftList, R.layout.item_get_gift_layout) { itemView: View, bean: BackReceiveGiftItemBean, _: Int ->
                                    itemView.findViewById<TextView>(R.id.tvCount).text = bean.num.toString()
                                    itemView.findViewById<ImageView>(R.id.ivIcon).glide(bean.icon)
                                    // the daily sign-in's picture and label in this shared item layout stay out of the row
                                    itemView.findViewById<View>(R.id.ivSignGift).visibility = View.GONE
                                    itemView.findViewById<View>(R.id.tvSignGift).visibility = View.GONE
                                }
                            }
                            view.findViewById<TextView>(R.id.tvGotoGiftBag).click {
                                // The activity is started before the dialog is dismissed, and the
                                // dismissal still runs checkDailySign.
                                startActivity(Intent(this@getComeBackGift, MyPackageActivity::class.java))
                                backDialog?.dismiss()
                            }
                            view.findViewById<ImageView>(R.id.ivClose).click {
                                backDialog?.dismiss()
                            }
                        }
                    })
            // Touching outside the dialog does not close it, so it can only be closed through the
            // claim, bag and close buttons.
            backDialog?.setCanceledOnTouchOutside(false)
            // Every dismissal path ends here, including claim, gift bag and close.
            backDialog?.setOnDismissListener {
                checkDailySign()
            }
        }
    }
}
