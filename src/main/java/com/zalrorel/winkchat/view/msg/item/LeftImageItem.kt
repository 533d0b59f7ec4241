/*
 * Binds an image message into a left-side row. It gives the image view the holder's touch and
 * long-press handlers and sends clicks to the item listener. It loads the thumbnail through Glide,
 * caching every variant on disk, showing an error image on failure and skipping animation. When
 * the drawable arrives, a listener switches the view to FIT_XY and resizes its layout params to
 * the scaled image size before Glide draws the result.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg

class LeftImageItem(context: Context, itemView: View, onItemClickListener: OnBindingItemClickListener, onLongClickListener: OnLongClickListener) : P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {
    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)

        itemView.findViewById<ImageView>(R.id.left_image).setOnTouchListener(viewStartTouchListener)
        itemView.findViewById<ImageView>(R.id.left_image).setOnLongClickListener(longClickListener)

        itemView.findViewById<ImageView>(R.id.left_image).setOnClickListener {
            onItemClickListener?.onClicked(itemView.findViewById(R.id.left_image), msg)
        }
        Glide.with(context)
                .load(msg?.thumb)//传入URL地址
                .apply(RequestOptions()
                        .error(R.mipmap.icon_img)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate())
                .listener(object : RequestListener<Drawable> {
                    // Returning false leaves failure handling to Glide, so the error drawable set
                    // in the options is still shown.
                    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        return false
                    }

                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        // The view is resized to the image's exact scaled size, so FIT_XY
                        // stretches the drawable to fill it without changing its proportions.
                        if (itemView.findViewById<ImageView>(R.id.left_image).scaleType != ImageView.ScaleType.FIT_XY) {
                            itemView.findViewById<ImageView>(R.id.left_image).scaleType = ImageView.ScaleType.FIT_XY
                        }
                        // Fit the longer side to 500px, keeping the aspect ratio
                        val lp = itemView.findViewById<ImageView>(R.id.left_image).layoutParams
                        // Example: a 1000x2000 portrait gives a ratio of 0.25, so the view is
                        // 250x500. A 1600x900 landscape takes the else branch with a ratio of
                        // 0.3125, giving 500x281 after rounding. A square image also takes the
                        // else branch and becomes 500x500.
                        if (resource.intrinsicHeight > resource.intrinsicWidth) {
                            val ratio = 500F / resource.intrinsicHeight.toFloat()
                            lp.width = Math.round(resource.intrinsicWidth * ratio)
                            lp.height = 500
                        } else {
                            lp.width = 500
                            val ratio = 500F / resource.intrinsicWidth.toFloat()
                            lp.height = Math.round(resource.intrinsicHeight * ratio)
                        }
                        // The params are assigned back because setLayoutParams requests a new
                        // layout, which changing the fields alone does not do.
                        itemView.findViewById<ImageView>(R.id.left_image).layoutParams = lp
                        // Returning false lets Glide go on to place the drawable into the target.
                        return false
                    }
                })
                .into(itemView.findViewById(R.id.left_image))
    }
}
