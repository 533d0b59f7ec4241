/*
 * Shows a full-screen preview of one emoji image and lets the user add it to their own emoji list.
 * The image comes from the "url" intent extra and loads through Glide into the ImageView. A
 * listener on the load changes how animated GIFs loop. The "more" button opens a bottom dialog.
 * Its add action sends the "id" extra to the server and appends the returned items to the shared
 * EmojiSelectDialog.diyEmojiList. Every button handler is an OnPreventRepeatedClickListener built
 * with 500.
 */
package com.zalrorel.winkchat.emoji

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.BaseActivity

class PreviewEmojiActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.a_preview_emoji

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)

        val view: ImageView = findViewById(R.id.iv)
        val url: String? = intent.getStringExtra("url")
        // With no "url" extra, or when the activity from the view is already finishing, no load
        // starts and the view stays empty.
        if (url != null && !view.activity.isFinishing) {
            val reqL = Glide.with(view.activity)
                .load(url)
                .placeholder(ColorDrawable("#f6f6f6".toColor()))

            // The listener only changes GIF looping; both callbacks return false, so Glide still
            // does its normal success and failure handling on the target.
            reqL.listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    if (resource is GifDrawable) {
                        val loopCount = -1 //自定义循环次数
                        if (loopCount == 0) {
                            view.setImageDrawable(resource.current)
                            return true
                        }
                        // In Glide's GifDrawable, -1 is LOOP_FOREVER, so the GIF repeats without
                        // end instead of using the loop count stored in the file.
                        resource.setLoopCount(loopCount)
                        resource.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                            override fun onAnimationEnd(drawable: Drawable) {
                                super.onAnimationEnd(drawable)
                                // The callback removes itself when the animation ends, so each
                                // registration reacts at most once.
                                resource.unregisterAnimationCallback(this)
                            }
                        })
                    }
                    // Returning false lets Glide put the drawable on the ImageView itself;
                    // returning true would mean the listener already did that.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false leaves the failure to Glide, so the placeholder stays and
                    // any error drawable still applies.
                    return false
                }
            })
            reqL.into(view)
        }

        val ivBack = findViewById<ImageView>(R.id.navi_back)
        ivBack.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(view: View?) {
                // A null view is only reported, and finish() still runs afterward.
                if (view == null) uploadNullPointerException()
                finish()
            }
        })

        val more = findViewById<ImageView>(R.id.right_content)
        more.setImageResource(R.mipmap.icon_more3)
        more.show = true
        more.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(view: View?) {
                if (view == null) uploadNullPointerException()
                // The lambda gets the inflated d_preview_emoji view and its dialog, and wires the
                // add and cancel buttons.
                DialogUtil.showBottomDialog3(this@PreviewEmojiActivity, R.layout.d_preview_emoji) { dialogView, dialog ->
                    dialogView.findViewById<TextView>(R.id.tvAdd)
                        .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                            override fun onPreventClick(view2: View?) {
                                if (view2 == null) uploadNullPointerException()
                                // The block is labelled so that return@build leaves only this
                                // block, and the dismiss call below still runs.
                                main build@ {
                                    val id = intent.getStringExtra("id")
                                    // A missing or empty "id" shows the invalid-emoji toast and
                                    // sends no request.
                                    if (id.isNullOrEmpty()) {
                                        showToast(getString(R.string.IM_EmojiInvalid))
                                        return@build
                                    }
                                    // The single id is sent as a one-element JSON array, for
                                    // example ["42"].
                                    val list = getIPost().addEmoticon(
                                        arrayOf(id).toJson()
                                    ).checkAndGet()
                                    showToast(R.string.IM_EmojiAddSuccess)
                                    // The success toast and the list update happen only once
                                    // checkAndGet has returned the list. Null entries in the list
                                    // are left out.
                                    EmojiSelectDialog.diyEmojiList.addAllNotNull(list)
                                }
                                // Runs after main returns, whether the id was valid or not, so the
                                // dialog closes in both cases.
                                DialogUtilKt.tryDismiss(dialog)
                            }
                        })
                    dialogView.findViewById<TextView>(R.id.tvCancel)
                        .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                            override fun onPreventClick(view2: View?) {
                                if (view2 == null) uploadNullPointerException()
                                // Cancel closes the dialog and sends no request.
                                dialog.dismiss()
                            }
                        })
                }
            }
        })
    }
}
