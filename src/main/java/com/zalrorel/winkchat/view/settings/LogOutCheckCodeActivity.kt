/*
 * Runs the last step of account deletion. It shows the phone number from the "phone" extra,
 * requests a verification code for it as soon as the screen opens and keeps the returned hash.
 * Pressing confirm sends that hash and the typed code to deleteUser, then shows a success toast
 * and calls UserManager's exit.
 */
package com.zalrorel.winkchat.view.settings

import android.os.Bundle
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.SentCode
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.iwidget.phonecode.FocusPhoneCode
import kotlinx.android.synthetic.main.activity_logout_checkcode.*

class LogOutCheckCodeActivity : BaseActivity() {

    // Hash that comes back with the sent code and is passed to deleteUser. It stays an empty
    // string until the send request answers, or when the response carries no hash.
    var hash: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_logout_checkcode
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)

        val asPhone = intent.getStringExtra("phone");
        tvPhone.text = format(
            R.string.Wd_SendCode,
            asPhone
        )

        this@LogOutCheckCodeActivity.main {
            val result: SentCode.Result = getIPost()
                .sendCode(asPhone, "123456")
                .checkAndGet(true)

            dismissLoading()
            hash = result.phone_code_hash ?: "";
        }
        etCode.setOnCallbackListener(object : FocusPhoneCode.onCallbackListener {
            // The widget reports here whether the typed code is complete, which toggles the
            // confirm button. onCallback does nothing, so finishing the code does not submit it.
            override fun onTextCallback(canNext: Boolean) {
                tvNext.isEnabled = canNext;
            }

            override fun onCallback() {
            }
        })
        tvNext.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                this@LogOutCheckCodeActivity.showLoading()
                this@LogOutCheckCodeActivity.main {
                    getIPost()
                        .deleteUser(hash, etCode.phoneCode)
                        .checkAndGet(true)
                    // These lines run only after checkAndGet returns, so a failed deletion shows
                    // no success toast and does not exit.
                    dismissLoading()
                    showToast(getString(R.string.Settings_SuccessfulCancellation))
                    UserManager.getInstance().exit();
                }
            }

        });
    }
}
