/*
 * Lets the user clear the teenager-mode password by proving who they are. The entered name and ID
 * number are compared with real_name and idcard of UserManager's current user. On a match, the
 * stored password is overwritten with an empty string, TeenagerSafeStateActivity opens with
 * clear_pwd set, and this screen finishes. On a mismatch, a centred dialog offers a retry or a
 * cancel. Empty input shows a toast instead.
 */
package com.zalrorel.winkchat.view.user

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity

import kotlinx.android.synthetic.main.activity_forget_teenager_safe_pwd.*

class ForgetTeenagerSafePwdActivity : BaseActivity() {

    // Holds the last dialog shown by showErrorPwdDialog, so that its own buttons can dismiss it.
    var dialog: Dialog? = null
    override fun getLayoutId(): Int
        = R.layout.activity_forget_teenager_safe_pwd


    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        tvTitle.text = getString(R.string.Teenager_CloseAuthentication)

        tv_start_verify.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // Read at each click: a retry's setText("") gives the fields new Editable objects.
                val name = et_name.text

                val idNum = et_id_card.text

                // This only reports a missing view and does not return, so the check below still
                // runs.
                if (v == null) uploadNullPointerException()
                // Both fields must be non-empty; if either is empty, only the toast is shown and
                // nothing is compared.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idNum)) {
                    val userInfo = UserManager.getInstance().userInfo
                    // The match is exact and case-sensitive, with no trimming, so a name typed
                    // with a trailing space is treated as wrong.
                    if (name.toString() == userInfo.real_name && idNum.toString() == userInfo.idcard) {
                        // The value under this file and key is replaced with an empty string
                        // rather than removed.
                        SPUtil.write("teenager_safe_file", "teenager_safe_pwd_key", "")

                        startActivity(Intent(this@ForgetTeenagerSafePwdActivity, TeenagerSafeStateActivity::class.java).apply {
                            // The clear_pwd extra separates this path from the dialog's cancel
                            // button, which opens the same activity without it.
                            putExtra("clear_pwd", true)
                        })
                        finish()
                    } else showErrorPwdDialog()
                } else
                    showCustomToast(getString(R.string.Teenager_IdentityInformationNotBeNull))
            }
        })
    }

    internal fun showErrorPwdDialog() {

        // The button listeners run only on later clicks, after the cast result has been stored in
        // dialog, so dialog?.let finds it there.
        dialog = DialogUtil.showCenterDialog(this, R.layout.dialog_normal_layout, object : InitView {
            override fun initView(v: View) {
                v.findViewById<TextView>(R.id.tvDialogTitle).visibility = View.GONE
                v.findViewById<TextView>(R.id.tvDialogContent).text = getString(R.string.Identify_InformationTip)
                v.findViewById<TextView>(R.id.right_bt).text = getString(R.string.Teenager_EnterSafe)
                v.findViewById<TextView>(R.id.left_bt).text = getString(R.string.Common_Cancel)
                v.findViewById<TextView>(R.id.right_bt).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) uploadNullPointerException()
                        dialog?.let { DialogUtilKt.tryDismiss(it) }
                        // A retry empties both fields and puts the keyboard on the name field, so
                        // the user can type both values again.
                        et_name.setText("")
                        et_id_card.setText("")
                        KeyBoardUtil.showSoftInputFromWindow(this@ForgetTeenagerSafePwdActivity, et_name)
                    }
                })
                v.findViewById<TextView>(R.id.left_bt).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) uploadNullPointerException()
                        dialog?.let { DialogUtilKt.tryDismiss(it) }
                        // Cancel leaves the stored password as it is and moves to the state
                        // screen, finishing this one.
                        startActivity(Intent(this@ForgetTeenagerSafePwdActivity, TeenagerSafeStateActivity::class.java))
                        finish()
                    }
                })
            }
        }) as Dialog
    }
}
