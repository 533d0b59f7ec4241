/*
 * Takes the winner's avatar bitmap on the main thread and puts it into the decoded SVGA animation
 * as the dynamic image for the "img_280" key. It then sets that drawable on the result fragment's
 * svgaImage view and starts playback, so the animation shows the winner's face.
 */
package com.zalrorel.winkchat.chatRoom.plate

import android.graphics.Bitmap
import com.zalrorel.winkchat.R
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity
import io.reactivex.functions.Consumer

class AvatarConsumer(private val callback: SvgaParseCallback, private val videoItem: SVGAVideoEntity) : Consumer<Bitmap> {
    override fun accept(it: Bitmap) {
        callback.fragment.requireView().findViewById<SVGAImageView>(R.id.svgaImage).setImageDrawable(
            SVGADrawable(
                videoItem, SVGADynamicEntity().apply {
                    setDynamicImage(it, "img_280")
                }
            )
        )
        callback.fragment.requireView().findViewById<SVGAImageView>(R.id.svgaImage).startAnimation()
    }
}
