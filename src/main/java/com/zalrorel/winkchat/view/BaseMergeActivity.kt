/*
 * Base activity for screens drawn under the status bar. monCreate merges the status bar with the
 * chosen text shade and wires an optional ivBack button to back navigation. It then shifts each
 * view listed by getTopViewIds down by the status bar height before calling initView. The title
 * helpers write into the titleName view.
 */
package com.zalrorel.winkchat.view

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.cuechat.voice.group.R
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

abstract class BaseMergeActivity : BaseActivity() {

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        StatusBarUtil.mergeStatus(this, statusBarTextIsDark())
        // The back button is optional, and repeated taps are filtered by
        // OnPreventRepeatedClickListener with 500.
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is reported, but back navigation still happens.
                v ?: uploadNullPointerException()
                onSuperBackPressed()
            }
        })
        val top = StatusBarUtil.getStatusBarHeight()
        getTopViewIds().forEach {
            findViewById<View>(it)?.run {
                // The parent must give MarginLayoutParams, or the cast throws. The margin is
                // replaced, not added to: with a 72px status bar, topMargin becomes 72 whatever
                // the XML set.
                val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = top
            }
        }
        initView()
    }

    protected abstract fun getTopViewIds(): IntArray

    protected open fun statusBarTextIsDark(): Boolean = true

    protected abstract fun initView()

    protected fun setTitleName(@StringRes resId: Int) {
        setTitleName(getString(resId))
    }

    protected fun setTitleName(title: CharSequence) {
        // titleName must exist in the layout; a missing view throws here.
        findViewById<TextView>(getTitleId()).text = title
    }

    @IdRes
    protected fun getTitleId(): Int {
        return R.id.titleName
    }

    override fun isUseDefaultTheme(): Boolean {
        return false
    }
}
