/*
 * Shortcut that builds a keyboard listener tied to this activity's finish.
 */
package com.zalrorel.winkchat.utils

import com.zalrorel.winkchat.view.BaseActivity

fun BaseActivity.addOnKeyBoardShowListener(listener: (Boolean, Int) -> Unit): OnKeyBoardShowListener {
    return OnKeyBoardShowListener(this, listener)
}
