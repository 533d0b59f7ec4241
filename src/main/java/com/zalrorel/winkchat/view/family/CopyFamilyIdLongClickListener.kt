/*
 * Long-press handler that copies the family's number to the clipboard as plain text, reaching the
 * clipboard service through the loader's activity, then shows a toast.
 */
package com.zalrorel.winkchat.view.family

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Family
import com.zalrorel.winkchat.utils.extend.showToast

internal class CopyFamilyIdLongClickListener(
        private val family: Family,
        private val parent: FamilyInfoLoader
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
    val cmb = parent.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cmb.setPrimaryClip(ClipData.newPlainText(null, family.no.toString()))
    R.string.Profile_IDCopied.showToast()
    // Returning true marks the long press as consumed.
    return true
    }
}
