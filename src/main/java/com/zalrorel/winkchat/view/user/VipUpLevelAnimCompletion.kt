/*
 * Serves as the SVGAParser completion for an animation shown in a dialog. Once the file is parsed,
 * onComplete draws text1 and text2 into the animation, shows it in iv and plays it once. When
 * playback ends, the dialog is dismissed. onError does nothing, so after a parse error this class
 * neither shows anything nor dismisses the dialog.
 */
package com.zalrorel.winkchat.view.user

import android.app.Dialog
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.toColor
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

class VipUpLevelAnimCompletion(private val activity: VIPActivity,
                               private val iv: SVGAImageView,
                               private val text1: String,
                               private val text2: String,
                               private val dialog: Dialog) : SVGAParser.ParseCompletion {

    override fun onError() {
    }

    override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
        // A single loop lets onFinished fire after one playback, and that is what closes the
        // dialog.
        iv.loops = 1
        val dynamicEntity = SVGADynamicEntity()
        try {
            val textPaint1 = TextPaint().also { textPaint ->
                textPaint.color = "#fff9e3a6".toColor()
                textPaint.textSize = 18.dp()
            }
            val screenWidth = ScreenUtil.getScreenWidth(activity)
            // Each text layout is as wide as the screen and centred, so the line sits in the
            // middle of its slot.
            val staticLayout1 = StaticLayout(text1, textPaint1, screenWidth,
                    Layout.Alignment.ALIGN_CENTER, 0f, 0f, false)
            val textPaint2 = TextPaint().also { textPaint ->
                textPaint.color = "#fff9e3a6".toColor()
                textPaint.textSize = 14.dp()
            }
            val staticLayout2 = StaticLayout(text2, textPaint2, screenWidth,
                    Layout.Alignment.ALIGN_CENTER, 0f, 0f, false)
            // The keys name the layers of the SVGA file that receive the two text layouts.
            dynamicEntity.setDynamicText(staticLayout1, "txt_viptop")
            dynamicEntity.setDynamicText(staticLayout2, "txt_vipfoot")
        } catch (e: Exception) {
            // If building the text fails, the animation still plays, only without the dynamic
            // text.
            e.printStackTrace()
        }
        val drawable = SVGADrawable(svgaVideoEntity, dynamicEntity)
        iv.setImageDrawable(drawable)
        iv.startAnimation()
        // The callback is set after startAnimation, and only onFinished acts.
        iv.callback = object : SVGACallback {
            override fun onPause() {
            }

            override fun onFinished() {
                DialogUtilKt.tryDismiss(dialog)
            }

            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }
        }
    }
}
