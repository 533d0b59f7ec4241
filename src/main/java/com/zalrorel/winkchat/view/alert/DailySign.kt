/*
 * Shows a centered dialog with the rewards of one sign-in entry, chosen by index from the app
 * config's sign item list. The content starts scaled to zero while an SVGA animation plays, and
 * that animation's callback runs startAnimation to pop the content in. The rewards fill a
 * horizontal RecyclerView. One button opens the package screen, and the other dismisses the dialog
 * through the variable that the dialog builder's result is stored in.
 */
package com.zalrorel.winkchat.view.alert

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.showSvga
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.user.MyPackageActivity
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.opensource.svgaplayer.SVGAImageView
import kotlinx.android.extensions.LayoutContainer

fun showSignResultDialog(activity: BaseActivity,index:Int): Dialog? {
    // With no sign item list configured there is nothing to show, so no dialog is built and null
    // is returned.
    if(Config.getConfig().result.signItemList == null) return null
    // A missing entry or item list at index gives an empty reward list, but index itself must lie
    // inside signItemList.
    val items = Config.getConfig().result.signItemList?.get(index)?.items?: arrayListOf()
    // Declared before assignment so the OK listener can read it; it is only read on click, after
    // showCenterDialog has returned.
    var dialog: Dialog? = null
    dialog = DialogUtil.showCenterDialog(activity, R.layout.dialog_sign_result, object : InitView {
        override fun initView(view: View) {
            // The content starts at zero scale, so it stays invisible until startAnimation grows
            // it.
            view.findViewById<ConstraintLayout>(R.id.contentView).scaleX = 0.0f
            view.findViewById<ConstraintLayout>(R.id.contentView).scaleY = 0.0f
            // Indices below 6 play blueopen and all others play purpleopen; the scale-in starts
            // from this call's callback.
            view.findViewById<SVGAImageView>(R.id.animView).showSvga(if(index<6) "blueopen" else "purpleopen",1){
                startAnimation(view.findViewById<ConstraintLayout>(R.id.contentView)) {

                }
            }
            view.findViewById<TextView>(R.id.tvGetGiftTips).setOnClickListener(object : OnPreventRepeatedClickListener(500){
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    // Opens MyPackageActivity without closing this dialog.
                    activity.startActivity(Intent(activity, MyPackageActivity::class.java))
                }
            })
            view.findViewById<RecyclerView>(R.id.rvGifts).apply {
                layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                adapter = object : BaseAdapterOneType<Config.result.SignItem.SignBean>(items, R.layout.item_get_gift_layout) {
                    override fun setData(v: ViewFind, b: Config.result.SignItem.SignBean, i: Int, h: BaseLtViewHolder) {
                        (v as LayoutContainer).containerView?.apply {
                            // Each branch sets the icon and yields the label. Type 1 gives the
                            // Common_Coin text plus " x 5" for a count of 5, type 4 gives the
                            // tc_jdsl text with the count, and any other type loads the URL icon
                            // and shows the name with its count.
                            findViewById<TextView>(R.id.tvSignGift).text = when (b.type) {
                                1 -> {
                                    findViewById<ImageView>(R.id.ivSignGift).setImageResource(R.mipmap.img_jb400)
                                    R.string.Common_Coin.toText() + " x ${b.count}"
                                }
                                4 -> {
                                    findViewById<ImageView>(R.id.ivSignGift).setImageResource(R.mipmap.icon_task_jindou)
                                    R.string.tc_jdsl.toText(b.count.toString())
                                }
                                else -> {
                                    findViewById<ImageView>(R.id.ivSignGift).loadUrlNew(b.icon)
                                    b.name + " x ${b.count}"
                                }
                            }

                        }
                    }
                }
            }
            view.findViewById<TextView>(R.id.tvOk).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    // The null check covers a dialog that was never created.
                    dialog?.let { DialogUtilKt.tryDismiss(it) }
                }
            })
        }
    })
    return dialog
}

/**
 * Pops the view in by scaling both axes together from 0 up to 1, back to 0.8 and then to 1 over
 * 500 ms, and then calls listener.
 */
private fun startAnimation(view: View, listener: () -> Unit) {
    val animSet = AnimatorSet()
    val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1f, 0.8f, 1f)
    val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1f, 0.8f, 1f)
    animSet.play(scaleX).with(scaleY)
    animSet.addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
        }

        override fun onAnimationEnd(animation: Animator?) {
            listener()
            // Removing itself stops a later start of the same set from calling listener again.
            animSet.removeListener(this)
        }

        override fun onAnimationCancel(animation: Animator?) {
        }

        override fun onAnimationStart(animation: Animator?) {
        }
    })
    animSet.duration = 500
    animSet.start()
}
