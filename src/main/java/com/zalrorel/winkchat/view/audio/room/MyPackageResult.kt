/*
 * Handles the pay package network result on the audio room screen. When a package exists, it
 * writes the discount label, paints it with a white-gold-white gradient, and sets the package icon
 * to open a purchase flow. Which flow opens depends on the build channel. When there is no
 * package, or when the request fails, it hides both views and stops the icon's SVGA animation.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.View
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.PayPackageBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.UpdateUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.hide
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.web.HtmlActivity
import com.opensource.svgaplayer.SVGAImageView

class MyPackageResult(
    private val observable: INetObserver,
    observer: INetObserver,
    private val activity: AudioRoomActivity
) : NetResult<PayPackageBean>(observer) {
    override fun onSuccess(result: PayPackageBean) {
        result as PayPackageBean

        // Both the exist flag and a non-null pack are needed. The pack is held as bean so the
        // click handler uses this result's package.
        if(result.exist && result.pack != null){
            val bean = result.pack!!

            val textView = activity.findViewById<TextView>(R.id.tvLibao)
            textView.text = "${bean.off_value}%" + toText(R.string.lb_OFF)

            val mColors = intArrayOf(
                Color.parseColor("#ffffff"),
                Color.parseColor("#FDC72F"),
                Color.parseColor("#ffffff")
            )

            // The gradient runs vertically from y=0 to this length, which is textSize times
            // character count. For example, 14px text with 6 characters gives 84px, gold peaks
            // near 25px, and CLAMP keeps it white from 42px on.
            val length = textView.paint.textSize * textView.text.length
            val mLinearGradient = LinearGradient(0F, 0F, 0F, length, mColors, floatArrayOf(0F,0.3F,0.5F), Shader.TileMode.CLAMP)
            textView.paint.shader = mLinearGradient
            textView.invalidate()


            val imageviwe = activity.findViewById<SVGAImageView>(R.id.libao)
            // 防止重复点击
            imageviwe.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    // When v is null, uploadNullPointerException is called and the handler goes
                    // on, since nothing below reads v.
                    if (v == null) uploadNullPointerException()
                    // The google channel shows the package dialog for this bean. Every other
                    // channel opens the coin purchase page in HtmlActivity with the wallet title.
                    if(UpdateUtil.getChannel() == "google"){
                        PPackDialogUtil.showPPDialog(activity,bean)
                    }else{
                        val context: Context = activity
                        val intent = Intent(context, HtmlActivity::class.java).apply {
                            putExtra(HtmlActivity.open_url_key, "https://assets.chatapp.example/h5/pay/buycoin.html")
                                .putExtra(HtmlActivity.def_title_key, activity.getString(R.string.Info_MyWallet))
                        }
                        context.startActivity(intent)
                    }
                }
            })
        }else{
            activity.findViewById<SVGAImageView>(R.id.libao).hide()
            activity.findViewById<TextView>(R.id.tvLibao).hide()
            activity.findViewById<SVGAImageView>(R.id.libao).stopAnimation()
        }
    }

    /**
     * Calls the base handler first, then hides the package views the same way as the no-package
     * case.
     */
    override fun onError(code: Int, throwable: Throwable): Boolean {
        super.onError(code, throwable)
        activity.findViewById<SVGAImageView>(R.id.libao).hide()
        activity.findViewById<TextView>(R.id.tvLibao).hide()
        activity.findViewById<SVGAImageView>(R.id.libao).stopAnimation()
        return false
    }

    override fun onComplete() {
        super.onComplete()

    }
}
