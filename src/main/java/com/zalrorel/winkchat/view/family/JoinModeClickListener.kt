/*
 * Click handler for the join approval setting. Unless the loader's status is 1, it hides the
 * approval count view and opens ApprovalA with the current join_mode, then copies the returned
 * mode back into the family.
 */
package com.zalrorel.winkchat.view.family

import android.content.Intent
import android.view.View

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Family
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.hide
import com.zalrorel.winkchat.view.iwidget.PreviewTextView

/**
 * 修改族群审批设置
 */
class JoinModeClickListener(
        private val v: View,
        private val time: Int,
        interval: Int,
        private val family: Family,
        private val parent: FamilyInfoLoader
) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
    if (v == null) {
        uploadNullPointerException()
    }
    // Status 1 blocks the change with a toast and opens nothing.
    if (parent.status.element == 1) {
        R.string.tsts_jzbfjbkjxccz.showToast()
    } else {
        parent.activity.findViewById<PreviewTextView>(R.id.tvApprovalNumber).hide()
        parent.activity.apply {
            jumpForResult2(Intent(this, ApprovalA::class.java)
                .apply { putExtra("join_mode", family.join_mode) }, true) { data ->
                    family.join_mode = data?.getIntExtra("join_mode", family.join_mode)
                            ?: family.join_mode
                }
        }
    }
    }
}
