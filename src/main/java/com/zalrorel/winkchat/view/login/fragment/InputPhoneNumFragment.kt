/*
 * Drives the phone-number step of login: the user picks a country calling code, types a number and
 * submits it, and the server answers with the login method to use. The current calling code lives
 * in the code field and is kept in step with the prefix label by showCountryInfo. The chosen
 * country and the typed number are cached under login_country and loginPhone, so they reappear on
 * the next visit. Submitting writes the full number into the shared LoginActivity.registerData
 * map. A login type of 1 or 2 then replaces the container with the verification-code or password
 * fragment.
 */
package com.zalrorel.winkchat.view.login.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.alibaba.fastjson.JSON
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.model.beans.CountryBean
import com.zalrorel.winkchat.model.beans.LoginType
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.Sha256
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.loadGq
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.login.LoginActivity
import com.zalrorel.winkchat.view.settings.SelectCountryActivity
import com.zalrorel.winkchat.view.web.HtmlActivity
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_login.*

class InputPhoneNumFragment : NewBaseFragment() {
    // Calling code without the plus sign. It starts as 86, is overwritten in initView by the
    // cached or built-in country, and is overwritten again by each country the user selects.
    private var code = "86"
    override fun monCreate(savedInstanceState: Bundle?) {
        // Only a fresh start clears the shared registration map; when the fragment is recreated
        // from saved state, the entries gathered so far are kept.
        if (savedInstanceState == null) {
            //清空注册缓存数据
            LoginActivity.registerData.clear()
        }
        super.monCreate(savedInstanceState)
    }

    override fun initView(root: View) {
        super.initView(root)
        // Restores the last country picked. When nothing is cached, a built-in country with code
        // 86 is parsed from the JSON text and shown instead.
        CacheManager.get("login_country", CountryBean::class.java)?.let {
            code = it.code
            showCountryInfo(it)
        } ?: run {

            val gson = Gson().fromJson("{\"code\":86,\"en\":\"China\",\"locale\":\"CN\",\"t_zh\":\"中國\",\"sc\":\"中国\"}", CountryBean::class.java)
            code = gson.code
            showCountryInfo(gson)
        }


        // Both agreement buttons open HtmlActivity with a localized title and a fixed page
        // address, which differ only in the type query value, 1 or 2.
        userAgreement.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                val context = activity!!
                context.startActivity(
                    Intent(context, HtmlActivity::class.java)
                        .putExtra(HtmlActivity.def_title_key, R.string.AboutUs_UserTips.toText())
                        .putExtra(HtmlActivity.open_url_key, "https://assets.chatapp.example/h5/home/Agreement.html?type=1")
                )
            }
        })
        privacyPolicy.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                val context = activity!!
                context.startActivity(
                    Intent(context, HtmlActivity::class.java)
                        .putExtra(HtmlActivity.def_title_key, R.string.AboutUs_Privacy.toText())
                        .putExtra(HtmlActivity.open_url_key, "https://assets.chatapp.example/h5/home/Agreement.html?type=2")
                )
            }
        })
        phoneNum.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs on every edit, including the setText calls for the cached number and for the
            // clear button. As a result, the submit button is enabled and the clear icon visible
            // exactly when the field is non-empty.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //登录按钮与清除按钮
                loginOrRegister.isEnabled = phoneNum.length() > 0
                clearPhone.visibility = if (phoneNum.length() > 0) View.VISIBLE else View.INVISIBLE
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        //登录
        loginOrRegister.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                context?.actionEvent("click_login_registe_mode", "登录方式" - "手机登录")
                //缓存手机号
                CacheManager.put("loginPhone", phoneNum.text.toString())
                // Joins code and digits with no separator, so code 86 and input 13800000000 give
                // 8613800000000. The signature below reads the number back from this map key.
                LoginActivity.registerData["phoneNo"] = "$code${phoneNum.text}"
                // The dialog is not cancellable, so the screen stays blocked while the check runs;
                // onSuccess and onError both dismiss it.
                activity?.showLoading()?.setCancelable(false)
                val timestamp = System.currentTimeMillis()
                // Request signature: the salt, the millisecond timestamp and the full number are
                // joined as strings and hashed with SHA-256, and the same timestamp is passed with
                // the request.
                val waitSign = Sha256.SALT + timestamp + LoginActivity.registerData["phoneNo"]
                //首先确认登录方式
                iPost.checkLoginType(
                    LoginActivity.registerData["phoneNo"], JSON.toJSONString(YxUtil.getInstance().inputDevice), Sha256.getSHA256(waitSign), timestamp
                ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<LoginType>(this@InputPhoneNumFragment) {
                    override fun onSuccess(result: LoginType) {
                        dismissLoading()
                        // Any other login_type matches no branch, so nothing navigates and the
                        // user stays on this screen with the dialog already closed.
                        when (result.login_type) {
                            // Type 1 hands result.data to the verification-code fragment, and type
                            // 2 opens the password fragment with false. Both add a back-stack
                            // entry so that back returns here. commitAllowingStateLoss lets the
                            // switch run even if the response arrives after state was saved.
                            1 -> {
                                //验证码登录
                                context?.justFirebaseEvent("Verification_code_pass")
                                //跳转输入验证码界面
                                activity?.supportFragmentManager?.beginTransaction()?.addToBackStack(InputVerifyCodeFragment::class.java.simpleName)?.replace(R.id.container, InputVerifyCodeFragment.newInstance(result.data), InputVerifyCodeFragment::class.java.simpleName)?.commitAllowingStateLoss()
                            }
                            2 -> {
                                //密码登录
                                activity?.supportFragmentManager?.beginTransaction()?.addToBackStack(InputPasswordFragment::class.java.simpleName)?.replace(R.id.container, InputPasswordFragment.newInstance(false), InputPasswordFragment::class.java.simpleName)?.commitAllowingStateLoss()
                            }
                        }
                    }

                    // onSuccess is not reached on failure, so the loading dialog must also be
                    // closed here, after NetResult's shared error handling.
                    override fun onError(code: Int, t: Throwable): Boolean {
                        //统一处理错误
                        super.onError(code, t)
                        dismissLoading()
                        return false
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
            }
        })
        clearPhone.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                phoneNum.setText("")
            }
        })
        prefix.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // Falls back from activity to context to the application object. Starting an
                // activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which is why
                // the flag is added below.
                val c = activity ?: context ?: SampleApplicationLike.getApp()
                val intent = Intent(c, SelectCountryActivity::class.java)
                if (c !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // The callback casts the returned bean extra, caches it as the next default
                // country, and refreshes the prefix label and prefixImg.
                jumpForResult2(intent, true) { i ->
                    val countryBean = i!!.getSerializableExtra("bean") as CountryBean
                    CacheManager.put("login_country", countryBean)
                    showCountryInfo(countryBean)
                }
            }

        })
        prefix.text = "+$code"
        // Restoring the cached number goes through setText, so the TextWatcher above runs and sets
        // the button and clear-icon state to match.
        val loginPhone = CacheManager.get("loginPhone")
        phoneNum.setText(loginPhone)
        back.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                activity?.onBackPressed()
            }
        })
    }

    // Keeps the code field, the prefix label and prefixImg in step; every country change in this
    // fragment passes through here.
    private fun showCountryInfo(bean: CountryBean) {
        code = bean.code
        prefix.text = "+${bean.code}"
        prefixImg.loadGq(bean.locale, false)
    }

    override fun getLayoutId(): Int = R.layout.fragment_login

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
