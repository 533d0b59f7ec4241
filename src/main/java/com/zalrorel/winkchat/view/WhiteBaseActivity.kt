/*
 * Serves as a base for screens with a white title bar. After the base setup it calls
 * StatusBarUtil.darkMode(this, true), wires an optional back button, and then calls the subclass's
 * initView. Because of that order, initView can rely on the layout and the back button already
 * being in place. It also offers title helpers and returns false from isUseDefaultTheme.
 */
package com.zalrorel.winkchat.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import com.cuechat.voice.group.R
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

abstract class WhiteBaseActivity : BaseActivity() {

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        StatusBarUtil.darkMode(this,true)

        // The safe call leaves screens without ivBack unaffected.
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()
                onSuperBackPressed()
            }
        })

        initView()
    }

    /**
     * 在初始化context之后调用的方法
     */
    protected abstract fun initView()

    protected fun getTitleId() = R.id.titleName

    /**
     * 设置标题的文字
     */
    protected fun setTitleName(title: CharSequence) {
        // The layout must contain a TextView with the titleName id, since this lookup has no null
        // check.
        findViewById<TextView>(getTitleId()).text = title
    }

    /**
     * 设置标题的文字
     */
    protected fun setTitleName(@StringRes resId: Int) {
        setTitleName(getString(resId))
    }

    override fun isUseDefaultTheme() = false
}
