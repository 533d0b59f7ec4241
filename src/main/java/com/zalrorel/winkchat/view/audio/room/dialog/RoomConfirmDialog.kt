/*
 * Shows a confirmation dialog with a title, optional content text and two buttons, whose texts
 * default to string resources. Callers construct it, optionally call the style setters, then show
 * it. onCreate reads those fields once to build the views, so setters called after the first show
 * do not change the dialog on screen. A click on either button dismisses the dialog, then forwards
 * to the ButtonClickCallback if one is set.
 */
package com.zalrorel.winkchat.view.audio.room.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.ExceptionUtil
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.toText

class RoomConfirmDialog(
    context: Context,
    val title: String = R.string.Live_ExitRoom.toText(),
    val content: String =   R.string.Live_ExitContent.toText(),
    private val leftText: String = R.string.Live_ExitYes.toText(),
    private val rightText: String = R.string.Common_Cancel.toText(),
    val cancelable: Boolean = false
) : Dialog(context, R.style.normalCustomDialog), View.OnClickListener {
    /**
     * When this is null, a button click only dismisses the dialog.
     */
    private var callback: ButtonClickCallback? = null
    private var hideLeft = false

    /**
     * The two text colors are applied together, gated on leftTvColor. setButtonTextColor is their
     * only writer and always sets both, so rightTvColor is non-null whenever leftTvColor is.
     */
    private var leftTvColor: Int? = null
    private var rightTvColor: Int? = null

    /**
     * Same pairing as the text colors: setButtonBg is the only writer, and onCreate applies both
     * backgrounds only when leftBtbg is set.
     */
    private var leftBtbg: Int? = null
    private var rightBtBg: Int? = null

    /**
     * Height of both buttons, passed through dp() in onCreate. titleSize is applied in dip units.
     */
    private var buttonHeight = 38
    private var titleSize = 14
    private var titleGravity = Gravity.LEFT

    override fun onCreate(savedInstanceState: Bundle?) = ExceptionUtil.tryExceptionStackTrace {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_room_confirm)
        // Both window dimensions are set to WRAP_CONTENT, and the attributes object is assigned
        // back to the window so the change takes effect.
        window?.let {
            val lp = it.attributes
            lp?.run {
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                it.attributes = this
            }
        }
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvTitle).gravity = titleGravity
        findViewById<TextView>(R.id.tvTitle).setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize.toFloat())
        findViewById<TextView>(R.id.tvContent).text = content
        // Empty content makes tvContent GONE, so it takes no space in the layout.
        findViewById<TextView>(R.id.tvContent).visibility =
            if (content.isNotEmpty()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.left_bt).text = leftText
        findViewById<TextView>(R.id.right_bt).text = rightText
        findViewById<View>(com.cuechat.voice.group.R.id.left_bt).setOnClickListener(this)
        findViewById<View>(com.cuechat.voice.group.R.id.right_bt).setOnClickListener(this)

        leftBtbg?.let {
            val leftButton = findViewById<TextView>(com.cuechat.voice.group.R.id.left_bt)
            val rightBt = findViewById<TextView>(com.cuechat.voice.group.R.id.right_bt)

            leftButton.setBackgroundResource(it)
            rightBt.setBackgroundResource(rightBtBg!!)
        }

        leftTvColor?.let {
            val leftButton = findViewById<TextView>(com.cuechat.voice.group.R.id.left_bt)
            val rightBt = findViewById<TextView>(com.cuechat.voice.group.R.id.right_bt)

            leftButton.setTextColor(it)
            rightBt.setTextColor(rightTvColor!!)
        }

        // Both buttons get the same height. The casts require each button's parent to be a
        // ConstraintLayout, or a ClassCastException is thrown.
        val layoutParams = findViewById<View>(com.cuechat.voice.group.R.id.left_bt).layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = buttonHeight.dp().toInt()
        findViewById<View>(com.cuechat.voice.group.R.id.left_bt).layoutParams = layoutParams

        val layoutParams1 = findViewById<View>(com.cuechat.voice.group.R.id.right_bt).layoutParams as ConstraintLayout.LayoutParams
        layoutParams1.height = buttonHeight.dp().toInt()
        findViewById<View>(com.cuechat.voice.group.R.id.right_bt).layoutParams = layoutParams1

        // With the default false, the back key does not cancel the dialog, so it closes through a
        // button click or dismiss().
        setCancelable(cancelable)

        // The hidden left button still had its text, colors, height and listener set above. Only
        // its visibility changes here.
        if (hideLeft) {
            findViewById<View>(com.cuechat.voice.group.R.id.left_bt).visibility = View.GONE
        }
    }

    fun hideleftBt() {
        hideLeft = true
    }

    fun setButtonBg(leftBg: Int, rightBg: Int) {
        this.leftBtbg = leftBg
        this.rightBtBg = rightBg
    }

    fun setButtonTextColor(leftColor: Int, rightColor: Int) {
        this.leftTvColor = leftColor
        this.rightTvColor = rightColor
    }

    fun setTitleSize(size: Int) {
        titleSize = size
    }

    fun setTitleGravity(Gravity: Int) {
        titleGravity = Gravity
    }

    fun setButtonHeight(length: Int) {
        buttonHeight = length
    }

    fun setCallback(callback: ButtonClickCallback?) {
        this.callback = callback
    }

    /**
     * Changes the text only while the dialog is showing. Otherwise the call does nothing, and
     * onCreate still uses the content given at construction.
     */
    fun setContent(content: CharSequence) {
        if (isShowing) {
            findViewById<TextView>(R.id.tvContent).text = content
        }
    }
    override fun onClick(v: View) {
        // Dismissing first means the dialog closes even when no callback is set, and each callback
        // runs after dismiss() has been called.
        dismiss()
        callback ?: return
        when (v.id) {
            com.cuechat.voice.group.R.id.left_bt -> {
                callback!!.onLeftButtonClick()
            }
            com.cuechat.voice.group.R.id.right_bt -> {
                callback!!.onRightButtonClick()
            }
            else -> {
            }
        }
    }

    /**
     * 弹窗回调
     */
    interface ButtonClickCallback {
        fun onRightButtonClick()
        fun onLeftButtonClick()
    }
}
