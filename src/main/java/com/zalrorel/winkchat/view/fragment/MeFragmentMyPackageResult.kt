/*
 * Applies the pay-package result to MeFragment's views. When a package exists, it shows an
 * off-value badge with a gradient and an animated SVGA image, and hides the wallet item's right
 * text. Otherwise, and on error, it does the reverse. Every view is looked up again through
 * requireView, so callbacks must arrive while the fragment's view exists.
 */
package com.zalrorel.winkchat.view.fragment

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.PayPackageBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.extend.hide
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.iwidget.ItemView
import com.opensource.svgaplayer.SVGAImageView

/**
 * 刷新礼包数据返回结果
 * */
class MeFragmentMyPackageResult(
    private val observable: INetObserver,
    observer: INetObserver,
    private val fragment: MeFragment
): NetResult<PayPackageBean>(observer){
    /**
     * Calls super first, then restores the no-package state, the same as the else branch of
     * onSuccess.
     */
    override fun onError(code: Int, t: Throwable): Boolean {
        super.onError(code, t)
        fragment.requireView().findViewById<SVGAImageView>(R.id.ivOff).hide()
        fragment.requireView().findViewById<SVGAImageView>(R.id.ivOff).stopAnimation()
        fragment.requireView().findViewById<TextView>(R.id.tvOff).hide()
        fragment.requireView().findViewById<ItemView>(R.id.wallet_item).rightText.show()
        return false
    }

    override fun onComplete() {
        super.onComplete()
    }

    override fun onSuccess(result: PayPackageBean) {
        val bean = result as PayPackageBean
        // Both exist and a non-null pack are required; if either fails, the hiding branch runs.
        if (bean.exist && bean.pack != null) {
            val textView = fragment.requireView().findViewById<TextView>(R.id.tvOff)
            // With off_value 20, the text is "20%" followed by the lb_OFF string.
            textView.text = "${bean.pack!!.off_value}%${toText(R.string.lb_OFF)}"
            // The gradient runs vertically from y 0 to textSize times the character count. For
            // 30px text of 6 characters it ends at y 180, reaches the middle color at 54 and
            // returns to the first color at 90. CLAMP keeps that color for the rest.
            val mColors = intArrayOf(
                Color.parseColor("#ffffff"), Color.parseColor("#FDC72F"), Color.parseColor("#ffffff")
            )
            //设置渐变
            val mShader = LinearGradient( //设置渐变的起始点
                0f, 0f, 0f, textView.getPaint().getTextSize() * textView.getText().length,
                mColors,
                floatArrayOf(
                        0.0f, 0.3f, 0.5f
                ),
                Shader.TileMode.CLAMP
            )
            // The shader only changes the paint, so invalidate is needed to redraw the text with
            // it.
            textView.getPaint().setShader(mShader)
            textView.invalidate()


            fragment.requireView().findViewById<SVGAImageView>(R.id.ivOff).show()
            fragment.requireView().findViewById<SVGAImageView>(R.id.ivOff).startAnimation()
            fragment.requireView().findViewById<TextView>(R.id.tvOff).show()
            fragment.requireView().findViewById<ItemView>(R.id.wallet_item).rightText.hide()
        } else {
            fragment.requireView().findViewById<SVGAImageView>(R.id.ivOff).hide()
            fragment.requireView().findViewById<SVGAImageView>(R.id.ivOff).stopAnimation()
            fragment.requireView().findViewById<TextView>(R.id.tvOff).hide()
            fragment.requireView().findViewById<ItemView>(R.id.wallet_item).rightText.show()
        }
    }
}
