/*
 * Runs a real-name identity check screen: a user who is already certified goes straight to the
 * success view, and anyone else gets a form for a name and ID number. Submitting the form opens a
 * confirmation dialog, and confirming it calls submitMessage, which posts both values, updates the
 * cached user info and then shows the success view. The realName and idCard fields carry the
 * entered values from the form through the dialog to the request and the masked display.
 */
package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.activity_certification.*

class CertificationActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_certification

    // Set from the form on each submit tap and read later by the confirmation dialog's text and
    // its confirm button.
    private var realName: String? = null
    // Filled either from the stored profile or from the form, and must be non-null before
    // showSuccessView runs.
    private var idCard: String? = null

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        tvTitle.text = getString(R.string.Identify_Title)
        // The certified path skips the form setup and click wiring entirely, reusing the stored ID
        // number for the masked display.
        if (UserManager.getInstance().userInfo.certified) {
            idCard = UserManager.getInstance().userInfo?.idcard
            showSuccessView()
            return
        }

        title_layout.apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            // The status bar is merged into the transparent title area, so its height is added to
            // the top margin to keep the title bar below it.
            val stateHeight = ScreenUtil.getStatusBarHeight(this@CertificationActivity)
            val lp = layoutParams as ConstraintLayout.LayoutParams
            lp.setMargins(lp.leftMargin, lp.topMargin + stateHeight, lp.rightMargin, lp.bottomMargin)
            title_layout.layoutParams = lp
            tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_ffffff))
            ivBack.setColorFilter(ContextCompat.getColor(context, R.color.color_ffffff))
            StatusBarUtil.mergeStatus(this@CertificationActivity)
        }
        tv_certification_submit.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Both fields are checked in order, and the first empty one gets a toast and focus
                // while the dialog is never shown.
                realName = et_real_name.text?.toString()
                if (TextUtils.isEmpty(et_real_name.text)) {
                    R.string.Identify_RealNameHint.showToast()
                    et_real_name.requestFocus()
                    return
                }

                idCard = et_id_card.text?.toString()
                if (TextUtils.isEmpty(et_id_card.text)) {
                    R.string.Wd_IDCardNum.showToast()
                    et_id_card.requestFocus()
                    return
                }
                // Declared before the dialog is built so the button listeners can capture it, and
                // they only dismiss once the assignment has happened.
                var dialog: Dialog? = null
                dialog = DialogUtil.showCenterDialog(this@CertificationActivity, R.layout.confirm_certification_dialog_layout, InitView { rootView ->
                    rootView.findViewById<TextView>(R.id.dialog_tv_real_name).text = getString(R.string.Identify_RealNameShow, realName)
                    rootView.findViewById<TextView>(R.id.dialog_tv_id_card).text = getString(R.string.Identify_IdCardShow, idCard)

                    rootView.findViewById<TextView>(R.id.dialog_tv_fix_message).run {
                        background = ShapeAndSelectUtil.createShape(this@CertificationActivity, "#EDEEF2-20")
                        setOnClickListener { dialog?.let { DialogUtilKt.tryDismiss(it) } }
                    }

                    rootView.findViewById<TextView>(R.id.dialog_tv_confirm_message).run {
                        background = ShapeAndSelectUtil.createShape(this@CertificationActivity, "#00BBFF-20")
                        setOnClickListener {
                            dialog?.let { DialogUtilKt.tryDismiss(it) }
                            // Both values were checked as non-empty before this dialog could open.
                            submitMessage(realName!!, idCard!!)
                        }
                    }
                })
            }
        })
    }

    //submit
    private fun submitMessage(realName: String, idCard: String) {
        showLoading()
        // The first block handles success, and the error block shows the server message in a
        // dialog only for code 400, returning true there and false for other codes.
        IPost.realNameCertification(realName, idCard)
                .startRequest(this) {
                    dismissLoading()
                    // Updating the cached profile means reopening this screen takes the
                    // already-certified path.
                    UserManager.getInstance().userInfo?.run {
                        certified = true
                        real_name = realName
                        idcard = idCard
                    }
                    showSuccessView()
                }.error { code, t ->
                    if (code == 400) {
                        var dialog: Dialog? = null
                        dialog = DialogUtil.showCenterDialog(this@CertificationActivity, R.layout.dialog_common_prompt_layout, InitView { rootView ->
                            rootView.findViewById<TextView>(R.id.tv_content).text = t.message!!
                            rootView.findViewById<TextView>(R.id.tv_i_know).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                                override fun onPreventClick(v: View?) {
                                    if (v == null) {
                                        uploadNullPointerException()
                                    }
                                    dialog?.let { DialogUtilKt.tryDismiss(it) }
                                }
                            })
                        })
                        true
                    } else {
                        false
                    }
                }
    }

    private fun showSuccessView() {
        tvTitle.setTextColor(ContextCompat.getColor(this, R.color.color_333333))
        ivBack.setColorFilter(ContextCompat.getColor(this, R.color.color_333333))
        cl_edit_info_layout.visibility = View.GONE
        iv_title_bg.visibility = View.GONE
        // The success layout comes from a stub, so tv_secret_id_card only exists after this
        // inflate call.
        viewStub.inflate()
        tv_secret_id_card.text = getSecretIdNum(idCard!!, 2, 3)
        // Set on both the fresh and the already-certified paths, so the caller sees RESULT_OK
        // whenever the success view appears.
        setResult(Activity.RESULT_OK)
    }
}

// Masks every character after headIndex, leaving the last tailShowNum characters visible.
fun getSecretIdNum(str: String, headIndex: Int = 0, tailShowNum: Int = 0): CharSequence = StringBuilder().apply {
    for (index in 0 until str.length) {
        // Indices from headIndex + 1 through length − tailShowNum − 1 are replaced. For an
        // 18-character ID with (2, 3), indices 3 to 14 become 12 stars, leaving 3 characters at
        // each end. When the range is empty, as with a 5-character string, the text is returned
        // unchanged.
        if (index in (headIndex + 1)..(str.length - tailShowNum - 1)) {
            append("*")
            continue
        }
        append(str[index])
    }
}.toString()
