/*
 * Sends any click to the activity's back handling, which asks before discarding unsaved edits.
 */
package com.zalrorel.winkchat.view.family

import android.view.View

class EditFamilyNameClickListener(
    private val activity: EditFamilyNameActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.monBackPressed()
    }
}
