/*
 * Binds a phone number to the current account in two network steps. The send-code button posts the
 * full number (the prefix text plus the typed digits) and keeps the returned hash. The next button
 * then posts the number, the typed code and that hash to confirm the binding. The prefix comes
 * from SelectCountryActivity, whose returned CountryBean code fills the prefix view that both
 * requests read. On success, the locally held user info gets a new binding carrying the phone, and
 * the screen closes.
 */
package com.zalrorel.winkchat.view.settings

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.databinding.SettingBindPhoneBinding
import com.zalrorel.winkchat.listener.Presenter
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.BindAccount
import com.zalrorel.winkchat.model.beans.BindPhoneCodeBean
import com.zalrorel.winkchat.model.beans.CountryBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.TimeCount
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.getValue
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.BaseBindActivity
import com.zalrorel.winkchat.view.toast.IToast

class SettingBindPhoneActivity : BaseBindActivity<SettingBindPhoneBinding>(),
    Presenter {
    /**
     * These views are looked up by id in init, so they stay null until monCreate has run; the
     * click handlers use them with non-null assertions.
     */
    private var etPhoneNumber: EditText? = null
    private var etCode: EditText? = null
    private var tvSendCode: TextView? = null
    /**
     * Set from the send-code response, with a missing hash stored as an empty string, and sent
     * back unchanged with the confirm request.
     */
    var codeHash = ""
    /**
     * Assigned just before the confirm request, and copied into the local user binding only after
     * that request returns.
     */
    lateinit var phoneNum: String

    override fun monCreate(bundle: Bundle?) {
        super.monCreate(bundle)
        // Both the page layout and its title bar send their clicks to onClick through this
        // presenter.
        mBinding.presenter = this
        mBinding.msgTitleLayout.presenter = this
        init()
    }

    private fun init() {
        etCode = findViewById(com.cuechat.voice.group.R.id.etCode)
        etPhoneNumber = findViewById(com.cuechat.voice.group.R.id.etPhoneNumber)
        tvSendCode = findViewById(R.id.tvSendCode)
        mBinding.msgTitleLayout.title.text = toText(R.string.Bind_Phone)
        mBinding.msgTitleLayout.rightContent.visibility = View.GONE
        // The 500 given to the listener is the window in which repeated taps are ignored, so a
        // quick double tap opens the country picker once.
        findViewById<LinearLayout>(R.id.llPhonePrefix).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // pick a country and show its dialling code as the phone prefix
                this@SettingBindPhoneActivity.jumpForResult2(Intent(this@SettingBindPhoneActivity, SelectCountryActivity::class.java), true) { result: Intent ->
                    val bean = result.getSerializableExtra("bean") as CountryBean
                    findViewById<TextView>(R.id.tvPhonePrefix).text = bean.code
                }
            }
        })
        // The keyboard opened here for the number field is hidden again in monDestroy.
        KeyBoardUtil.ShowKeyboard(etPhoneNumber)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.cuechat.voice.group.R.id.navi_back -> finish()
            R.id.tvSendCode -> { //发送验证码
                val phone = etPhoneNumber!!.text.toString()
                if (TextUtils.isEmpty(phone)) {
                    IToast.show(this, toText(R.string.Error_PhoneNumberEmpty))
                    return
                }
                showLoading(this)
                main(this){
                    // The finally clears the loading indicator whether the request returns or
                    // checkAndGet throws. On a throw, the rest of this block is skipped, so no
                    // hash is stored and no countdown starts.
                    val bindInfo: BindPhoneCodeBean = try {
                        getIPost().bindPhone1(findViewById<TextView>(R.id.tvPhonePrefix).getValue() + phone).checkAndGet()
                    } finally {
                        dismissLoading()
                    }
                        codeHash = bindInfo.phone_code_hash?:""
                        IToast.show(this@SettingBindPhoneActivity, format(R.string.Wd_SendCode, etPhoneNumber?.getValue()))
                        // The arguments are 60000 ms in total and 1000 ms per step, which gives 60
                        // steps on the send button.
                        val timer = TimeCount(60000, 1000, tvSendCode!!) //60s
                        timer.start() //倒计时验证码
                    }
            }
            R.id.bindphone_next -> {
                if (TextUtils.isEmpty(etPhoneNumber!!.text)) {
                    IToast.show(this, toText(R.string.Error_PhoneNumberEmpty))
                    return
                }
                if (TextUtils.isEmpty(etCode!!.text)) {
                    IToast.show(this, toText(R.string.Login_PhoneCodeTitle))
                    return
                }
                //验证手机验证码
                showLoading(this)
                // The prefix text is joined directly to the digits with no separator; for example,
                // "44" and "7700" give "447700".
                phoneNum =  findViewById<TextView>(R.id.tvPhonePrefix).getValue() + etPhoneNumber!!.text
                main(this){
                    try {
                        getIPost().bindPhone2(findViewById<TextView>(R.id.tvPhonePrefix).getValue() + etPhoneNumber!!.text, etCode!!.getValue(), codeHash).checkAndGet()
                    } finally {
                        dismissLoading()
                    }
                    //更新本地数据
                    if (UserManager.getInstance().userInfo != null) {
                        UserManager.getInstance().userInfo.binding = BindAccount()
                        UserManager.getInstance().userInfo.binding.phone = this@SettingBindPhoneActivity.phoneNum
                    }
                    showToast(R.string.Wd_BindCardSuccess)
                    finish()
                }
            }
        }
    }

    override fun monDestroy() {
        KeyBoardUtil.HideKeyboard(etPhoneNumber)
        super.monDestroy()
    }

    override fun getLayoutId() = R.layout.setting_bind_phone
}
