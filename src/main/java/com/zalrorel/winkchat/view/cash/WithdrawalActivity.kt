package com.zalrorel.winkchat.view.cash

import android.content.Intent
import android.os.Bundle
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.user.WithdrawalRecordActivity
import kotlinx.android.synthetic.main.a_withdrawal.*

/**
 * Shown after a withdrawal request was accepted: the diamonds taken ("amount") and the money that
 * reaches the account ("real_amount"), both as sent by CashActivity.
 */
class WithdrawalActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.a_withdrawal

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        tvTitle.text = getString(R.string.Diamond_WithDSuccess)
        ivBack.setOnClickListener { finish() }
        tvAmount.text = getString(R.string.Diamond_DiamondExpend, intent.extras?.get("amount")?.toString() ?: "")
        tvRealAmount.text = getString(R.string.Withdraw_ActualToAccount, intent.extras?.get("real_amount")?.toString() ?: "")
        tvTips.text = getString(R.string.Diamond_PickTips)
        tvRecord.setOnClickListener {
            startActivity(Intent(this, WithdrawalRecordActivity::class.java))
            finish()
        }
        tvOk.setOnClickListener { finish() }
    }
}
