/*
 * Binds an outgoing image message row. setData calls the base binding first, then sets touch,
 * long-press and click handlers on the image. It loads the message thumbnail with Glide and, once
 * the drawable arrives, resizes the view to fit a 500-pixel box with the image's aspect ratio.
 * Finally it shows the sending spinner or the failure icon from the message status. Clicks on the
 * image and on the failure icon both go to the same onItemClickListener, which receives the
 * clicked view and the current msg.
 */
package com.zalrorel.winkchat.view.msg.item

import android.app.Activity
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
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
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum

class RightImageItem(
    context: Context, itemView: View,
    onItemClickListener: OnBindingItemClickListener,
    onLongClickListener: OnLongClickListener
) : P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {

    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)
        itemView.findViewById<ImageView>(R.id.right_image).setOnTouchListener(viewStartTouchListener)
        itemView.findViewById<ImageView>(R.id.right_image).setOnLongClickListener(longClickListener)
        // The repeat-click guard is set to 500 ms, so fast taps on the image produce a single
        // onClicked call.
        itemView.findViewById<ImageView>(R.id.right_image).setOnClickListener(object:
            OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported; the click is still forwarded.
                if (v == null) {
                    uploadNullPointerException()
                }
                onItemClickListener?.onClicked(itemView.findViewById<ImageView>(R.id.right_image), msg)
            }
        })
        // Returning here skips the Glide load, because Glide refuses to start a load for a
        // destroyed Activity. It also skips the send-status update below, so the spinner and
        // failure icon keep whatever state they last had.
        if (context != null && context is Activity && context.isDestroyed) return

        // If the load fails, icon_img is shown. DiskCacheStrategy.ALL caches both the source data
        // and the decoded result. dontAnimate removes the fade-in, so the resize below is not
        // mixed with a transition.
        Glide.with(context).load(msg?.thumb)
            .apply(
                RequestOptions().error(R.mipmap.icon_img)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
            )
            .listener(object : RequestListener<Drawable> {
                // Returning false lets Glide place the error drawable itself.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    //加载失败
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Both view and drawable come back non-null from this code path, and the `!!`
                    // calls throw if either is missing.
                    val params: ViewGroup.LayoutParams? =  itemView.findViewById<ImageView>(R.id.right_image).getLayoutParams()
                    // FIT_XY stretches the drawable to the computed box. The box keeps the image's
                    // aspect ratio, so the image is not distorted.
                    if (itemView.findViewById<ImageView>(R.id.right_image).getScaleType() !== ImageView.ScaleType.FIT_XY) itemView.findViewById<ImageView>(
                        R.id.right_image
                    ).setScaleType(ImageView.ScaleType.FIT_XY)
                    // For a portrait image, the height is pinned to 500 and the width is scaled.
                    // For example, 600 wide by 1000 tall gives a scale of 0.5 and a box of 300 by
                    // 500. A square image goes to the else branch and gets 500 by 500.
                    if(resource!!.intrinsicHeight > resource!!.intrinsicWidth){
                        val scaleSide = 500.0f / resource!!.intrinsicHeight
                        params!!.width = Math.round(resource!!.intrinsicWidth * scaleSide)
                        params!!.height = 500
                    } else {
                        // For a landscape image, the width is pinned to 500. For example, 800 by
                        // 400 gives a scale of 0.625 and a height of 250.
                        params!!.width = 500
                        val scaleSide = 500.0f / resource!!.intrinsicWidth
                        params!!.height = Math.round(resource!!.intrinsicHeight * scaleSide)
                    }
                    itemView.findViewById<ImageView>(R.id.right_image).setLayoutParams(params)
                    // Returning false lets Glide set the drawable into the ImageView as usual.
                    return false
                }
            })
            .into(itemView.findViewById<ImageView>(R.id.right_image))
        // The spinner is shown only if its background really is an AnimationDrawable; otherwise
        // the cast yields null and the view's visibility is left as it was.
        if (msg?.msgStatus == MsgStatusEnum.sending) {
            (itemView.findViewById<ImageView>(R.id.img_msg_send_loading).background as? AnimationDrawable)?.apply {
                itemView.findViewById<ImageView>(R.id.img_msg_send_loading).setShow(true)
                // The isRunning checks avoid restarting the animation when the same row is bound
                // again.
                if (!isRunning) {
                    start()
                }
            }
            itemView.findViewById<ImageView>(R.id.img_msg_send_fail).visibility = View.GONE
        } else {
            (itemView.findViewById<ImageView>(R.id.img_msg_send_loading).background as? AnimationDrawable)?.apply {
                itemView.findViewById<ImageView>(R.id.img_msg_send_loading).setShow(false)
                if (isRunning) {
                    stop()
                }
            }
            // Only a failed message shows the retry icon. Its click passes the icon view itself,
            // so the listener can tell it apart from a tap on the image.
            if (msg?.msgStatus == MsgStatusEnum.fail) {
                itemView.findViewById<ImageView>(R.id.img_msg_send_fail).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.img_msg_send_fail).setOnClickListener(object: OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        onItemClickListener?.onClicked(itemView.findViewById<ImageView>(R.id.img_msg_send_fail), msg)
                    }
                })
            } else {
                // Any other non-sending status hides the failure icon.
                itemView.findViewById<ImageView>(R.id.img_msg_send_fail).visibility = View.GONE
            }
        } // 显示隐藏发送状态和进度状态
    }

}
