/*
 * Fills in the registration coin reward dialog's layout. It sets the title, shows the reward
 * amount, and starts the "guang2" SVGA animation. It then wires the confirm button to
 * NewUserRegisterCoinClickListener. The listener receives this object so that it can reach the
 * shared alertDialog reference. The caller must put the shown dialog into that reference;
 * otherwise the tap only hides views.
 */
package com.zalrorel.winkchat.view

import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cuechat.voice.group.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.utils.extend.showSvga
import com.opensource.svgaplayer.SVGAImageView
import kotlin.jvm.internal.Ref

class NewUserRegisterCoinInitView(
    private val activity: MainHomeActivity,
    private val value: Int?,
    val alertDialog: Ref.ObjectRef<Dialog?>

) : InitView {
    override fun initView(view: View) {
        val tv_title = view.findViewById<TextView>(R.id.tv_title)
        tv_title.text = activity.getString(com.zalrorel.winkchat.R.string.Coin_RegisterCoin)

        val tv_award_num = view.findViewById<TextView>(com.zalrorel.winkchat.R.id.tv_award_num)
        // The string template prints a null value literally, giving "xnull"; a value of 50 gives
        // "x50".
        tv_award_num.text = "x${value}"

        val svgaImageView = view.findViewById<SVGAImageView>(R.id.svgaIv)
        svgaImageView.showSvga("guang2")

        // This row is fetched only so it can be handed to the click listener, which hides it on
        // confirm.
        val linearLayout = view.findViewById<LinearLayout>(com.zalrorel.winkchat.R.id.newSign)

        val newSign_iknow = view.findViewById<View>(com.zalrorel.winkchat.R.id.newSign_iknow)
        newSign_iknow.setOnClickListener(
            NewUserRegisterCoinClickListener(
                this,
                svgaImageView,
                linearLayout
            )
        )
    }
}
