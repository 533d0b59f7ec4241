/*
 * Click handler that opens the package screen and then closes the activity's back dialog. Repeated
 * clicks are filtered by the interval.
 */
package com.zalrorel.winkchat.view

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.MyPackageActivity

class ComeBackGiftMyPackageListener(view: View, time: Int, interval: Int, val mainHomeActivity: MainHomeActivity) :
    OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // The package screen is started first. The dialog is closed afterwards, through a post
        // with a 200 delay, so the dialog does not close before the new screen is launched.
        mainHomeActivity.startActivity(Intent(mainHomeActivity, MyPackageActivity::class.java))
        mainHomeActivity.post(200) {
            mainHomeActivity.backDialog?.dismiss()
        }
    }
}
