/*
 * Shows the details of one withdrawal record passed in the "data" Intent extra. These are the
 * destination, amounts, trade number, times, status and reason. Everything is set once in
 * monCreate. Amounts are read as hundredths and times as seconds. Two rows are shown or hidden by
 * the transfer and status fields.
 */
package com.zalrorel.winkchat.view.user

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.WithdrawalRecordBean
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity

import java.text.SimpleDateFormat
import java.util.Date

class WithdrawalDetailActivity : BaseActivity() {

    @SuppressLint("SetTextI18n")
    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.Withdraw_Detail)
        val withdrawalRecordBean =
            intent.getSerializableExtra("data") as WithdrawalRecordBean
        findViewById<TextView>(R.id.tv).text = when (withdrawalRecordBean.channel) {
            "card" -> {
                // For cards only the last four characters are shown, e.g. account "6222001234"
                // gives "1234". A null account or one of four characters or fewer is passed
                // unchanged.
                getString(R.string.Withdraw_ToCard,
                    if ((withdrawalRecordBean.account ?: "").length > 4) withdrawalRecordBean.account!!.substring(
                        withdrawalRecordBean.account!!.length - 4,
                        withdrawalRecordBean.account!!.length
                    )
                    else withdrawalRecordBean.account)
            }
            else -> {

                getString(R.string.Diamond_TLTo) + " " + withdrawalRecordBean.channel + "(" + WithdrawalRecordActivity.formatAccount(withdrawalRecordBean.account) + ")"
            }
        }
        // money is divided by 100f, so 12345 shows as 123.45 followed by the currency; the fee
        // below is handled the same way.
        findViewById<TextView>(R.id.tv_money).text =
            "${withdrawalRecordBean.money / 100f} ${withdrawalRecordBean.currency}"
        findViewById<TextView>(R.id.tv_dem).text = "(${withdrawalRecordBean.diamond}${R.string.Common_Diamond.toText()})"
        findViewById<TextView>(R.id.tv_num).text = withdrawalRecordBean.trade_no
        findViewById<TextView>(R.id.tv_money1).text =
            "${withdrawalRecordBean.money / 100f} ${withdrawalRecordBean.currency}"
        findViewById<TextView>(R.id.tv_money2).text =
            "${withdrawalRecordBean.fee / 100f} ${withdrawalRecordBean.currency}"
        // time and updated_at are seconds, multiplied by 1000 for Date's milliseconds. The
        // formatter uses the device's default locale and time zone.
        val mSimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        findViewById<TextView>(R.id.tv_time).text =
            mSimpleDateFormat.format(Date(withdrawalRecordBean.time * 1000))
        findViewById<TextView>(R.id.tv_time1).text =
            mSimpleDateFormat.format(Date(withdrawalRecordBean.updated_at * 1000))
        // This copies the destination text set above, so it must run after tv is filled.
        findViewById<TextView>(R.id.tv_type).text = findViewById<TextView>(R.id.tv).text
        findViewById<TextView>(R.id.tv_failed).text = withdrawalRecordBean.reason
        // Any status other than 0, 1 or 2 gets an empty label.
        findViewById<TextView>(R.id.tv_status).text = when (withdrawalRecordBean.status) {
            0 -> getString(R.string.Wd_BkStateChecking)
            1 -> getString(R.string.Wd_BkStateChecked)
            2 -> getString(R.string.Diamond_TLFaild)
            else -> ""
        }
        // The ll row is shown only when transfer equals 1.
        findViewById<LinearLayout>(R.id.ll).visibility =
            if (withdrawalRecordBean.transfer == 1) View.VISIBLE else View.GONE
        // This is the same status 2 that gets the Diamond_TLFaild label above, so this row appears
        // only with that label.
        findViewById<LinearLayout>(R.id.ll1).visibility =
            if (withdrawalRecordBean.status == 2) View.VISIBLE else View.GONE
    }

    /**
     * The layout whose views monCreate looks up by id.
     */
    override fun getLayoutId(): Int {
        return R.layout.record_detail
    }
}
