/*
 * Copies the profile's number to the clipboard as plain text and shows a confirmation toast;
 * invoke lets the same action serve as a function value.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.MeInfo
import com.zalrorel.winkchat.utils.extend.showToast

class CopyIdAction(private val fragment: MeFragment, private val info: MeInfo) : () -> Unit {
    override fun invoke() {
        copyIdToClipboard()
    }

    fun copyIdToClipboard() {
        // The fragment must be attached, since the clipboard service is looked up through its
        // activity.
        val clipboard =
            fragment.activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText(null, info.no)
        clipboard.setPrimaryClip(clipData)
        showToast(R.string.Profile_IDCopied)
    }
}
