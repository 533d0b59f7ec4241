/*
 * Collects the details for binding a PayPal or Payoneer withdrawal account, with the mode chosen
 * by the "paypal" intent extra, which also sets the title, rules text, ID label, hint and whether
 * the email field is shown. One shared text watcher rechecks the fields after every edit and
 * switches the next button between a disabled grey look and an enabled yellow look. Tapping next
 * opens a confirmation dialog. Confirming closes it and calls bindCard, which submits through
 * IPost.addBankCard inside main and, on success, returns RESULT_OK and finishes.
 */
package com.zalrorel.winkchat.view.cash

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.openKeyboard
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.value
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.activity_bind_payoneer.*
import kotlinx.android.synthetic.main.dialog_confirm_bankcard.view.*

class BindPayTypeActivity : BaseActivity() {

    // Each extra is read lazily on first use; bindText becomes the rules text in PayPal mode and
    // bindPayoneerText in Payoneer mode.
    private val bindText by lazyNONE { intent.getStringExtra("bindText") }
    private val bindPayoneerText by lazyNONE { intent.getStringExtra("payoneer_text") }
    // A missing extra defaults to false, so the screen falls back to Payoneer mode.
    private val isPayPal by lazyNONE { intent.getBooleanExtra("paypal", false) }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        tvTitle.text =
            if (isPayPal) R.string.Wd_PalTitle.toText() else R.string.Diamond_One.toText()
        tvRuler.text = if (isPayPal) bindText else bindPayoneerText
        // Kept as a nullable var captured by the dialog's click handlers, so they can dismiss
        // whichever dialog the latest tap on next created.
        var dialog: Dialog? = null
        // The next button is enabled only once every required field is filled in
        val textWatcher = object : TextWatcher {

            // Fields are checked in order and the first empty one disables the button. Email
            // counts only outside PayPal mode, so in PayPal mode a filled name, card number and ID
            // enable the button even while email is empty.
            override fun afterTextChanged(s: Editable?) {
                var drawable: Drawable
                if (etUserName.value.isNullOrEmpty()) {
                    tvNext.isEnabled = false
                    tvNext.setTextColor(resources.getColor(R.color.color_grey_999999))
                    drawable = ShapeAndSelectUtil.createShape(
                        context = this@BindPayTypeActivity,
                        background = "#ffedeef2-20"
                    )
                } else if (etCardIdNumber.value.isNullOrEmpty()) {
                    tvNext.isEnabled = false
                    tvNext.setTextColor(resources.getColor(R.color.color_grey_999999))
                    drawable = ShapeAndSelectUtil.createShape(
                        context = this@BindPayTypeActivity,
                        background = "#ffedeef2-20"
                    )
                } else if (!isPayPal && etEmailId.value.isNullOrEmpty()) {
                    tvNext.isEnabled = false
                    tvNext.setTextColor(resources.getColor(R.color.color_grey_999999))
                    drawable = ShapeAndSelectUtil.createShape(
                        context = this@BindPayTypeActivity,
                        background = "#ffedeef2-20"
                    )
                } else if (etPayoneerId.value.isNullOrEmpty()) {
                    tvNext.isEnabled = false
                    tvNext.setTextColor(resources.getColor(R.color.color_grey_999999))
                    drawable = ShapeAndSelectUtil.createShape(
                        context = this@BindPayTypeActivity,
                        background = "#ffedeef2-20"
                    )
                } else {
                    tvNext.isEnabled = true
                    tvNext.setTextColor(resources.getColor(R.color.color_333333))
                    drawable = ShapeAndSelectUtil.createShape(
                        context = this@BindPayTypeActivity,
                        background = "#FFFFF133-20"
                    )
                }
                // Every branch assigns drawable, so the background is replaced on each edit along
                // with the enabled state and text color.
                tvNext.background = drawable
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) = Unit
        }
        etUserName.addTextChangedListener(textWatcher)
        etCardIdNumber.addTextChangedListener(textWatcher)
        etPayoneerId.addTextChangedListener(textWatcher)
        // Email is watched only in Payoneer mode, matching the condition in afterTextChanged.
        if (!isPayPal) etEmailId.addTextChangedListener(textWatcher)

        etPayoneerId.hint =
            getString(if (isPayPal) R.string.Wd_InputPalIDTip else R.string.Diamond_OneIDDes)
        tvPayonnerIdLabel.text =
            getString(if (isPayPal) R.string.Diamond_PayPalID else R.string.Diamond_OneID)

        // Hides the email input and its label in PayPal mode.
        etEmailId.setShow(!isPayPal)
        tvEmailIdLabel.setShow(!isPayPal)

        tvNext.click {
            dialog = DialogUtil.showCenterDialog(
                this@BindPayTypeActivity,
                R.layout.dialog_confirm_bankcard,
                {
                    it.tvTitle.text =
                        getString(R.string.Diamond_BindIDTitle)
                    it.tvContent.text =
                        getString(R.string.Diamond_BindIDDes)
                    // Cancel only closes the dialog and submits nothing.
                    it.tvCancel.click { dialog?.let { d -> DialogUtilKt.tryDismiss(d) } }
                    it.tvOk.click {
                        dialog?.let { d -> DialogUtilKt.tryDismiss(d) }
                        // Field values are read when OK is tapped, not when the dialog opened.
                        // cardType tells the server which account kind this is.
                        bindCard(
                            userName = etUserName.value,
                            cardId = etCardIdNumber.value,
                            payTypeId = etPayoneerId.value,
                            email = etEmailId.value,
                            cardType = if (isPayPal) "paypal" else "payoneer"
                        )
                    }
                }
            )
            dialog?.show()

        }

        // Focuses the first field and raises the keyboard when the screen opens.
        etUserName.requestFocus()
        openKeyboard()
    }

    private fun bindCard(
        userName: String?,
        cardId: String?,
        payTypeId: String?,
        email: String?,
        cardType: String?
    ) {
        main {
            // Null inputs are sent as empty strings. The PayPal or Payoneer ID travels in
            // swift_code, and phone_no, bank and id_card are always empty. checkAndGet's result is
            // used as the success flag.
            val success = IPost.addBankCard(
                name = userName ?: "",
                card_no = cardId ?: "",
                swift_code = payTypeId ?: "",
                phone_no = "",
                bank = "",
                id_card = "",
                card_type = cardType ?: "",
                email = email ?: ""
            ).checkAndGet()
            // Runs whatever the outcome. On failure the activity stays open with the entered
            // values kept, so the user can retry.
            dismissLoading()
            if (success) {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    // Supplies BaseActivity with the layout whose views the synthetic imports reference.
    override fun getLayoutId(): Int = R.layout.activity_bind_payoneer

}
