/*
 * Shows the server's list of app languages, lets the user pick one and applies it when Done is
 * tapped. The list is fetched on the main coroutine and the row whose code shares its first two
 * letters with the current app code starts out selected. The adapter keeps the selection single by
 * clearing every row's flag before setting the tapped one. Done then sets the locale on this
 * activity and the application and loads a language pack, from cache or server. It next rebuilds
 * the static config, fetches the remote config and opens MainHomeActivity with an extra saying how
 * much to rebuild.
 */
package com.zalrorel.winkchat.view.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.constant.C
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.LanguageBean
import com.zalrorel.winkchat.model.beans.initStaticConfig
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.model.http.getOrNull
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.MainHomeActivity
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import java.util.Locale
import kotlinx.android.synthetic.main.activity_setting_language.*
import kotlinx.android.synthetic.main.item_language.ivYes
import kotlinx.android.synthetic.main.item_language.tvContent
import kotlinx.android.synthetic.main.item_language.tvTitle

class SettingLanguageActivity : BaseActivity() {

    /**
     * Rows shown by the adapter; the Done handler scans them for the first one with isSelect set.
     */
    val list = arrayListOf<LanguageBean>()
    /**
     * Code of the language in use when the screen opened, compared at Done to skip work when
     * nothing changed; stays empty if no row matched.
     */
    var oldCode = ""

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        SampleApplicationLike.get().initLanguageSetting()

        tvTitle.text = R.string.Language_Settings.toText()
        tvRight.text = R.string.Common_Done.toText()


        main {
            showLoading()
            val codeList = getIPost().langShows(LanguageManager.with_pre).checkAndGet()
            val phoneLanguage = LanguageManager.getAppCode().toLowerCase()
            for (i in codeList) {
                if (i != null) {

                    // Pre-selection compares two-letter prefixes, e.g. app code "zh-CN" gives
                    // "zh", which matches a server code "zh_TW"; several rows can match, and
                    // oldCode keeps the last of them.
                    list.add(LanguageBean(i.base, i.orig, i.code, i.code?.toLowerCase()?.substring(0, 2) == phoneLanguage.substring(0, 2), i.version))
                    if (list.last().isSelect) {
                        //记录当前使用的语言
                        oldCode = list.last().code
                    }
                }
            }
            rv.setOrientationAdapter(SettingLanguageAdapter(list))
            tvRight.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    // Read before the language changes so it can be compared with the direction
                    // afterwards.
                    val isLTR = LanguageManager.isLTR(this@SettingLanguageActivity)
                    // Used only when no row is selected.
                    var newLanguage = "en"
                    var newLanguageLocal = Locale("en")
                    for (i in list) {
                        if (i.isSelect) {
                            newLanguage = i.code
                            newLanguageLocal = Locale(i.code)
                            break
                        }
                    }

                    if (newLanguage != oldCode) {
                        showLoading()?.setCancelable(false)
                        LanguageManager.setLanguage(this@SettingLanguageActivity, newLanguageLocal, newLanguage)
                        //更改app的语言
                        LanguageManager.setLanguage(SampleApplicationLike.getApp(), newLanguageLocal, newLanguage)
                        PostRequest.setLanguage(LanguageManager.getAppCode(), null)

                        //请求语言文件并配置
                        main {

                            // A missing or non-numeric cache entry gives -1, which no real version
                            // should equal, so the pack is fetched.
                            val cacheVersion = (CacheManager["languageWithServiceVersion" + LanguageManager.getCode()])?.toIntOrNull() ?: -1
                            //之前存的就是更新过的能用了就直接用吧，不需要再次处理
                            val hasNewVersion = list.firstOrNull { it.code == LanguageManager.getCode() && it.version == cacheVersion } != null

                            if (hasNewVersion) {
                                LanguageManager.initLanguage()
                            } else {
                                // On failure the loading dialog is closed, a toast is shown and
                                // the block returns, so the config refresh and restart are
                                // skipped.
                                val languageContentBean = getIPost().langPacket(LanguageManager.getAppCode()).getOrNull(null, false)
                                if (languageContentBean == null) {
                                    dismissLoading()
                                    R.string.App_DataError.showToast()
                                    return@main
                                }
                                LanguageManager.handlerLanguageContentBean(this@SettingLanguageActivity, languageContentBean)
                            }

                            // Runs on the IO dispatcher, and the config request below waits until
                            // it finishes.
                            withIO {
                                initStaticConfig(true, true)
                            }

                            //请求配置，配置静态内容
                            C.configSuccessTime = 0
                            // configSuccessTime is cleared before this request.
                            val result = getIPost().rxGetConfig(0).getOrNull(null, false)
                            Config.saveConfig(result)

                            this@SettingLanguageActivity.startActivity(Intent(this@SettingLanguageActivity, MainHomeActivity::class.java).apply {
                                // If text direction did not flip between LTR and RTL, the home
                                // screen only reloads its language; otherwise the extra asks it to
                                // recreate itself.
                                if (isLTR == LanguageManager.isLTR(this@SettingLanguageActivity)) {
                                    putExtra("reSetLanguage", true)
                                } else {
                                    putExtra("reSetLanguageAndReCreateMain", true)
                                }
                            })
                            dismissLoading()
                        }
                    }
                }
            })
        }
    }

    override fun getLayoutId() = R.layout.activity_setting_language

    /**
     * Binds each LanguageBean to a row with a check mark that is visible only while the row is
     * selected.
     */
    class SettingLanguageAdapter(list: List<LanguageBean>) : BaseAdapterOneType<LanguageBean>(list, R.layout.item_language) {
        override fun setData(v: ViewFind, b: LanguageBean, i: Int, h: BaseLtViewHolder) {
            v.tvTitle.text = b.title
            v.tvContent.text = b.content
            v.ivYes.setShow(b.isSelect)
            // A tap clears every flag before setting the tapped one, so at most one row is
            // selected after any tap; the whole list is then redrawn.
            setViewClick(h) { i1 ->
                list.forEach { it.isSelect = false }
                list[i1].isSelect = true
                notifyDataSetChanged()
            }
        }
    }
}
