/*
 * Click handler that dismisses the fragment's current dialog, if it has one, and then calls
 * startBlackAccount on the same fragment.
 */
package com.zalrorel.winkchat.view.msg

import android.view.View
import com.zalrorel.winkchat.utils.DialogUtilKt

class BlackAskAlertClickListener(
    private val fragment: P2PChatFragment
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        fragment.dialog?.let { DialogUtilKt.tryDismiss(it) }
        fragment.startBlackAccount()
    }
}
