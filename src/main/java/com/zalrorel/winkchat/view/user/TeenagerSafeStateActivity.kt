/*
 * Shows whether teenager mode is on, judging only by whether a teenager password is stored in
 * shared preferences, and lets the user switch the mode. initView reads that stored value, sets
 * teenagerModelIsOpen and restyles the page from it. It runs on first create and again from
 * onNewIntent, where the new intent may carry a "clear_pwd" flag that shows a success toast. The
 * switch button sends the user to login, to a certification dialog or to the password screen,
 * depending on login and certification state. While the flag is true, the back arrow is hidden and
 * back presses are ignored.
 */
package com.zalrorel.winkchat.view.user

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.WebViewActivity

class TeenagerSafeStateActivity : BaseActivity() {

    /**
     * Set only in initView, from whether the stored password is non-empty. The back-press handler
     * and the password-screen result callback read it, so it must be refreshed before either of
     * them runs.
     */
    private var teenagerModelIsOpen = false

    // 未认证弹层
    var dialog: Dialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_teenager_safe_state
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        initView()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Running initView again rebuilds the page from storage, because the password screen may
        // have set or cleared the password in the meantime. setOnClickListener replaces the
        // earlier listeners, so clicks are not handled twice.
        initView(intent)
    }

    private fun initView(intent: Intent? = null) {
        val teenagerSafePwd = SPUtil.readString(
            "teenager_safe_file",
            "teenager_safe_pwd_key"
        )
        // Null and an empty string both count as closed; any non-empty string counts as open.
        teenagerModelIsOpen = !teenagerSafePwd.isNullOrEmpty()

        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = getString(R.string.Teenager_Title)
        // 少年模式开启，点击手机返回键不可返回上一页
        val ivBack = findViewById<ImageView>(R.id.ivBack)
        ivBack.visibility = if (teenagerModelIsOpen) View.GONE else View.VISIBLE
        // 头部图片
        val teenagerImageRes = if (teenagerModelIsOpen) {
            // 少年模式开启
            R.mipmap.teenager_safe_icon
        } else {
            // 少年模式关闭
            R.mipmap.teenager_safe_icon
        }
        val ivImg = findViewById<ImageView>(R.id.iv_teenager_safe_img)
        ivImg.setImageResource(teenagerImageRes)

        val tvSafeState = findViewById<TextView>(R.id.tv_teenager_safe_state)
        val safeStateTextColor =
            if (teenagerModelIsOpen) R.color.color333 else R.color.color_999
        tvSafeState.setTextColor(ContextCompat.getColor(this, safeStateTextColor))
        tvSafeState.text = getString(
            if (teenagerModelIsOpen) R.string.Teenager_SafeStateOpen
            else R.string.Teenager_SafeStateClosed
        )

        val tvSafeTipLabel = findViewById<TextView>(R.id.tv_teenager_safe_tip_label)
        // 少年模式开启，隐藏温馨提示标签
        tvSafeTipLabel.visibility = if (teenagerModelIsOpen) View.GONE else View.VISIBLE

        // 更改少年模式按钮
        val tvChangeState = findViewById<TextView>(R.id.tv_change_teenager_state)
        tvChangeState.text =
            getString(
                if (teenagerModelIsOpen) R.string.Teenager_CloseTeenagerSafeModel
                else R.string.Teenager_OpenTeenagerSafeModel
            )
        tvChangeState.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // The checks run in order. A user who is not logged in goes to login, a logged-in
                // but uncertified user sees the dialog, and only a certified user reaches the
                // password screen.
                if (UserManager.getInstance().loginState != UserManager.LoginState.LOGINED) {
                    UserManager.getInstance().jumpLogin(this@TeenagerSafeStateActivity.getActivity())
                } else if (!UserManager.getInstance().userInfo.certified) {
                    showCertifyTipDialog()
                } else {
                    this@TeenagerSafeStateActivity.jumpForResult2(
                        Intent(this@TeenagerSafeStateActivity, TeenagerSafeSetPwdActivity::class.java),
                        true
                    ) {
                        // When the password screen returns, this page closes only if the field is
                        // true at that moment.
                        if (teenagerModelIsOpen) {
                            finish()
                        }
                    }
                }
            }
        })

        // 少年模式说明
        val teenagerSafeStatementStr =
            "${getString(R.string.Teenager_SafeProtection)} <font color=\"#999999\">%s"

        // The %s is filled with the statement text. The result is the protection text followed by
        // a grey font tag around the statement, which Html.fromHtml then renders.
        val tvTeenagerSafeStatement =
            String.format(teenagerSafeStatementStr, getString(R.string.Teenager_Statement))

        val tvTeenagerSafeProtocol = findViewById<TextView>(R.id.tv_teenager_safe_protocol)
        // The tvTeenagerSafeStatement@ prefix only labels the expression and does not change the
        // value passed in.
        tvTeenagerSafeProtocol.text = Html.fromHtml(tvTeenagerSafeStatement@ tvTeenagerSafeStatement)

        // 点击跳转H5
        tvTeenagerSafeProtocol.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Starts the in-app web view from the activity that hosts this text view and
                // passes the page address under the "url" extra.
                val activity = tvTeenagerSafeProtocol.getActivity()
                activity.startActivity(Intent(activity, WebViewActivity::class.java).apply {
                    putExtra("url", "https://static.app.example/h5/teenmode.html")
                })
            }
        })

        // On first create the intent is null, and a missing extra also gives false. So the toast
        // shows only when a caller sets "clear_pwd" to true.
        val isClearPwd = intent?.getBooleanExtra("clear_pwd", false) ?: false

        if (isClearPwd) {
            val msg = getString(R.string.Teenager_CloseModelSuccess)
            showCustomToast(msg)
        }

    }

    // 显示未认证提示弹框
    private fun showCertifyTipDialog() {
        // The returned dialog is kept in the field so that both button handlers can dismiss it.
        // The title is hidden, and the right button becomes the go-to-certification action.
        dialog = DialogUtil.showCenterDialog(this, R.layout.dialog_normal_layout, InitView {
            it.findViewById<TextView>(R.id.tvDialogTitle).visibility = View.GONE
            val mBtnCancel = it.findViewById<TextView>(R.id.left_bt)
            val mBtnConfirm = it.findViewById<TextView>(R.id.right_bt)
            it.findViewById<TextView>(R.id.tvDialogContent).text = getString(R.string.Teenager_NoIDError)
            it.findViewById<TextView>(R.id.right_bt).text = getString(R.string.Teenager_GoBind)
            mBtnCancel.text = getString(R.string.Common_Cancel)

            mBtnConfirm.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    dialog?.let { d -> DialogUtilKt.tryDismiss(d) }
                    startActivity(Intent(this@TeenagerSafeStateActivity, CertificationActivity::class.java))
                }
            })
            mBtnCancel.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    dialog?.let { d -> DialogUtilKt.tryDismiss(d) }
                    // Cancel dismisses the dialog and also finishes this page, so declining
                    // certification leaves the screen.
                    finish()
                }
            })
        })
    }

    /**
     * While the mode is open the back press is dropped, which matches the hidden back arrow. When
     * the mode is closed, the base handling runs.
     */
    override fun monBackPressed() {
        /*少年模式开启时不处理返回键*/
        if (!teenagerModelIsOpen)
            super.monBackPressed()
    }
}
