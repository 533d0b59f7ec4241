/*
 * Builds the settings screen and handles its clicks. On creation it binds this activity as
 * presenter, sets the title, hides dividers, shows the version and attaches click listeners to
 * some rows in init; the view ids listed in onClick are handled there instead. The photo cache
 * size is read on PayUtil's single-thread executor, and clearing the cache runs on a new thread;
 * each one posts its view changes back with runOnUiThread. Logout resets two register flags, sends
 * the request and, on completion, tears down theme, room and user state in a fixed order.
 */
package com.zalrorel.winkchat.view.settings

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.databinding.ActivitySettingBinding
import com.zalrorel.winkchat.listener.Presenter
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.FileUtil
import com.zalrorel.winkchat.utils.GooglePlayUpdateUtil
import com.zalrorel.winkchat.utils.PayUtil
import com.zalrorel.winkchat.utils.RegisterThemeUtils
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.getVersionCode
import com.zalrorel.winkchat.utils.getVersionName
import com.zalrorel.winkchat.utils.showIosDialog
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseBindActivity
import com.zalrorel.winkchat.view.TestNetA
import com.zalrorel.winkchat.view.iwidget.SelectView
import com.zalrorel.winkchat.view.user.TeenagerSafeStateActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.web.HtmlActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.concurrent.thread

class SettingActivity : BaseBindActivity<ActivitySettingBinding>(), Presenter {
    override fun monCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, true)
        super.monCreate(savedInstanceState)
        // Both the root binding and the title bar binding get this activity as presenter, so
        // clicks from either one, such as navi_back, can reach onClick.
        mBinding.presenter = this
        mBinding.msgTitleLayout.presenter = this
        init()
    }

    private fun init() {


        mBinding.msgTitleLayout.title.text = toText(R.string.Profile_Setting)
        val img = mBinding.msgTitleLayout.rightContent
        img.visibility = View.GONE

        // Measuring the Glide photo cache directory is file I/O, so it runs on the shared
        // executor, and only the label update is posted back to the UI thread.
        PayUtil.singleThreadExecutor.submit(Runnable {
            val cacheSize = FileUtil.formatFileSize(FileUtil.getFileSize(Glide.getPhotoCacheDir(this)))
            runOnUiThread { findViewById<SelectView>(R.id.sv_4).tvRight.text = cacheSize }
        })

        getVersionCode()
        val vUpdate = findViewById<SelectView>(R.id.vUpdate)
        val version = getVersionName()
        // A version name of 1.2.3 shows as V1.2.3.
        vUpdate.tvRight.text = "V${version}"
        vUpdate.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // The Elvis form only reports when v is null and then carries on, so the update
                // check still runs.
                v?:uploadNullPointerException()
                //检查版本更新
                GooglePlayUpdateUtil.checkUpdate(this@SettingActivity, true)
            }

        })
        val svSettingLanguage = findViewById<SelectView>(R.id.svSettingLanguage)
        svSettingLanguage.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v?:uploadNullPointerException()
                //语言
                startActivity(Intent(this@SettingActivity, SettingLanguageActivity::class.java))
            }

        })

        // INVISIBLE hides each row's divider but keeps its space, so row heights stay the same,
        // which GONE would not do.
        findViewById<SelectView>(R.id.sv_1).findViewById<ImageView>(R.id.ivLine).visibility = View.INVISIBLE
        findViewById<SelectView>(R.id.sv_2).findViewById<ImageView>(R.id.ivLine).visibility = View.INVISIBLE
        findViewById<SelectView>(R.id.sv_3).findViewById<ImageView>(R.id.ivLine).visibility = View.INVISIBLE
        findViewById<SelectView>(R.id.sv_4).findViewById<ImageView>(R.id.ivLine).visibility = View.INVISIBLE
        findViewById<SelectView>(R.id.vHostCenter).findViewById<ImageView>(R.id.ivLine).visibility = View.INVISIBLE
        findViewById<SelectView>(R.id.svSettingLanguage).findViewById<ImageView>(R.id.ivLine).visibility = View.INVISIBLE
        findViewById<SelectView>(R.id.sv_teenager_safe).findViewById<ImageView>(R.id.ivLine).visibility = View.INVISIBLE
        findViewById<SelectView>(R.id.vUpdate).findViewById<ImageView>(R.id.ivLine).visibility = View.INVISIBLE

        //房主中心
        val vHostCenter = findViewById<SelectView>(R.id.vHostCenter)
        vHostCenter.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v?:uploadNullPointerException()
                // The !! throws if no activity can be found for the row's view.
                val context = getActivity(vHostCenter)!!
                val intent = Intent(context, HtmlActivity::class.java)
                intent.putExtra(HtmlActivity.def_title_key, toText(R.string.sz_ghxt))
                    .putExtra(HtmlActivity.open_url_key, "https://hostcenter.example/#/")
                // SINGLE_TOP reuses an HtmlActivity already on top of the task instead of stacking
                // a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                context.startActivity(intent)
            }

        })

        // five taps within 2.5 seconds open the network test page
        var index = 0
        // These captured locals hold the tap count and the start time of the current sequence for
        // as long as the listener exists.
        var clickTime: Long = 0
        findViewById<View>(R.id.testNet).setOnClickListener {
            val clickInterval = System.currentTimeMillis()
            // The window is measured from the first tap, not the last. With taps at 10000, 10500,
            // 11000, 11500 and 12000 ms, the first resets clickTime to 10000 with index 1, and the
            // next four raise index to 5, which opens the page. A tap after 12500 starts the count
            // again at 1. Because clickTime starts at 0, the first tap always starts a sequence.
            if (clickInterval - clickTime > 2500) {
                clickTime = clickInterval
                index = 1
                return@setOnClickListener
            }
            index++
            if (index >= 5) {
                // clickTime is reset to 0 so that the next tap takes the restart branch.
                index = 0
                clickTime = 0
                startActivity(Intent(this, TestNetA::class.java))
            }
        }
    }

    override fun monResume() {
        super.monResume()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.logout -> {
                showIosDialog(
                    toText(R.string.Setting_LogoutTip),
                    toText(R.string.Setting_LogoutMessage),
                    toText(R.string.Common_Sure)
                ) {
                    // Both register flags are cleared before the request is sent, so they stay
                    // cleared whatever the server answers.
                    SPUtil.write("register", "first", false)
                    SPUtil.write(
                        "register",
                        "first2",
                        false
                    )
                    // The request runs on the io scheduler, and its callbacks are delivered on the
                    // main thread.
                    getIPost().logout()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetResult<Boolean>(this@SettingActivity) {
                            // A successful result needs no action here, because all teardown is
                            // done in onComplete.
                            override fun onSuccess(result: Boolean) {
                            }

                            override fun onError(code: Int, t: Throwable): Boolean {
                                super.onError(code, t)
                                return false
                            }

                            // Teardown order: cancel the theme registration, stop the room
                            // enter/exit manager if there is a room instance (the safe calls skip
                            // it when null), then call UserManager exit last.
                            override fun onComplete() {
                                super.onComplete()
                                RegisterThemeUtils.cancleRegisterTheme()
                                RoomInfoManager.getInstance()?.roomEnterAndExitManager?.killMe()
                                UserManager.getInstance().exit()
                            }
                        })
                }
            }
            R.id.navi_back -> {
                finish()
            }
            R.id.sv_1 -> {
                //账号绑定
                startActivity(Intent(this@SettingActivity, SettingAccountBindActivity::class.java))
            }
            R.id.sv_2 -> {
                //通知设置
                startActivity(Intent(this@SettingActivity, SettingNoticeActivity::class.java))
            }
            R.id.sv_3 -> {
                startActivity(Intent(this@SettingActivity, SettingPrivacyActivity::class.java))
            }
            R.id.sv_4 -> {
                //清除缓存
                showLoading(this@SettingActivity)
                //子线程运行
                thread {
                    // Glide requires clearDiskCache to be called off the main thread, which is why
                    // this block runs inside thread.
                    Glide.get(v.context).clearDiskCache()
                    val externalPublicDirectory = Environment.getExternalStorageDirectory()
                    // Removes the winkchat/nim folder under the external storage root as well as
                    // Glide's cache.
                    FileUtil.deleteFolderFile(
                        externalPublicDirectory.absolutePath + "/winkchat/nim",
                        true
                    )
                    runOnUiThread {
                        dismissLoading()
                        // The label is set straight to 0B rather than measuring the cache again.
                        findViewById<SelectView>(R.id.sv_4).tvRight.text = "0B"
                        showToast(R.string.Setting_CleanCache)
                    }
                }
            }
            R.id.sv_teenager_safe -> {
                startActivity(Intent(this@SettingActivity, TeenagerSafeStateActivity::class.java))
            }
        }
    }

    /**
     * The layout id matches ActivitySettingBinding, the binding type this activity passes to
     * BaseBindActivity.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun isUseDefaultTheme(): Boolean {
        return false
    }
}
