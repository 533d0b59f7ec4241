/*
 * Click handler that opens FamilyNotifyActivity with the family. When that screen returns, it
 * shows the returned announcement in tvNotice and stores it on the family's anno object.
 */
package com.zalrorel.winkchat.view.family

import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Family
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class NoticeClickListener(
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
    parent.activity.apply {
        jumpForResult2(Intent(this, FamilyNotifyActivity::class.java).apply {
            putExtra("family", family as Parcelable)
        }, true) { d ->
            val anno = d?.getStringExtra("anno")
            // The value is written only when family.anno already exists. The TextView below is
            // updated either way, getting null when the result has no anno extra.
            family.anno?.apply { this.anno = anno }
            findViewById<TextView>(R.id.tvNotice).text = anno
        }
    }
    }
}
