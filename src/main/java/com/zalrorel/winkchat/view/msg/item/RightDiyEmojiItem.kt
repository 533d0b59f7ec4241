/*
 * Binds an outgoing custom-emoji chat message to its row: it wires touch, long-press and click
 * handlers, reflects the send status, then shows the emoji. The inherited setData call runs first
 * and supplies msg, context and the shared touch and long-click listeners used here. The emoji is
 * scaled into a square box from its attachment's original size and loaded from the local file if
 * it exists, otherwise from its URL. If no image attachment is present, or loadUrlNew yields null,
 * the message thumbnail is loaded with Glide and played as a looping GIF.
 */
package com.zalrorel.winkchat.view.msg.item

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.vectordrawable.graphics.drawable.Animatable2Compat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setTheHeight
import com.zalrorel.winkchat.utils.extend.setTheWidth
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.iwidget.DiyEmojiImageView
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum

import java.io.File

import kotlin.math.max

class RightDiyEmojiItem(
    context: Context, itemView: View,
    onItemClickListener: OnBindingItemClickListener,
    onLongClickListener: OnLongClickListener
) : P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {

    /**
     * Listeners are attached before the destroyed-activity check, so a recycled row keeps working
     * click handlers even when the status and image updates are skipped.
     */
    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)
        val ivDiyEmoji = itemView.findViewById<DiyEmojiImageView>(R.id.ivDiyEmoji)
        ivDiyEmoji.setOnTouchListener(viewStartTouchListener)
        ivDiyEmoji.setOnLongClickListener(longClickListener)
        // The click passes ivDiyEmoji rather than v, so the handler receives the emoji view even
        // when v is null; a null v is only reported.
        ivDiyEmoji.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                onItemClickListener.onClicked(ivDiyEmoji, msg)
            }
        })
        // Stops before any view or Glide work on an activity that is already destroyed; the
        // listeners above stay bound.
        if (context is Activity && context.isDestroyed) {
            return
        }
        // While sending, the spinner is shown and the fail icon hidden; otherwise the spinner is
        // hidden and stopped, and the fail icon appears only for the fail status.
        if (msg?.msgStatus === MsgStatusEnum.sending) {
            val imgMsgSendLoading = itemView.findViewById<ImageView>(R.id.img_msg_send_loading)
            val drawable = imgMsgSendLoading.background
            // The spinner is shown and started only when its background is an AnimationDrawable;
            // starting is skipped if it is already running.
            if (drawable is AnimationDrawable) {
                imgMsgSendLoading.setShow(true)
                if (!drawable.isRunning) drawable.start()
            }

            val imgMsgSendFail = itemView.findViewById<ImageView>(R.id.img_msg_send_fail)
            imgMsgSendFail.visibility = View.GONE
        } else {
            val imgMsgSendLoading = itemView.findViewById<ImageView>(R.id.img_msg_send_loading)
            val drawable = imgMsgSendLoading.background
            if (drawable is AnimationDrawable) {
                imgMsgSendLoading.setShow(false)
                if (drawable.isRunning) drawable.stop()
            }

            val imgMsgSendFail = itemView.findViewById<ImageView>(R.id.img_msg_send_fail)
            if (msg?.msgStatus === MsgStatusEnum.fail) {
                imgMsgSendFail.visibility = View.VISIBLE
                // Passing imgMsgSendFail rather than the emoji view lets the shared onClicked
                // handler tell a tap on the fail icon apart from a tap on the emoji.
                imgMsgSendFail.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) uploadNullPointerException()
                        onItemClickListener.onClicked(imgMsgSendFail, msg)
                    }
                })
            } else {
                imgMsgSendFail.visibility = View.GONE
            }
        }

        // The longer side is scaled to dp120 and the other side keeps the ratio; for example 240
        // by 120 with dp120 of 120 gives sizeTimes 2 and a 120 by 60 view.
        val attachment = msg?.imMsg?.attachment as? ImageAttachment
        if (attachment != null) {
            //1、根据原始宽高计算目标宽高，并统一加载显示
            val sizeTimes: Float =
                (max(attachment.width, attachment.height) / ivDiyEmoji.dp120).toFloat()
            ivDiyEmoji.setTheWidth((attachment.width / sizeTimes).toInt())
            ivDiyEmoji.setTheHeight((attachment.height / sizeTimes).toInt())
            // A null path skips the file check and goes straight to the URL load.
            val file: File? = if(attachment.path != null)  File(attachment.path) else null
            val loaded = if (file != null && file.exists()) {
                ivDiyEmoji.loadUrlNew(file, gifLoopCount = -1)
            } else {
                ivDiyEmoji.loadUrlNew(attachment.url, gifLoopCount = -1)
            }
            // A non-null result from loadUrlNew ends binding here; a null result falls through to
            // the thumbnail load below.
            if (loaded != null) {
                return
            }
        }

        // Fall back to the thumbnail, played as a gif that loops forever
        val thumb = msg?.thumb
        // The thumbnail load is skipped when there is no thumb or the hosting activity is
        // finishing.
        if (thumb != null && !ivDiyEmoji.getActivity().isFinishing) {
            // -1 is passed to setLoopCount below, so the GIF repeats without end; the zero branch
            // in the listener applies only if this is changed to 0.
            val gifLoopCount = -1
            Glide.with(ivDiyEmoji.getActivity())
                .load(thumb)
                .placeholder(ColorDrawable("#f6f6f6".toColor()))
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Only GIF results are adjusted; other drawables pass through untouched.
                        if (resource is GifDrawable) {
                            if (gifLoopCount == 0) {
                                // Returning true after setting the first frame stops Glide from
                                // setting the resource itself, leaving a still image.
                                ivDiyEmoji.setImageDrawable(resource.current)
                                return true
                            }
                            resource.setLoopCount(gifLoopCount)
                            // The callback removes itself when the animation ends, so it does not
                            // keep firing on that drawable.
                            resource.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                                override fun onAnimationEnd(drawable: Drawable?) {
                                    super.onAnimationEnd(drawable)
                                    resource.unregisterAnimationCallback(this)
                                }
                            })
                        }
                        // Returning false lets Glide put the resource into the view as usual.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false leaves failure handling to Glide, so the placeholder
                        // colour remains.
                        return false
                    }
                })
                .into(ivDiyEmoji)
        }
    }

}
