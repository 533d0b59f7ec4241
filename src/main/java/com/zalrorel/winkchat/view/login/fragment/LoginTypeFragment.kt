/*
 * Shows the login-method screen: it links the agreement and privacy entries to HtmlActivity, sends
 * the phone option to InputPhoneNumFragment, hides a five-tap path to TestNetA and offers an
 * environment picker. A third-party login hands a platform code and credentials to otherLogin,
 * which posts them with device info on an IO thread and handles the ThirdSign result on the main
 * thread. New accounts leave their avatar, registration token and phone number in
 * LoginActivity.registerData and go on to SelectGenderFragment. Existing accounts pass their auth
 * token to LoginActivity.login. Picking an environment stores it, clears the cached static config
 * and relaunches the app.
 */
package com.zalrorel.winkchat.view.login.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.Group

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.android.gms.common.GoogleApiAvailability
import com.zalrorel.winkchat.BuildConfig
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.constant.Urls
import com.zalrorel.winkchat.model.beans.ThirdSign
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.AppUtil
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.checkBrowser
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.env
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.view.TestNetA
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.login.LoginActivity
import com.zalrorel.winkchat.view.login.OtherLoginUtil
import com.zalrorel.winkchat.view.web.HtmlActivity
import com.tendcloud.tenddata.TDAccount
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LoginTypeFragment : NewBaseFragment() {
    /**
     * Starts as ANONYMOUS and becomes TYPE3 once the Twitter button is tapped.
     */
    private var loginType: TDAccount.AccountType = TDAccount.AccountType.ANONYMOUS

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        // Overwrites any stored selectedAvatarPath each time the fragment is created, so a path
        // from an earlier pass does not carry over.
        SPUtil.write("avatar", "selectedAvatarPath", "")
    }

    override fun getLayoutId() = R.layout.fragment_login_type


    override fun initView(rootView: View) {
        super.initView(rootView)
        // Both document links use a 500 ms repeat guard, so a double tap opens only one
        // HtmlActivity.
        requireView().findViewById<View>(R.id.userAgreement)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    // A null view is only reported; the handler still goes on to open the page.
                    v ?: uploadNullPointerException()
                    activity!!.startActivity(
                        Intent(activity, HtmlActivity::class.java)
                            .putExtra(HtmlActivity.def_title_key, toText(R.string.AboutUs_UserTips))
                            .putExtra(
                                HtmlActivity.open_url_key,
                                "https://assets.example/h5/home/Agreement.html?type=1"
                            )
                    )
                }
            })
        requireView().findViewById<View>(R.id.privacyPolicy)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    v ?: uploadNullPointerException()
                    activity!!.startActivity(
                        Intent(activity, HtmlActivity::class.java)
                            .putExtra(HtmlActivity.def_title_key, toText(R.string.AboutUs_Privacy))
                            .putExtra(
                                HtmlActivity.open_url_key,
                                "https://assets.example/h5/home/Agreement.html?type=2"
                            )
                    )
                }
            })

        val googleApiAvailability = GoogleApiAvailability.getInstance()
        googleApiAvailability.isGooglePlayServicesAvailable(requireContext())
        val google = requireView().findViewById<Group>(R.id.google)
        google.visibility = View.INVISIBLE

        requireView().findViewById<View>(R.id.phoneBg)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    v ?: uploadNullPointerException()
                    this@LoginTypeFragment.context?.let {
                        justFirebaseEvent(it, "Handphone_num_pass")
                    }
                    // Adding to the back stack under the target's simple name lets Back return to
                    // this screen; commitAllowingStateLoss lets the switch go through even after
                    // the activity has saved its state.
                    activity?.supportFragmentManager?.beginTransaction()
                        ?.addToBackStack(InputPhoneNumFragment::class.java.simpleName)
                        ?.replace(
                            R.id.container,
                            InputPhoneNumFragment(),
                            InputPhoneNumFragment::class.java.simpleName
                        )
                        ?.commitAllowingStateLoss();
                }
            })

        // 邀请码写入缓存
        activity?.let {
            // Reads the text through AppUtil.getText on the activity after the delay given to post
            // and stores it under the "invcode" key.
            post(2000) {
                SPUtil.write("invcode", "invcode", AppUtil.getText(it))
            }
        }
        // Five taps within 2.5 seconds of the first one open the network test screen
        var clickNumber = 0
        // Starts at 0, so the first tap always takes the reset branch, because now minus 0 is far
        // above 2500.
        var startTime = 0L
        requireView().findViewById<View>(R.id.testNet).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                val now = System.currentTimeMillis()
                // Example: taps at 0, 500, 1000, 1500 and 2000 ms make the fifth tap open
                // TestNetA; if the fourth came at 2600 ms, the count would restart at 1 from that
                // tap.
                if (now - startTime > 2500){
                    clickNumber = 1
                    startTime = now
                }else{
                    clickNumber ++
                    if (clickNumber >= 5){
                        // Resetting both counters means another five taps are needed before the
                        // screen opens again.
                        clickNumber = 0
                        startTime = 0L
                        activity!!.startActivity(
                            Intent(
                                activity, TestNetA::class.java
                            )
                        )
                    }
                }
            }
        })
    }

    private fun initOtherLogin() {
        // The Twitter button is shown only when checkBrowser finds the Twitter app package on the
        // device.
        requireView().findViewById<ImageView>(R.id.twitter).visibility =
            if (requireContext().checkBrowser("com.twitter.android")) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.twitter)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    v ?: uploadNullPointerException()
                    this@LoginTypeFragment.context?.let { context ->
                        actionEvent(
                            context,
                            "click_login_registe_mode",
                            "登录方式" - "twitter"
                        )
                    }
                    this@LoginTypeFragment.context?.let {
                        justFirebaseEvent(it, "Twitter_login")
                    }
                    // Platform code 17 identifies Twitter to otherLogin; the callback receives the
                    // token, secret and openId from OtherLoginUtil.
                    OtherLoginUtil.login(
                        requireActivity(),
                        SHARE_MEDIA.TWITTER
                    ) { token, secret, openId ->
                        otherLogin(17, token, secret, openId)
                    }
                    loginType = TDAccount.AccountType.TYPE3
                }
            })

        // Must run after the Twitter visibility is set: the title group copies it, and the layout
        // then copies the group, so a missing Twitter app hides all three.
        requireView().findViewById<Group>(R.id.loginTitleViews).visibility =
            requireView().findViewById<ImageView>(R.id.twitter).visibility

        requireView().findViewById<LinearLayout>(R.id.other_login_layout).visibility =
            requireView().findViewById<Group>(R.id.loginTitleViews).visibility

    }

    /**
     * Shows a loading dialog that cannot be cancelled and sends the credentials with the device
     * info as JSON. The result is handled in the NetResult callbacks below.
     */
    fun otherLogin(plat: Int, token: String, secret: String, openId: String) {
        activity?.showLoading(getString(R.string.Login_logging), false)?.setCancelable(false)
        getIPost()
            .otherLogin(plat, token, openId, secret, JSON.toJSONString(YxUtil.getInstance().inputDevice))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<ThirdSign>(this) {
                // The register flag separates a new third-party account from an existing one.
                override fun onSuccess(data: ThirdSign) {
                    if (data.register) {
                        dismissLoading()
                        // Fills the shared LoginActivity.registerData map that the registration
                        // screens that follow read from. The avatar is stored as a JSON string of
                        // default_photo.
                        activity?.let { act ->
                            LoginActivity.registerData["avatar"] =
                                JSONObject.toJSONString(data.third_user.default_photo)
                            LoginActivity.registerData["registerToken"] =
                                data.third_user.reg_token
                            LoginActivity.registerData["phoneNo"] =
                                data.third_user.phone_no
                            act.supportFragmentManager?.beginTransaction()
                                ?.addToBackStack(SelectGenderFragment::class.java.simpleName)
                                ?.replace(
                                    R.id.container,
                                    SelectGenderFragment(),
                                    SelectGenderFragment::class.java.simpleName
                                )
                                ?.commitAllowingStateLoss();
                        }
                    } else {
                        (activity as? LoginActivity)?.let {
                            // An existing account skips registration and logs in with the returned
                            // auth token.
                            it.login(data.auth.token)
                        }
                    }
                }

                // The base handler runs first, then the loading dialog is closed; the method
                // returns false.
                override fun onError(code: Int, e: Throwable): Boolean {
                    super.onError(code, e)
                    dismissLoading()
                    return false
                }

                override fun onComplete() {
                    super.onComplete()
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun switchEnv() {
        val bottomListDialog = BottomListDialog(requireContext())
        val currentHost = Urls.HTTP_URL

        // Each ALL_ENV entry holds a name before its first "|"; envS keeps those names in the same
        // order as ALL_ENV, so positions match.
        val envS = BuildConfig.ALL_ENV.map {
            it.split("|")[0]
        }
        val envShowName = BuildConfig.ALL_ENV.map {
            val name = it.split("|")[0]
            // An entry that contains the current HTTP_URL gets a "*" in front, so "name|host"
            // shows as "*name" when it is the active environment.
            val mark = if (it.contains(currentHost)) "*" else ""
            "$mark$name"
        }
        bottomListDialog.setItemList(envShowName)
        bottomListDialog.setCallback(object : BottomListDialog.Callback {
            override fun onItemClick(position: Int) {
                if (position in 0 until envS.size) {
                    // Applies the chosen entry and saves it under "custom_env", so the choice is
                    // restored after the relaunch below.
                    BuildConfig.ALL_ENV[position].env()
                    CacheManager.put("custom_env", BuildConfig.ALL_ENV[position])
                } else if (position == envS.size) {
                    BuildConfig.ALL_ENV[position].env()
                    CacheManager.remove("custom_env")
                }
                showToast("环境切换成功")
                // Drops the cached static config so the relaunched app loads it again from the new
                // environment.
                CacheManager.remove("static_config")
                AppUtil.relaunchApp(true)
            }
        })
        bottomListDialog.show()
    }

}
