/*
 * Debug activity on activity_debug whose initView closes it immediately.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.R

class DebugActivity : WhiteBaseActivity() {
    override fun initView() {
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_debug
    }
}
