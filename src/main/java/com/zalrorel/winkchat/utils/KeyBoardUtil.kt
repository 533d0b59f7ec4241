package com.zalrorel.winkchat.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.view.inputmethod.InputMethodManager

/**
 * Soft keyboard and clipboard helpers.
 */
object KeyBoardUtil {

    private fun inputMethodManager(context: Context) =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    @JvmStatic
    fun HideKeyboard(v: View?) {
        v ?: return
        inputMethodManager(v.context).hideSoftInputFromWindow(v.windowToken, 0)
    }

    @JvmStatic
    fun ShowKeyboard(v: View?) {
        v ?: return
        v.requestFocus()
        inputMethodManager(v.context).showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun showKeyboard(v: View?) = ShowKeyboard(v)

    /**
     * Focuses the edit text and opens the keyboard for it.
     */
    @JvmStatic
    fun openKeybord(editText: EditText?, context: Context) {
        editText ?: return
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        inputMethodManager(context).showSoftInput(editText, InputMethodManager.SHOW_FORCED)
    }

    /**
     * Focuses the edit text and lets the activity's window show the keyboard.
     */
    @JvmStatic
    fun showSoftInputFromWindow(activity: Activity, editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        inputMethodManager(activity).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * True when the focused view is an edit text and the touch falls outside it, so the keyboard
     * should close.
     */
    @JvmStatic
    fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        if (v is EditText) {
            val location = IntArray(2)
            v.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val right = left + v.width
            val bottom = top + v.height
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        return false
    }

    /**
     * Puts the text on the clipboard.
     */
    @JvmStatic
    fun copy(context: Context, text: String?) {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text ?: ""))
    }
}
