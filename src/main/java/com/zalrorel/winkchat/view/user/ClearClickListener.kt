/*
 * Empties the `et` field of the given UserInfoEditTextActivity when its clear icon is clicked,
 * with the repeated-click filtering handled by the parent class using the passed delay.
 */
package com.zalrorel.winkchat.view.user

import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import kotlinx.android.synthetic.main.activity_edit_text.*

// Clears the input field, ignoring repeated clicks.
class ClearClickListener(
    private val view: View,
    private val time: Int,
    delay: Int,
    private val activity: UserInfoEditTextActivity
) : OnPreventRepeatedClickListener(delay) {

    override fun onPreventClick(v: View?) {
        // A null view is reported through uploadNullPointerException, and the field is still
        // cleared afterwards.
        if (v == null) {
            uploadNullPointerException()
        }
        activity.et.setText("")
    }
}
