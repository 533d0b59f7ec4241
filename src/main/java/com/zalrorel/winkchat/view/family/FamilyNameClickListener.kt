/*
 * Opens the family-name editor on a click and applies the name it returns. EditFamilyNameActivity
 * gets the current name under "name", and the result's "name" is written both into family and into
 * tvFamilyName on parent's activity, so the model and the screen agree. interval goes to the base
 * listener.
 */
package com.zalrorel.winkchat.view.family

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Family
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class FamilyNameClickListener(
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
        jumpForResult2(Intent(this, EditFamilyNameActivity::class.java).apply {
            this.putExtra("name", family.name)
        }, true) { data ->
            val name = data?.getStringExtra("name")
            // With no result data or no "name" extra, both family.name and the label become null.
            family.name = name
            findViewById<TextView>(R.id.tvFamilyName).text = name
        }
    }
    }
}
