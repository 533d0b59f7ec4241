/*
 * Shows an app-update prompt built from a version name, change text and a close flag passed as
 * arguments, then hands a progress bar to a caller-supplied callback when the user taps update.
 * Callers create it with createInstance, register the callback with startUpdateCallback before it
 * shows, and call endDownload when the download stops to bring the prompt back. The callback lives
 * only in a field, so a recreated dialog lacks it and dismisses itself.
 */
package com.zalrorel.winkchat.view.dialog

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseDialogFragment
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.android.synthetic.main.dialog_update_new.*

class UpdateDialog : BaseDialogFragment() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_update_new
    }

    override fun initView(rootView: View) {
        // rootView.activity supplies both the Glide context and the finishing check below.
        val context = rootView.activity
        // If the host activity is already finishing, or the dialog was made again (after a
        // rotation) without its update callback, dismiss and skip all setup. The dismiss can
        // throw at this point, so it is caught.
        if (context.isFinishing || callback == null) {
            try {
                dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        // Any exception during setup is reported through upload instead of propagating out of
        // initView.
        try {
            //顶部背景
            Glide.with(context)
                .load(R.mipmap.update_top_bg)
                .apply(
                    RequestOptions.bitmapTransform(
                        RoundedCornersTransformation(
                            8.dp().toInt(),
                            0,
                            RoundedCornersTransformation.CornerType.TOP
                        )
                    )
                )
                .into(top_bg)
            //版本号
            versionName.text = arguments!!.getString("versionName")
            //更新内容
            content.movementMethod = ScrollingMovementMethod.getInstance()
            // The scrolling movement method set just before lets long change notes be scrolled
            // inside the text view.
            content.text = arguments!!.getString("content")
            //是否显示关闭
            close.visibility =
                if (arguments!!.getBoolean("showClose")) View.VISIBLE else View.GONE
            //关闭弹窗
            close.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    dismiss()
                }
            })
            //更新
            update.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    // Switches to the progress state: close and the prompt hide and the progress
                    // area shows; endDownload reverses this.
                    close.visibility = View.GONE
                    alertUpdate.visibility = View.GONE
                    updateing.visibility = View.VISIBLE

                    // The registered callback drives this progress bar.
                    callback?.invoke(updateProgressBar)
                }
            })
        } catch (e: Exception) {
            e.upload()
        }
    }

    // Held only in this field, not in arguments, so it must be set through startUpdateCallback
    // before the dialog shows.
    private var callback: ((ProgressBar) -> Unit)? = null

    // Must be called before the dialog shows, because initView dismisses the dialog while this is
    // still null.
    fun startUpdateCallback(callback: (ProgressBar) -> Unit) {
        this.callback = callback
    }

    fun endDownload() {
        // Returns early when isAlive reports false; the views are reached with safe calls since
        // they can be null once the view is gone.
        if (!isAlive()) return
        alertUpdate?.visibility = View.VISIBLE
        updateing?.visibility = View.GONE
        // Close comes back only if showClose was true, as in initView, so a dialog created without
        // close stays without it.
        close?.visibility = if (arguments!!.getBoolean("showClose")) View.VISIBLE else View.GONE
    }

    companion object {
        @JvmStatic
        fun createInstance(
            versionName: String,
            content: String,
            showClose: Boolean
        ): UpdateDialog {
            // Everything but the callback goes into arguments, so these values survive recreation
            // while the callback does not.
            val dialog = UpdateDialog()
            dialog.arguments = Bundle().apply {
                putString("versionName", versionName)
                putString("content", content)
                putBoolean("showClose", showClose)
            }
            return dialog
        }
    }
}
