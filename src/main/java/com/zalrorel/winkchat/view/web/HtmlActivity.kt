/*
 * Shows an HtmlFragment that loads a URL passed in by intent, and wraps it with a title bar, a
 * back button and an optional right-hand menu. Callers build the launch intent with Builder, which
 * rejects an empty URL and stores the title, falling back to an empty string. On creation the
 * activity reads those extras back and rejects a missing title or an empty URL. It then hands the
 * URL, an optional user id and two callbacks to the fragment; through these callbacks the page can
 * change the title and set up the menu. Back presses from both the system key and the back view
 * reach the fragment first.
 */
package com.zalrorel.winkchat.view.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.web.bean.RightMenu

class HtmlActivity : BaseActivity(), View.OnClickListener {
    private var title: TextView? = null

    private var menuIcon: ImageView? = null

    private var menuTv: TextView? = null

    private var back: View? = null

    private var htmlFragment: HtmlFragment? = null

    class Builder(private val url: String) {
        private var title: String? = null

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        /**
         * Rejects an empty URL early. An intent built here therefore carries a non-empty URL and a
         * non-null title.
         */
        fun build(context: Context): Intent {
            if (TextUtils.isEmpty(url)) {
                throw IllegalArgumentException("url is empty")
            }
            val intent = Intent(context, HtmlActivity::class.java)
            intent.putExtra(def_title_key, this.title ?: "")
            intent.putExtra(open_url_key, url)
            return intent
        }
    }

    override fun isUseDefaultTheme(): Boolean {
        return false
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, true)
        super.monCreate(savedInstanceState)
        LanguageManager.initWebViewActivity(this)
        initView()
    }

    private fun initView() {
        title = findViewById(androidx.work.R.id.title)
        menuIcon = findViewById(R.id.right_menu_icon)
        menuTv = findViewById(R.id.right_menu_tv)
        back = findViewById(com.cuechat.voice.group.R.id.ivBack)
        back?.setOnClickListener(this)
        // A missing title extra is an error, but an empty one is allowed. Builder passes an empty
        // string when setTitle was never called.
        val title = intent.getStringExtra(def_title_key)
        if (title == null) {
            throw IllegalArgumentException("title is null")
        }
        val url = intent.getStringExtra(open_url_key) ?: ""
        if (TextUtils.isEmpty(url)) {
            throw IllegalArgumentException("url is empty")
        }
        this.title?.text = title
        // The first callback overwrites the title bar with text supplied by the fragment. The
        // second receives a menu description and the action to run when that menu is tapped.
        htmlFragment = HtmlFragment.getInstance(url,intent.getStringExtra(user_id_key),{
            this@HtmlActivity.title?.text = it
        }){ menu: RightMenu?, clickCallBack: () -> Unit ->
            if(menu== null || (menu.icon.isNullOrEmpty() && menu.title.isNullOrEmpty())){
                // With no menu, or a menu with neither icon nor title, both menu views are hidden.
                // This also clears any menu that was shown earlier.
                menuTv?.isVisible = false
                menuIcon?.isVisible = false
                return@getInstance
            }

            // An icon takes precedence over the text menu
            if(!menu.icon.isNullOrEmpty()){
                menuIcon?.isVisible = true
                menuTv?.isVisible = false
                menuIcon?.loadUrlNew(menu.icon)
                menuIcon?.setOnClickListener {_->
                    clickCallBack()
                }
            }else{
                menuIcon?.isVisible = false
                menuTv?.isVisible = true
                menuTv?.text = menu.title
                menuTv?.setOnClickListener {_->
                    clickCallBack()
                }

            }
        }
        val fragment = supportFragmentManager.beginTransaction()
        // commitAllowingStateLoss lets the replace go ahead even after state has been saved, but
        // the change can then be lost if the activity is later restored.
        fragment.replace(R.id.flContent, htmlFragment!!).commitAllowingStateLoss()
    }

    override fun monBackPressed() {
        // When goBack returns true, the fragment has handled the press itself and the activity
        // stays open.
        if (htmlFragment!!.goBack()) {
            return
        }
        super.monBackPressed()
    }



    companion object {
        /**
         * Builder and initView share these keys, so the extras written by one are read back by the
         * other.
         */
        var def_title_key = "title"
        var open_url_key = "url"
        var user_id_key = "user_id"
    }

    override fun getLayoutId() = R.layout.activity_html_2

    override fun onClick(v: View) {
        when (v.id) {
            // The back view follows the same path as the system back key, so it steps back inside
            // the fragment before closing the activity.
            com.cuechat.voice.group.R.id.ivBack -> {
                monBackPressed()
            }
        }
    }

}
