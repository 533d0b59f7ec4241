/*
 * Adapts an OnKeyBoardShowListener to a two-method callback by splitting its show flag into
 * keyBoardShow and keyBoardHide calls. destroy must be called to release that listener.
 */
package com.zalrorel.winkchat.event

import android.app.Activity
import com.zalrorel.winkchat.utils.OnKeyBoardShowListener
import com.zalrorel.winkchat.view.BaseActivity

/**
 * Tells when the soft keyboard of the activity opens or closes, with the height change.
 */
class SoftKeyBoardListener(activity: Activity, listener: OnSoftKeyBoardChangeListener) {

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)

        fun keyBoardHide(height: Int)
    }

    private val keyBoardShowListener: OnKeyBoardShowListener = { isShow: Boolean, height: Int ->
        if (isShow) listener.keyBoardShow(height) else listener.keyBoardHide(height)
    }.let {
        // A BaseActivity is passed as a whole; any other activity passes its window's decor view.
        if (activity is BaseActivity) OnKeyBoardShowListener(activity, it)
        else OnKeyBoardShowListener(activity.window.decorView, it)
    }

    fun destroy() {
        keyBoardShowListener.destroy()
    }
}
