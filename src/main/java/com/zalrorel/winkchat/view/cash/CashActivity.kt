/*
 * Lets the user turn a diamond balance into a cash withdrawal and shows the amount in CNY or USD.
 * monCreate reads the balance from the intent and wires the input and click listeners. It then
 * loads the draw info (exchange rates, maximum draw and notes) and the card list while a loading
 * indicator is shown. setMoneyClass and calculationMoney multiply diamonds by the selected rate
 * and format the result through getTwoPointString. Until the draw info arrives the rates fall back
 * to "0", so every amount shows 0.00.
 */
package com.zalrorel.winkchat.view.cash

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.model.beans.CardBean
import com.zalrorel.winkchat.model.beans.DiamondsBean
import com.zalrorel.winkchat.model.beans.ExchangeRateInfoBean
import com.zalrorel.winkchat.model.http.getOrNull
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.clickJump
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.navigation
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.getValue
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import java.math.BigDecimal
import java.util.Locale

import kotlinx.android.synthetic.main.a_cash.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class CashActivity : BaseActivity() {
    private var money: Int = 0
    var diamonds: Int = 0
    private var min_drawmoney: Int = 0
    var exchangeRateInfoBean: ExchangeRateInfoBean? = null
    var cardBean: CardBean? = null
    /**
     * The property setter gets a different JVM name because its default name,
     * setMoneyClass(MoneyClass), would clash with the function of the same signature declared
     * below.
     */
    @set:JvmName("changeMoneyClass")
    var moneyClass: MoneyClass = if (LanguageManager.isChinese()) MoneyClass.cny else MoneyClass.usd
    /**
     * Holds the unrounded converted amount of the typed diamonds, which is sent on as real_amount
     * after a successful withdrawal.
     */
    var trueMoney: String = "0.0"
    var lastSelectCardNo = ""


    enum class MoneyClass {
        cny, usd
    }

    override fun getLayoutId(): Int = R.layout.a_cash

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        money = intent.getIntExtra("money", 0)
        diamonds = intent.getIntExtra("diamonds", 0)
        min_drawmoney = intent.getIntExtra("min_drawmoney", 0)
        // This stored number is matched against each card_no once the card list loads, to
        // preselect a card.
        lastSelectCardNo = SPUtil.readString("card", "lastSelectCardNo") ?: ""
        tvTitle.text = toText(R.string.Diamond_Title)
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (LanguageManager.isIndonesia()) 16f else 18f)
        ivRight.setImageResource(R.mipmap.jl)
        tvDiamonds.text = diamonds.toString()
        // Runs before any rates are loaded, so a balance of 200 gives 200 × 0 = "0", which is
        // shown as "0.00".
        setMoneyClass(moneyClass)
        ivRight.setOnClickListener(CashActivityWithdrawalRecordClickListener(ivRight, 500, 500, this))

        // Right-to-left layouts get a background whose corner values are mirrored.
        if (!LanguageManager.isLTR(this)) {
            iv2.setBackgroundEx("#FFF0D2-0,100,0,100")
        }
        iv2.setOnClickListener(CashServiceRuleClickListener(iv2, 500, 500, iv2, false, this))
        tvServiceRuler.setOnClickListener(CashServiceRuleClickListener(tvServiceRuler, 500, 500, tvServiceRuler, true, this))

        etDiamonds.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

            // Replaces a lone "0" with "1", strips a leading zero and caps the input at the maximum draw
            override fun afterTextChanged(s: Editable?) {
                if (s?.toString() == "0") {
                    etDiamonds.setText("1")
                    etDiamonds.setSelection(1)
                } else if (s?.toString()?.firstOrNull() == '0') {
                    etDiamonds.setText(s.toString().substring(1))
                } else {

                    // The cap is 1000000 until draw info supplies max_draw. Text that does not
                    // parse as a number compares as zero.
                    val n = exchangeRateInfoBean?.max_draw ?: 1000000
                    if ((s?.toString()?.toBigDecimalOrNull()
                            ?: BigDecimal.ZERO) > BigDecimal(n.toString())) {
                        // With max_draw 500, typing 600 replaces the text with "500". The rerun
                        // watcher then takes the lower branch, which enables the button and
                        // recalculates.
                        etDiamonds.setText(n.toString())
                        etDiamonds.setSelection(etDiamonds.getValue().length)
                    } else {
                        tvCash.isEnabled = !s.isNullOrEmpty()
                        etDiamonds.setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (s.isNullOrEmpty()) 14f else 32f)
                        calculationMoney()
                    }
                }
            }
        })

        // Fills in the whole balance; the watcher still caps it at the maximum draw.
        tvAll.click {
            etDiamonds.setText(diamonds.toString())
            etDiamonds.setSelection(etDiamonds.getValue().length)
        }

        // main runs the block as a coroutine, which the suspending dialog call needs.
        v2.click {
            main {
                showCardDialog()
            }
        }
        tvGetMode.setOnClickListener(CashActivitySelectCashTypeClickListener(tvGetMode, 500, 500, this))

        tvCash.click {
            main {
                // A selected card sends the amount through cash, otherwise through drawMoney. A
                // null result leaves the activity open.
                val response = let {
                    if (cardBean != null) {
                        iPost.cash(etDiamonds.getValue()).getOrNull()
                    } else {
                        iPost.drawMoney(etDiamonds.getValue()).getOrNull()
                    }
                }
                if (response != null) {
                    navigation<WithdrawalActivity>("amount" to etDiamonds.getValue(),"real_amount" to trueMoney )
                    finish()
                }
            }
        }

        // DiamondsBean events arrive on the main thread and go to an observer that holds this
        // activity.
        RxBus2.getInstance().toObservable(DiamondsBean::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(CashDiamondsObserver(this, this))

        // Draw info is started asynchronously first, the card list is fetched meanwhile in this
        // coroutine, and the await keeps the loading indicator up until both have finished.
        main {
            showLoading()
            val wait = getDrawInfoJob(this)
            getCardWithNet()
            wait.await()
            dismissLoading()
        }

    }

    suspend fun showCardDialog() {
        DialogUtilKt.awaitDialog(CashCardDialogProvider(this@CashActivity))
    }

    suspend fun showWithdrawDialog() {
        DialogUtilKt.awaitDialog(CashWithdrawDialogProvider(this@CashActivity))
    }

    /**
     * Returns a Deferred whose body starts at once on the main thread, so it can touch views
     * directly. If the request yields null, the rates and texts stay unchanged.
     */
    fun getDrawInfoJob(scope: CoroutineScope) = scope.async(Dispatchers.Main.immediate) {
        iPost.getDrawInfo().getOrNull()?.let { bean ->
            exchangeRateInfoBean = bean
            if (!bean.tax_text.isNullOrEmpty()) {
                tvRuler.text = bean.tax_text
            }
            if (!bean.note.isNullOrEmpty()) {
                tvRuler2.setShow(true)
                tvRuler2.text = bean.note
            }
            // Recomputes both amounts now that real rates are present.
            setMoneyClass(moneyClass)
        }
    }

    // Preselects the card that was chosen last time, if the card list could be loaded
    private suspend fun getCardWithNet() {
        iPost.rxGetCards().getOrNull()?.let { list ->
            handlerCardBean(list.find { it?.card_no == lastSelectCardNo })
        }
    }

    /**
     * A null card only resets the views; the cardBean field keeps whatever it held before.
     */
    fun handlerCardBean(cardBean_: CardBean?) {
        if (cardBean_ != null) {
            this.cardBean = cardBean_
            ivCard.setShow(false)
            ivRight2.setShow(true)
            // Shows the bank name followed by the last four digits of the card number in
            // full-width parentheses.
            tvGetMode.text = "${cardBean_.bank}（${cardBean_.card_no.takeLast(4)}）"
        } else {
            ivCard.setShow(true)
            ivRight2.setShow(false)
            tvGetMode.text = toText(R.string.Diamond_SelectWay)
        }
    }

    /**
     * The name is lowercased with a fixed locale, so "USD" maps to usd. A name that is not in the
     * enum makes valueOf throw IllegalArgumentException.
     */
    fun setMoneyClass(moneyClass_: String) {
        if (moneyClass != MoneyClass.valueOf(moneyClass_.toLowerCase(Locale.CHINA))) {
            setMoneyClass(MoneyClass.valueOf(moneyClass_.toLowerCase(Locale.CHINA)))
        }
    }

    /**
     * Recalculates the typed amount first, then fills the top line from the whole balance at the
     * selected rate.
     */
    fun setMoneyClass(moneyClass_: MoneyClass) {
        moneyClass = moneyClass_
        calculationMoney()
        when (moneyClass_) {
            MoneyClass.cny -> {
                ivMoneyClass.setImageResource(R.mipmap.cny)
                tvMoneyClass.text = "${toText(R.string.Diamond_CanPickTitle)} (CNY)"
                when {
                    diamonds == 0 -> tvMoneyTop.text = "0.00"
                    else -> tvMoneyTop.text = getTwoPointString(BigDecimal(diamonds).multiply(BigDecimal(exchangeRateInfoBean?.cny_rate
                            ?: "0")).toString())
                }
            }
            MoneyClass.usd -> {
                ivMoneyClass.setImageResource(R.mipmap.usd)
                tvMoneyClass.text = "${toText(R.string.Diamond_CanPickTitle)} (USD)"
                when {
                    diamonds == 0 -> tvMoneyTop.text = "0.00"
                    else -> tvMoneyTop.text = getTwoPointString(BigDecimal(diamonds).multiply(BigDecimal(exchangeRateInfoBean?.usd_rate
                            ?: "0")).toString())
                }
            }
        }
    }

    /**
     * Empty input counts as "0" and yields "0.00". For example, "250" at a usd_rate of "0.01"
     * gives trueMoney "2.50".
     */
    private fun calculationMoney() {
        var num = etDiamonds.getValue()
        if (num.isNullOrEmpty()) num = "0"
        when (moneyClass) {
            MoneyClass.cny -> {
                trueMoney = when {
                    num == "0" -> "0.00"
                    else -> BigDecimal(num).multiply(BigDecimal(exchangeRateInfoBean?.cny_rate
                            ?: "0")).toString()
                }
                tvMoneyBottom.text = "≈  CNY ${getTwoPointString(trueMoney)}"
            }
            MoneyClass.usd -> {
                trueMoney = when {
                    num == "0" -> "0.00"
                    else -> BigDecimal(num).multiply(BigDecimal(exchangeRateInfoBean?.usd_rate
                            ?: "0")).toString()
                }
                tvMoneyBottom.text = "≈  USD ${getTwoPointString(trueMoney)}"
            }
        }
    }

    // Pads or truncates a decimal string to exactly two fractional digits
    fun getTwoPointString(str: String): String {
        if (str.isEmpty()) return "0.00"
        // length minus the dot index counts the dot plus the fractional digits. "2.5" gives 2 and
        // becomes "2.50", "2.5678" is cut, not rounded, to "2.56", and "12" becomes "12.00".
        val i = str.indexOf('.')
        return when {
            i < 0 -> "$str.00"
            else -> when ((str.length - i)) {
                2 -> "${str}0"
                3 -> str
                else -> str.substring(0, i + 3)
            }
        }
    }
}
