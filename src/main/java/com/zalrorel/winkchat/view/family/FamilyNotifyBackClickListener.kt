/*
 * Routes a click to FamilyNotifyActivity's back handling, so it shows the same unsaved-changes
 * prompt.
 */
package com.zalrorel.winkchat.view.family

import android.view.View

/**
 * 公告页面的返回键处理
 */
class FamilyNotifyBackClickListener(val activity: FamilyNotifyActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.monBackPressed()
    }
}
