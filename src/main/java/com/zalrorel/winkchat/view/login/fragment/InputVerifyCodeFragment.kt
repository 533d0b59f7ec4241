/*
 * Runs the login screen step where the user types a five-digit verification code sent to the phone
 * number kept in LoginActivity.registerData. initView reads the VerifyCode from the fragment
 * arguments, starts a resend countdown, and mirrors the hidden EditText into five TextView boxes.
 * Once five characters are typed, verificationVerifyCode sends them with the stored
 * phone_code_hash, and on success replaces this screen with InputPasswordFragment. getVerifyCode
 * asks the server for a new code, swaps in the returned VerifyCode and restarts the countdown;
 * monDestroyView cancels the timer.
 */
package com.zalrorel.winkchat.view.login.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.VerifyCode
import com.zalrorel.winkchat.model.beans.VerifyResult
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.Sha256
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.login.LoginActivity
import com.zalrorel.winkchat.view.user.UserFeedbackActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class InputVerifyCodeFragment : NewBaseFragment() {
    /**
     * Set in initView from the arguments and replaced on each resend, so verification always sends
     * the phone_code_hash of the latest code.
     */
    private lateinit var verifyCode: VerifyCode

    /**
     * Seconds left before resend is allowed; each timer tick lowers it by one, and the button
     * label shows it.
     */
    private var countTime: Int = 0
    /**
     * The lazy delegate builds the timer on first use, so its length is fixed from countTime at
     * that moment; for a timeout of 60 it runs 60000 ms with a tick every 1000 ms, and restarts
     * reuse that length.
     */
    private val countDownTimer: CountDownTimer by lazy {
        object : CountDownTimer((1000 * countTime).toLong(), 1000) {
            override fun onFinish() {
                // If the timer ends while seconds remain, for example when a resend gave a longer
                // timeout than the first run, it starts another run of the same length instead of
                // re-enabling the button.
                if (countTime > 0) {
                    start()
                    return
                }
                requireView().findViewById<Button>(R.id.getVerifyCode).text =
                    getString(R.string.UserInfo_GetVerificationCode)
                requireView().findViewById<Button>(R.id.getVerifyCode).isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // Pre-decrement means a countTime of 60 shows 59 on the first tick, and the button
                // is re-enabled on the tick that reaches 0.
                if (--countTime > 0) {
                    requireView().findViewById<Button>(R.id.getVerifyCode).text =
                        getString(R.string.Register_ResendCodeTip, countTime)
                } else {
                    requireView().findViewById<Button>(R.id.getVerifyCode).text =
                        getString(R.string.UserInfo_GetVerificationCode)
                    requireView().findViewById<Button>(R.id.getVerifyCode).isEnabled = true
                }
            }
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_input_verify_code
    }
    @SuppressLint("SetTextI18n")
    override fun initView(root: View) {
        super.initView(root)

        val codeArray = arrayOf(
            requireView().findViewById<TextView>(R.id.code0),
            requireView().findViewById<TextView>(R.id.code1),
            requireView().findViewById<TextView>(R.id.code2),
            requireView().findViewById<TextView>(R.id.code3),
            requireView().findViewById<TextView>(R.id.code4)
        )

        // The fragment must be created through newInstance, which stores this parcelable under the
        // same key; otherwise the non-null assertion throws.
        verifyCode = arguments!!.getParcelable<VerifyCode>("verifyCode")!!

        // Must be set before countDownTimer.start() below, because the lazy timer reads countTime
        // when it is first built.
        countTime = verifyCode!!.timeout

        // Shows the phone number saved by an earlier step after the tip text.
        requireView().findViewById<TextView>(R.id.phoneNumAlert).text =
            getString(R.string.Login_PhoneCodeTips) + LoginActivity.registerData["phoneNo"] as String?
        requireView().findViewById<TextView>(R.id.help).setOnClickListener(
            object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    v ?: uploadNullPointerException()
                    activity!!.startActivity(
                        Intent(
                            activity!!,
                            UserFeedbackActivity::class.java
                        )
                    )
                }
            }
        )
        requireView().findViewById<EditText>(R.id.inputCode)
            .addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // All five boxes are cleared first, so deleting characters empties the boxes
                    // past the new length.
                    codeArray.forEach { it.text = "" }

                    val codeStr =
                        requireView().findViewById<EditText>(R.id.inputCode).text.toString()

                    var index = 0
                    for (i in codeStr.indices) {
                        codeArray[index++].text = codeStr[i].toString()
                    }

                    // Reaching exactly five characters hides the keyboard and sends the code
                    // automatically, with no confirm button; this happens again each time the text
                    // returns to five characters.
                    if (requireView().findViewById<EditText>(R.id.inputCode).text.length == 5) {
                        KeyBoardUtil.HideKeyboard(requireView().findViewById<EditText>(R.id.inputCode))
                        verificationVerifyCode()
                    }
                }

                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

            })

        // Started once the view is ready; countTime already holds the timeout from the arguments.
        countDownTimer.start()
        requireView().findViewById<Button>(R.id.getVerifyCode).setOnClickListener(
            object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    v ?: uploadNullPointerException()
                    getVerifyCode()
                }
            }
        )

        requireView().findViewById<ImageView>(R.id.back).setOnClickListener(
            object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    v ?: uploadNullPointerException()
                    activity!!.onBackPressed()
                }
            }
        )
        // The keyboard opens only when the field is empty, so the typed text is kept when the view
        // is rebuilt.
        if (requireView().findViewById<EditText>(R.id.inputCode).length() == 0)
            KeyBoardUtil.openKeybord(requireView().findViewById(R.id.inputCode), requireActivity())
        // Long clicks on the code input are consumed
        requireView().findViewById<EditText>(R.id.inputCode)
            .setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    return true
                }
            })
    }

    override fun monDestroyView() {
        // Cancelling stops ticks that would call requireView, which throws once the fragment has
        // no view.
        countDownTimer.cancel()
        super.monDestroyView()
    }

    @SuppressLint("SetTextI18n")
    fun getVerifyCode() {
        // The same millisecond value goes into the hash and is also sent as its own parameter, so
        // both sides can build the same string.
        val salt = System.currentTimeMillis()
        val phoneNum = LoginActivity.registerData["phoneNo"] as String?
        // Request signature: SHA-256 over the salt, the timestamp and the phone number
        val token = Sha256.SALT + salt + phoneNum
        var tokens = Sha256.getSHA256(token)
        iPost.resendVerifyCode(
            LoginActivity.registerData["phoneNo"] as String?,
            null,
            tokens,
            salt
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<VerifyCode>(this@InputVerifyCodeFragment) {
                override fun onSuccess(result: VerifyCode) {
                    // Taking the new VerifyCode makes a later verification use the new hash
                    // instead of the one from the arguments.
                    verifyCode = result
                    countTime = result.timeout
                    // The button stays disabled until onTick or onFinish re-enables it.
                    requireView().findViewById<Button>(R.id.getVerifyCode).isEnabled = false
                    countDownTimer.start()
                }
            })
    }

    private fun verificationVerifyCode() {
        // The loading dialog cannot be dismissed by the user; onSuccess and onError both close it.
        activity?.showLoading()?.apply {
            setCancelable(false)
        }

        iPost.verifyCode(
            LoginActivity.registerData["phoneNo"] as String?,
            verifyCode!!.phone_code_hash,
            requireView().findViewById<EditText>(R.id.inputCode).text.toString(),
            JSON.toJSONString(YxUtil.getInstance().getInputDevice())
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<VerifyResult>(this@InputVerifyCodeFragment) {
                override fun onSuccess(result: VerifyResult) {
                    dismissLoading()
                    if (result.result) {
                        activity?.justFirebaseEvent("Verification_code_pass")
                        activity?.apply {
                            // Stores the registration token in the shared map so later screens can
                            // read it.
                            LoginActivity.registerData["registerToken"] =
                                result.reg_token

                            // Checked before popping, because the pop may remove an existing
                            // InputPasswordFragment from the stack.
                            var needStartFragForUpdatePsw =
                                supportFragmentManager.findFragmentByTag(InputPasswordFragment::class.java.simpleName) != null

                            // With flags 0 this pops everything above the InputPhoneNumFragment
                            // entry but keeps that entry, so Back from the password screen returns
                            // to phone entry and skips this screen.
                            supportFragmentManager.popBackStack(
                                InputPhoneNumFragment::class.java.simpleName, 0
                            )

                            // The password fragment is added under its own class name as both
                            // back-stack name and tag, which is the tag the check above looks for
                            // next time.
                            supportFragmentManager.beginTransaction()
                                .addToBackStack(InputPasswordFragment::class.java.simpleName)
                                .replace(
                                    R.id.container,
                                    InputPasswordFragment.newInstance(
                                        needStartFragForUpdatePsw = needStartFragForUpdatePsw
                                    ),
                                    InputPasswordFragment::class.java.simpleName
                                )
                                .commitAllowingStateLoss()
                        }
                    } else {
                        activity?.justFirebaseEvent("Verification_code_fail")
                        e("验证码验证失败", TAG)
                        // The typed code stays in the field, so the user has to edit it; reaching
                        // five characters again sends it again.
                        showCustomToast(getString(R.string.Start_WrongCode))
                    }
                }

                override fun onError(code: Int, error: Throwable): Boolean {
                    super.onError(code, error)
                    // The loading dialog is closed after the base error handling runs.
                    dismissLoading()
                    activity?.justFirebaseEvent("Verification_code_fail")
                    return false
                }

                override fun onComplete() {
                    super.onComplete()
                }
            })

    }
    companion object {
        @JvmStatic
        fun newInstance(verifyCode: VerifyCode) =
            InputVerifyCodeFragment().apply {
                // The key "verifyCode" must match the one initView reads.
                arguments = Bundle().apply {
                    putParcelable("verifyCode", verifyCode)
                }
            }
    }
}
