/*
 * Glide request listener that plays a loaded GIF a set number of times and then runs a completion
 * callback. If the load fails, the callback runs at once. If the result is a GifDrawable and the
 * loop count is zero, the drawable is swapped for its current frame and shown still. Any other
 * count limits looping and fires the callback when the animation ends.
 */
package com.zalrorel.winkchat.utils.extend

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class LoadGifListener(private val imageView: ImageView, private val endListener: () -> Unit, private val gifLoopCount: Int) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        this@LoadGifListener.endListener()
        // Returning false leaves Glide to run its usual error handling on the target.
        return false
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        when {
            resource is GifDrawable ->
                when (this@LoadGifListener.gifLoopCount) {
                    // A count of 0 shows one still frame instead of the animation. Returning true
                    // stops Glide from also setting the resource on the target.
                    0 -> {
                        this@LoadGifListener.imageView.setImageDrawable(resource.current)
                        this@LoadGifListener.endListener()
                        return true
                    }
                    else -> {
                        resource.setLoopCount(this@LoadGifListener.gifLoopCount)
                        resource.registerAnimationCallback(object: Animatable2Compat.AnimationCallback() {
                            override fun onAnimationEnd(drawable: Drawable?) {
                                super.onAnimationEnd(drawable)
                                // Removing the callback here means endListener runs once for this
                                // registration.
                                resource.unregisterAnimationCallback(this)
                                this@LoadGifListener.endListener.invoke()
                            }
                        })
                    }
                }
        }
        // Counted GIFs and non-GIF drawables return false, so Glide puts them into the target as
        // usual. For non-GIF drawables, endListener is never called.
        return false
    }

}
