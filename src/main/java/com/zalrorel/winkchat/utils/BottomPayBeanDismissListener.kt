/*
 * Cancels the given coroutine scope when the dialog is dismissed, stopping any work still running
 * in it.
 */
package com.zalrorel.winkchat.utils

import android.content.DialogInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class BottomPayBeanDismissListener(private val scope: CoroutineScope) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        scope.cancel() //关闭之后记得取消CoroutineScope....
    }
}
