package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getOrNull
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.a_coin_convert.*

/**
 * Converts diamonds into coins at the server's rate. The rule, the rate and the least amount come
 * from getConvertRule; the coins for the amount typed are asked of the server. A conversion done
 * ends the screen with RESULT_OK, so the profit page reloads.
 */
class CoinConvertActivity : BaseActivity() {

    /** Least number of diamonds a conversion takes, from the rule. */
    private var min = 0

    override fun getLayoutId(): Int = R.layout.a_coin_convert

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        ivBack.setOnClickListener { finish() }
        tvHistory.setOnClickListener {
            startActivity(Intent(this, ConvertCoinHistoryActivity::class.java))
        }
        tvConvert.isEnabled = false
        etDiamond.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val diamond = s?.toString()?.toIntOrNull() ?: 0
                // Amounts under the rule's least amount (or none) can't be converted.
                tvConvert.isEnabled = diamond > 0 && diamond >= min
                if (diamond <= 0) {
                    tvCoin.text = "0"
                    return
                }
                main {
                    iPost.convert2CoinCaculate(diamond).getOrNull()?.let {
                        // An answer for an amount no longer typed is dropped.
                        if (etDiamond.text.toString().toIntOrNull() == it.diamond) {
                            tvCoin.text = it.coin.toString()
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        tvConvert.setOnClickListener {
            val diamond = etDiamond.text.toString().toIntOrNull() ?: return@setOnClickListener
            main {
                if (iPost.convert2Coin(diamond).checkAndGet()) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
        main {
            val rule = iPost.getConvertRule().checkAndGet()
            min = rule.min
            tvRate.text = "${rule.diamond} : ${rule.coin}"
            tvRule.text = rule.rule
            val diamond = etDiamond.text.toString().toIntOrNull() ?: 0
            tvConvert.isEnabled = diamond > 0 && diamond >= min
        }
    }
}
