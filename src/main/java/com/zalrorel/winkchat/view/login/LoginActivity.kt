/*
 * Runs the login screen. onCreate restores in-progress registration fields from saved state,
 * leaves any audio room, and restarts the screen when the layout direction does not fit the
 * language. On a fresh start, monCreate clears the previous user's data and shows
 * LoginTypeFragment. login(token) signs in to the server first and then to the NetEase IM SDK, and
 * hands the result to UserManager only when both succeed. The companion flag currShowThisPage
 * stops the page from opening twice, and registerData holds registration fields across steps and
 * across recreation.
 */
package com.zalrorel.winkchat.view.login

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.google.gson.reflect.TypeToken
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.manager.AlbumManager
import com.zalrorel.winkchat.manager.UploadVideoManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.LoginData
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.ExceptionUtil
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.launchIO
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.InitManager
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.login.fragment.LoginTypeFragment
import com.zalrorel.winkchat.view.toast.IToast
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.Locale

class LoginActivity : BaseActivity() {

    /**
     * Time of the last back press that showed the exit hint; a second press less than 1000 ms
     * later kills the process.
     */
    private var lastTime = 0L
    private var loginDialog: Dialog? = null

    override fun checkLogin() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Everything before super.onCreate runs in one try, and any Throwable is uploaded; so bad
        // saved JSON or a failing room exit does not stop the page from being created.
        ExceptionUtil.apply {
            try {

                // 清空注册数据
                registerData.clear()
                // 检查注册缓存
                val json = savedInstanceState?.getString("registerData")
                // Restores the map written by monSaveInstanceState; when the bundle or the key is
                // missing, registerData stays empty.
                json?.let {
                    val gson = Gson()
                    // The parameterized type makes the parser return a HashMap with String keys
                    // and String values.
                    val type = TypeToken.getParameterized(HashMap::class.java, String::class.java, String::class.java).type
                    val map = gson.fromJson<HashMap<String, String>>(json, type)
                    val keys = map.keys
                    for (key in keys) {
                        // A null value makes `!!` throw; the outer catch takes it, and
                        // registerData keeps only the entries copied before that point.
                        registerData[key] = map[key]!!
                    }
                }

                actionEvent("show_login", "页面名称" minus "登录")

                // 退出房间
                RoomInfoManager.getInstance()?.let {
                    // This runs only when getInstance() returned non-null, and it ends the current
                    // room session before login is shown.
                    RoomInfoManager.getInstance().roomEnterAndExitManager.killMe()
                }

                // 状态栏
                StatusBarUtil.darkMode(this@LoginActivity,true)


            }catch (e:Throwable){e.upload()}

        }



        super.onCreate(savedInstanceState)

        // When more than 60 000 ms have passed since MainHomeActivity.checkOrientationTime, the
        // restart counter goes back to 0.
        if (System.currentTimeMillis() - MainHomeActivity.checkOrientationTime > 60 * 1000) {
            // 距离最近一次检查界面方向，超过 60 秒；次数重置
            MainHomeActivity.checkOrientationNumber = 0
        }
        // Counter values 0 to 5 pass, so at most six restarts happen within one window. For
        // example, a counter of 5 passes and becomes 6, and the next mismatch is left alone. Each
        // restart reapplies the language, finishes every activity AppManager tracks, and opens a
        // fresh LoginActivity.
        if (MainHomeActivity.checkOrientationNumber <= 5) {
            if(!LanguageManager.orientationIsOk(this)) {
                MainHomeActivity.checkOrientationNumber++
                LanguageManager.setLanguage(this, Locale(LanguageManager.code))
                AppManager.getAppManager().finishAllActivity()
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
            }
        }
    }




    override fun monCreate(savedInstanceState: Bundle?) {


        super.monCreate(savedInstanceState)

        // 上报推送 token
        UserManager.getInstance().submitFireToken()
        // 跳转提示
        jumpMeShouldAlert?.let {
            IToast.showCenter(this,it, Toast.LENGTH_LONG)
            jumpMeShouldAlert = null
        }

        // 初始化友盟
        InitManager.umInit()

        // 显示登录
        if (savedInstanceState == null) {

            // A launch through startLoginPage(isLaunch = true) keeps the UserManager state; any
            // other entry destroys it.
            if (!intent.getBooleanExtra("isLaunch", false)) {
                UserManager.getInstance().destroy(false)
            }
            // 清空上个用户记录
            AlbumManager.getInstance().destroy()
            UploadVideoManager.getInstance().clearAll()

            // 显示登录方式页面
            supportFragmentManager.beginTransaction().apply {
                // The simple class name is used as the tag, so the fragment can be found again by
                // that name.
                replace(R.id.container, LoginTypeFragment(), LoginTypeFragment::class.java.simpleName)
                commit()
            }

        }


        // 检测语言
        launchIO {
            LanguageManager.checkLanguage(this@LoginActivity)
        }

        SPUtil.write("signIn", "canSignIn", true)

    }

    /**
     * 结束 app 进程
     */
    private fun killProcess(){
        // Every tracked activity is finished before this process's own pid is killed.
        AppManager.getAppManager().finishAllActivity()
        Process.killProcess(Process.myPid())
    }

    /**
     * 重写返回按钮
     * 1 秒内连续点击两次，退出app
     */
    override fun monBackPressed() {

        // Double-press exit applies only when no fragment is on the back stack; otherwise the base
        // handling runs.
        if (supportFragmentManager.backStackEntryCount == 0) {
            //如果没有 fragment 入栈，则走自己的代码
            if (System.currentTimeMillis() - lastTime < 1000) {
                killProcess()
            } else {
                val str = getString(R.string.App_PressOnceAgainExitApp)
                showCustomToast(str)
                lastTime = System.currentTimeMillis()
            }

        } else {
            super.monBackPressed()
        }

    }

    /**
     * 重写 finish()
     */
    override fun finish() {
        // Clearing the flag lets startLoginPage open the page again; monDestroy clears it as well.
        super.finish()
        currShowThisPage = false
    }

    override fun monDestroy() {
        registerData.clear()
        super.monDestroy()
        loginDialog = null
        currShowThisPage = false
    }

    /**
     * The token is cached before the request, and each failure path removes it again, so it stays
     * only after the server login succeeds and the IM login has not failed.
     */
    fun login(token: String) {

        // The dialog cannot be cancelled; each outcome callback closes it through
        // dismissLoading().
        val dialog = showLoading(this, getString(R.string.Login_logging), false)
        dialog?.setCancelable(false)

        // 缓存 token
        CacheManager.put("http_token", token)

        // 服务器登录
        val tencentLoginDevice =
            YxUtil.getInstance().inputDevice

        // The device info is sent as a fastjson string. The request runs on the IO scheduler, and
        // results come back on the main thread so the callbacks can update the UI.
        iPost.login(token, JSON.toJSONString(tencentLoginDevice))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<LoginData>(this) {
                // A successful server login starts the second step, an IM SDK login with the
                // returned userid and nim_token.
                override fun onSuccess(result: LoginData) {
                    // 网易登入
                    result.let { data ->

                        YxUtil.getInstance().logIn(
                            LoginInfo(
                                data.userid,
                                data.nim_token
                            )
                        ).setCallback(object : RequestCallback<Any?> {
                            override fun onSuccess(param: Any?) {
                                try{
                                    // The server token is attached to the login data before
                                    // UserManager receives it; exceptions here are uploaded.
                                    data.serverToken = token
                                    dismissLoading()
                                    UserManager.getInstance().loginSuccess(data)
                                    finish()
                                }catch (e:Exception){e.upload()}
                            }

                            override fun onFailed(code: Int) {
                                // 清理 token
                                CacheManager.remove("http_token")
                                dismissLoading()
                                // The IM failure code is appended to the message after the "："
                                // separator.
                                showCustomToast(R.string.Login_Failed.toText() + "：" + code)
                            }

                            override fun onException(exception: Throwable?) {
                                // 清理 token
                                CacheManager.remove("http_token")
                                dismissLoading()
                                showCustomToast(R.string.Login_Error.toText())

                                // The exception passed to the crash report may be null.
                                CrashReport.postCatchedException(exception)
                            }

                        })
                    }
                }

                // A server-side error removes the cached token after the base handling, so the IM
                // step never starts.
                override fun onError(code: Int, msg: Throwable): Boolean {
                    super.onError(code, msg)
                    dismissLoading()
                    // 清理 token
                    CacheManager.remove("http_token")

                    return false

                }

                override fun onComplete() {
                    super.onComplete()
                }
            })

    }

    override fun isUseDefaultTheme(): Boolean {
        return false
    }

    override fun monSaveInstanceState(outState: Bundle) {
        // The fields are saved as JSON under "registerData", the same key onCreate reads back.
        outState.putString("registerData", Gson().toJson(registerData))
        super.monSaveInstanceState(outState)
    }

    companion object {

        const val avatar = "avatar"
        const val nickName = "nickName"
        const val phoneNo = "phoneNo"
        const val gender = "gender"
        const val birthday = "birthday"
        const val registerToken =
            "registerToken"
        const val avatarId = "avatarId"
        const val age = "age"

        /**
         * Set by startLoginPage and cleared in finish and monDestroy; while it is true, new open
         * requests and new jump alerts are ignored.
         */
        var currShowThisPage: Boolean = false

        /**
         * Shared by the registration steps; it is cleared at the start of onCreate and again in
         * monDestroy.
         */
        val registerData: HashMap<String, String> = HashMap<String, String>()

        // 跳转提示
        var jumpMeShouldAlert: String? = null
            set(value) {
                if (currShowThisPage && value != null) {
                    return
                }
                field = value
            }

        /**
         * Synchronized on the companion, so the check and the set of currShowThisPage happen
         * together; only the first of several concurrent callers starts the activity.
         */
        @Synchronized
        @JvmOverloads
        fun startLoginPage(context: Activity, isLaunch: Boolean = false) {
            if (currShowThisPage) {
                return
            }
            currShowThisPage = true
            val intent = Intent(context, LoginActivity::class.java)
            if (isLaunch) {
                intent.putExtra("isLaunch", true)
            }
            context.startActivity(intent)
        }

    }

    override fun getLayoutId(): Int = R.layout.activity_login

}
