/*
 * Runs the password step of phone sign-in in one of two modes, chosen by the setPassword argument.
 * The button is enabled once six characters are typed, and a tap calls passwordLogin or
 * setPassword. The phone number, registration token and default avatar are shared with the other
 * steps through LoginActivity.registerData. Each request shows a loading dialog that cannot be
 * cancelled, runs on the io scheduler and dismisses the dialog in both result handlers. A reply
 * flagged register leads to the gender step; any other reply hands its token to
 * LoginActivity.login.
 */
package com.zalrorel.winkchat.view.login.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Auth
import com.zalrorel.winkchat.model.beans.PassLoginResult
import com.zalrorel.winkchat.model.beans.RegisterDefaultPhoto
import com.zalrorel.winkchat.model.beans.SetPassResult
import com.zalrorel.winkchat.model.beans.VerifyCode
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.Sha256
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.login.LoginActivity
import com.zalrorel.winkchat.view.user.UserFeedbackActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The password step of phone sign-in. Opened from the phone screen it signs in with the password
 * (a forgotten password goes through a verify code); opened after a verify code it sets the
 * password of the phone's account, a new one or a reset one. A new account then goes on to the
 * new-user steps, an existing one signs in.
 */
class InputPasswordFragment : NewBaseFragment() {

    /**
     * Read once on first use. Missing arguments mean sign-in mode, although newInstance defaults
     * to setting a password.
     */
    private val setPassword by lazy(LazyThreadSafetyMode.NONE) { arguments?.getBoolean("setPassword") ?: false }

    override fun getLayoutId(): Int = R.layout.fragment_input_password

    override fun initView(rootView: View) {
        super.initView(rootView)
        rootView.findViewById<ImageView>(R.id.back).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is reported, but the action below still runs.
                if (v == null) uploadNullPointerException()
                activity?.onBackPressed()
            }
        })
        rootView.findViewById<TextView>(R.id.help).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                activity?.let { it.startActivity(Intent(it, UserFeedbackActivity::class.java)) }
            }
        })
        // Missing phone data shows just "+".
        rootView.findViewById<TextView>(R.id.phoneNumAlert).text = "+" + (LoginActivity.registerData["phoneNo"] ?: "")
        val inputPassword = rootView.findViewById<EditText>(R.id.inputPassword)
        val login = rootView.findViewById<Button>(R.id.login)
        // Starts disabled; afterTextChanged enables it at six characters or more, with no upper
        // limit checked here.
        login.isEnabled = false
        inputPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                login.isEnabled = (s?.length ?: 0) >= 6
            }
        })
        login.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                if (setPassword) setPassword(inputPassword.text.toString())
                else passwordLogin(inputPassword.text.toString())
            }
        })
        rootView.findViewById<TextView>(R.id.forgetPassword).apply {
            // Only signing in has a password to forget.
            visibility = if (setPassword) View.GONE else View.VISIBLE
            setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    requestVerifyCode()
                }
            })
        }
    }

    private fun passwordLogin(password: String) {
        // Not cancelable, so the dialog stays until a result handler dismisses it.
        activity?.showLoading()?.setCancelable(false)
        iPost.passLogin(
            LoginActivity.registerData["phoneNo"] ?: "", password, JSON.toJSONString(YxUtil.getInstance().inputDevice)
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<PassLoginResult>(this) {
                override fun onSuccess(result: PassLoginResult) {
                    dismissLoading()
                    // A new account's reg_token is kept for the new-user steps that follow.
                    if (result.register) {
                        LoginActivity.registerData["registerToken"] = result.reg_token
                        toNewUserSteps(result.default_photo)
                    } else {
                        signIn(result.auth)
                    }
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    dismissLoading()
                    return false
                }
            })
    }

    private fun setPassword(password: String) {
        activity?.showLoading()?.setCancelable(false)
        // Sends the registerToken that an earlier step stored, or an empty one if none was stored.
        iPost.setPassword(
            LoginActivity.registerData["phoneNo"] ?: "", password, LoginActivity.registerData["registerToken"] ?: ""
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<SetPassResult>(this) {
                override fun onSuccess(result: SetPassResult) {
                    dismissLoading()
                    if (result.register) toNewUserSteps(result.default_photo) else signIn(result.auth)
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    dismissLoading()
                    return false
                }
            })
    }

    /** Sends a code to the phone and opens the code step, which comes back here to set a password. */
    private fun requestVerifyCode() {
        val timestamp = System.currentTimeMillis()
        val phoneNo = LoginActivity.registerData["phoneNo"] ?: ""
        activity?.showLoading()?.setCancelable(false)
        // The same timestamp is both sent and hashed with the salt and the phone number, so the
        // signature matches this request only.
        iPost.resendVerifyCode(phoneNo, null, Sha256.getSHA256(Sha256.SALT + timestamp + phoneNo), timestamp)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<VerifyCode>(this) {
                override fun onSuccess(result: VerifyCode) {
                    dismissLoading()
                    // The code step goes on the back stack, so back returns here. Allowing state
                    // loss keeps the commit from throwing if the response arrives after the state
                    // was saved.
                    activity?.supportFragmentManager?.beginTransaction()
                        ?.addToBackStack(InputVerifyCodeFragment::class.java.simpleName)
                        ?.replace(R.id.container, InputVerifyCodeFragment.newInstance(result), InputVerifyCodeFragment::class.java.simpleName)
                        ?.commitAllowingStateLoss()
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    dismissLoading()
                    return false
                }
            })
    }

    private fun toNewUserSteps(defaultPhoto: RegisterDefaultPhoto?) {
        // Stores the default photo as JSON for the later new-user steps to read.
        LoginActivity.registerData["avatar"] = JSONObject.toJSONString(defaultPhoto)
        activity?.supportFragmentManager?.beginTransaction()
            ?.addToBackStack(SelectGenderFragment::class.java.simpleName)
            ?.replace(R.id.container, SelectGenderFragment(), SelectGenderFragment::class.java.simpleName)
            ?.commitAllowingStateLoss()
    }

    private fun signIn(auth: Auth?) {
        // Without an auth token, or when the host is not a LoginActivity, nothing happens, and the
        // loading dialog has already been dismissed.
        auth?.token?.let { (activity as? LoginActivity)?.login(it) }
    }

    companion object {
        /**
         * setPassword false signs in with a password; true sets one after a verify code, where
         * needStartFragForUpdatePsw tells that the user came from signing in, so the password is a
         * reset one.
         */
        @JvmStatic
        fun newInstance(setPassword: Boolean = true, needStartFragForUpdatePsw: Boolean = false) =
            InputPasswordFragment().apply {
                // The keys must match the ones read back, such as the lazy setPassword.
                arguments = Bundle().apply {
                    putBoolean("setPassword", setPassword)
                    putBoolean("needStartFragForUpdatePsw", needStartFragForUpdatePsw)
                }
            }
    }
}
