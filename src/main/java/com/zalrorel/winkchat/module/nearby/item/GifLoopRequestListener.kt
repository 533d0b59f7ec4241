/*
 * Glide listener that limits how many times a loaded GIF plays in an ImageView. Non-GIF drawables
 * and GIFs with a nonzero count are left for Glide to display. A count of zero instead shows a
 * single still frame.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class GifLoopRequestListener(private val view: ImageView, private val gifLoopCount: Int) : RequestListener<Drawable> {

    override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>,
                                 dataSource: DataSource, isFirstResource: Boolean): Boolean {
        if (resource is GifDrawable) {
            // Returning true tells Glide the result is already handled, so Glide does not also set
            // the animated drawable on the target.
            if (gifLoopCount == 0) {
                view.setImageDrawable(resource.current)
                return true
            }
            resource.setLoopCount(gifLoopCount)   //执行次数
            //动画执行完成时移除回调
            resource.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                override fun onAnimationEnd(animatedDrawable: Drawable?) {
                    super.onAnimationEnd(animatedDrawable)
                    resource.unregisterAnimationCallback(this)
                }
            })
        }

        // Returning false lets Glide put the resource on its target as usual.
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>,
                              isFirstResource: Boolean): Boolean {
        return false
    }


}
