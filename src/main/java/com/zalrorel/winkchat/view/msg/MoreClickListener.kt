/*
 * Opens a bottom list dialog with block-user and report entries when clicked, and hands item taps
 * to MoreDialogCallback.
 */
package com.zalrorel.winkchat.view.msg

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.setAlertDialog
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog

class MoreClickListener(v: View,private val time: Int,delay: Int, val fragment: P2PChatFragment): OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        // The !! throws NullPointerException if the fragment is not attached to a context.
        val dialog = BottomListDialog(fragment.context!!)
        // Item order matters because MoreDialogCallback treats position 0 as block and 1 as
        // report.
        dialog.setItemList(
            fragment.getString(R.string.Privacy_BlockUser),
            fragment.getString(R.string.Dynamic_Report)
        )
        dialog.setCallback(MoreDialogCallback(dialog,this))
        dialog.show()
        dialog.setAlertDialog()
    }

}
