/*
 * Shows the about screen. It sets the title and hides the tvChainName view for any non-Chinese
 * language. Tapping either text view opens the user agreement or the privacy policy in
 * HtmlActivity. Long presses on the icon switch LogUtil.IS_DEBUG, counted in the count field,
 * which lasts as long as this activity instance.
 */
package com.zalrorel.winkchat.view.settings

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.web.HtmlActivity
import kotlinx.android.synthetic.main.activity_about_me.*

@SuppressLint("SetTextI18n")
class AboutMeActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_about_me
    }

    override fun isUseDefaultTheme(): Boolean {
        return false
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, true)
        super.monCreate(savedInstanceState)
        tvTitle.text = R.string.AboutUs_Title.toText()

        //仅仅中文下展示联系封号方式
        if (LanguageManager.isChinese().not()) {
            findViewById<View>(R.id.tvChainName).visibility = View.GONE
        }

        tvUserProtocol.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // HtmlActivity gets its title and page address through its own extra keys; the two
                // links open the same page and differ only in the type value, 1 here and 2 for the
                // privacy policy.
                startActivity(Intent(this@AboutMeActivity, HtmlActivity::class.java).apply {
                    putExtra(HtmlActivity.def_title_key, R.string.AboutUs_UserTips.toText())
                    putExtra(HtmlActivity.open_url_key, "https://assets.chatapp.example/h5/home/Agreement.html?type=1")
                })
            }
        })

        tvPrivacyPolicy.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                startActivity(Intent(this@AboutMeActivity, HtmlActivity::class.java).apply {
                    putExtra(HtmlActivity.def_title_key, R.string.AboutUs_Privacy.toText())
                    putExtra(HtmlActivity.open_url_key, "https://assets.chatapp.example/h5/home/Agreement.html?type=2")
                })
            }
        })

        // Three long presses turn debug logging on, a fourth turns it off again
        ivIcon.setOnLongClickListener {
            // Trace: the first and second presses only raise count; the third sets it to 3 and
            // turns logging on; the fourth reaches 4, turns logging off and resets count to 0, so
            // the next cycle again needs three presses.
            count++
            if (count == 3) {
                Log.e(TAG, "调试日志已经打开")
                LogUtil.IS_DEBUG = true
            } else if (count > 3) {
                Log.e(TAG, "调试日志已经关闭")
                LogUtil.IS_DEBUG = false
                count = 0
            }
            // Returning true marks the long press as consumed.
            true
        }
    }
    private var count = 0
}
