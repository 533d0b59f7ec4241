/*
 * Builds and shows a confirmation dialog with an optional title, a content text, a left and a
 * right button, and an optional "no alert" toggle. The companion factories create an instance,
 * copy the display options and callbacks into its fields, and put only the title and content into
 * the arguments bundle. When the view is created, initView reads the arguments and fields back to
 * fill the layout and attach click handlers. The fields must therefore be set before the dialog is
 * shown. Callbacks are read at click time, so a callback reassigned later still takes effect.
 */
package com.zalrorel.winkchat.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.hide
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseDialogFragment

class ConfirmDialog : BaseDialogFragment() {

    companion object {

        /**
         * 普通弹框
         */
        fun showNormalDialog(
            manager: FragmentManager, content: CharSequence, title: CharSequence? = null,
            rightListener: (BaseDialogFragment) -> Unit = {
                it.dismiss()
            }
        ): ConfirmDialog {
            // Leaves left-button text, gravity and the toggle at createInstance defaults, and
            // passes the title through, which may be null; a null or empty title hides the title
            // view.
            val dialog = createInstance(title, content, rightListener = rightListener)
            dialog.show(manager)
            return dialog
        }




        /**
         * 提示弹框
         */

        fun showTipDialog(
            manager: FragmentManager, content: CharSequence,
            rightListener: (BaseDialogFragment) -> Unit = {
                it.dismiss()
            }
        ): ConfirmDialog {
            // Same as showNormalDialog, but the title is always the shared "tip" string.
            val dialog = createInstance(R.string.Common_Tip.toText(), content, rightListener = rightListener)
            dialog.show(manager)
            return dialog
        }

        /**
         * Only builds the dialog and does not show it, so the caller must show it after this
         * returns. With the defaults, both buttons dismiss the dialog, the left button is visible
         * and the toggle is hidden.
         */
        fun createInstance(
            title: CharSequence?, content: CharSequence,
            leftBt: CharSequence = R.string.Common_Cancel.toText(),
            rightBt: CharSequence = R.string.Common_Sure.toText(),
            hideLeft:Boolean = false,
            showNoAlert:Boolean = false,
            noAlertDefSelected:Boolean = false,
            noAlertSelectChangeListener: (Boolean)->Unit = {},
            contentGravity: Int = Gravity.CENTER_HORIZONTAL,
            leftListener: (BaseDialogFragment) -> Unit = {
                it.dismiss()
            }, rightListener: (BaseDialogFragment) -> Unit = {
                it.dismiss()
            }
        ): ConfirmDialog {
            val confirmDialog = ConfirmDialog()
            confirmDialog.leftListener = leftListener
            confirmDialog.rightListener = rightListener
            confirmDialog.hideLeft = hideLeft
            confirmDialog.leftBt = leftBt
            confirmDialog.rightBt = rightBt
            confirmDialog.showNoAlert = showNoAlert
            confirmDialog.noAlertDefSelected = noAlertDefSelected
            confirmDialog.noAlertSelectChangeListener = noAlertSelectChangeListener
            confirmDialog.gravity = contentGravity
            val bundle = Bundle()
            bundle.putCharSequence("title", title)
            bundle.putCharSequence("content", content)
            confirmDialog.arguments = bundle
            return confirmDialog
        }

    }

    // Closes the coin alert of a cancelled plate game (CloseCoinAlertObserver).
    fun closeAlternCoin() = dismiss()

    /**
     * Each button callback receives this dialog and runs instead of the default dismiss, so a
     * custom callback must call dismiss itself if the dialog should close.
     */
    var leftListener: (BaseDialogFragment) -> Unit = {
        it.dismiss()
    }
    var rightListener: (BaseDialogFragment) -> Unit = {
        it.dismiss()
    }
    var noAlertSelectChangeListener:(Boolean)->Unit = {

    }

    private var showNoAlert = false
    private var noAlertDefSelected = false
    private var leftBt: CharSequence = R.string.Common_Cancel.toText()
    private var rightBt: CharSequence = R.string.Common_Sure.toText()
    private var hideLeft = false
    private var gravity = Gravity.CENTER_HORIZONTAL

    override fun getLayoutId() = R.layout.dialog_normal_confirm

    override fun initView(rootView: View) {
        // Title falls back to an empty string when absent, and the emptiness check below treats
        // both null and empty as "no title".
        val title = requireArguments().getCharSequence("title", "")
        val content = requireArguments().getCharSequence("content")
        val root = requireView().findViewById<ConstraintLayout>(R.id.root)
        // Caps the card width at three quarters of the screen, for example 1080 px gives a maximum
        // width of 810 px.
        root.maxWidth = (ScreenUtil.getScreenWidth(requireContext()) * 0.75).toInt()

        if (title.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.titleTv).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.titleTv).text = title
        }
        requireView().findViewById<TextView>(R.id.contentTv).text = content
        requireView().findViewById<TextView>(R.id.contentTv).gravity = gravity
        requireView().findViewById<TextView>(R.id.cancelTv).text = leftBt
        requireView().findViewById<TextView>(R.id.okTv).text = rightBt

        requireView().findViewById<TextView>(R.id.cancelTv)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    // A null view is only reported; execution continues, because the callback
                    // needs only the dialog and not the clicked view.
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    leftListener(this@ConfirmDialog)
                }
            })
        requireView().findViewById<TextView>(R.id.okTv)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    rightListener(this@ConfirmDialog)
                }
            })

        // Hiding happens after the handler is attached; a view set to GONE receives no clicks, so
        // leftListener is then unreachable.
        if(hideLeft){
            requireView().findViewById<TextView>(R.id.cancelTv).visibility = View.GONE
        }
        if(showNoAlert){
            requireView().findViewById<TextView>(R.id.noAlert).show()
            requireView().findViewById<TextView>(R.id.noAlert).isSelected = noAlertDefSelected
            requireView().findViewById<TextView>(R.id.noAlert).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    // If the clicked view is null, the error is reported and the toggle is looked
                    // up again, so selection still flips.
                    val noAlertView = v ?: run {
                        uploadNullPointerException()
                        requireView().findViewById<TextView>(R.id.noAlert)
                    }
                    // Flips the selected state first and then reports the new value. For example,
                    // with noAlertDefSelected true, the first click reports false and the second
                    // reports true.
                    noAlertView.isSelected = !noAlertView.isSelected
                    noAlertSelectChangeListener(noAlertView.isSelected)
                }
            })
        }else{
            requireView().findViewById<TextView>(R.id.noAlert).hide()
        }
    }
}
