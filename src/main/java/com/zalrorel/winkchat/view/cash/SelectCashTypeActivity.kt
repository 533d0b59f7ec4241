/*
 * Lists the user's bound payout cards so one can be picked or unbound, and offers PayPal and
 * Payoneer bind entries when no card of that type is bound. getCardsData reloads the cards inside
 * main(this), drops Payoneer cards when payoneer_show is false, toggles the two empty-state
 * entries and refreshes the adapter. It runs on create, when a bind screen returns and after a
 * successful unbind. Picking a row returns that card under bank_data_bean with RESULT_OK.
 * Unbinding the card whose number equals curr_card_no sets isUnBindCurrCard, and then back press
 * or finish returns RESULT_OK with no data.
 */
package com.zalrorel.winkchat.view.cash

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.model.beans.CardBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.BaseActivity
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.activity_select_cash_type.*

/**
 * Intent extra key carrying the chosen CardBean back to CashCardResultHandler.
 */
const val KEY_BANK_DATA = "bank_data_bean"

class SelectCashTypeActivity : BaseActivity() {

    private val bindText by lazyNONE { intent.getStringExtra("bindText") }
    private val bindPayoneerText by lazyNONE { intent.getStringExtra("payoneer_text") }
    /**
     * This defaults to true, so Payoneer is shown unless the caller passes payoneer_show=false.
     */
    private val isPayoneerShow:Boolean by lazyNONE { intent.getBooleanExtra("payoneer_show", true) }
    /**
     * This is the caller's currently selected card number; unBindCard compares against it.
     */
    private val curr_card_no by lazyNONE{intent.getStringExtra("curr_card_no")}

    override fun getLayoutId(): Int {
        return R.layout.activity_select_cash_type
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)

        tvTitle.text = getString(R.string.Diamond_SelectWay)
        tvTitle.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            if (LanguageManager.isIndonesia()) 16f else 18f
        )

        // The PayPal entry opens BindPayTypeActivity with paypal=true and reloads the cards in the
        // result callback.
        llNoBankCardLayout.click(500) {
            jumpForResult2(Intent(this@SelectCashTypeActivity, BindPayTypeActivity::class.java).apply {
                putExtra("bindText", bindText)
                putExtra("paypal", true)
            }, true) {
                getCardsData()
            }
        }
        // The Payoneer entry passes only payoneer_text, without the paypal flag.
        llNoPayoneerLayout.click(500) {
            jumpForResult2(Intent(this@SelectCashTypeActivity, BindPayTypeActivity::class.java).apply {
                putExtra("payoneer_text", bindPayoneerText)
            }, true) {
                getCardsData()
            }
        }

        rvCards.layoutManager = LinearLayoutManager(this)
        // The adapter holds the same list instance that getCardsData clears and refills, so
        // notifyDataSetChanged is enough to refresh it.
        rvCards.adapter = SelectCashModeAdapter(list)
        getCardsData()
    }

    /**
     * Set when the unbound card is the caller's current one; monBackPressed and finish read it.
     */
    private var isUnBindCurrCard = false
    var list = mutableListOf<CardBean>()
    private fun getCardsData() {
        showLoading(this)
        main(this) {
            val cards = getIPost().rxGetCards().checkAndGet()
            list.clear()
            // addAllNotNull drops null entries, and types are compared lower-cased. With cards
            // [PayPal, payoneer] and payoneer_show=false, only the PayPal card is kept.
            list.addAllNotNull(cards.filter { it?.card_type?.toLowerCase() != "payoneer" || isPayoneerShow })
            // The PayPal entry shows only when no PayPal card remains; the Payoneer entry also
            // requires isPayoneerShow.
            llNoBankCardLayout.setShow(list.firstOrNull { it.card_type.toLowerCase() == "paypal" } == null)
            llNoPayoneerLayout.setShow(isPayoneerShow && list.firstOrNull { it.card_type.toLowerCase() == "payoneer" } == null)
            rvCards.adapter?.notifyDataSetChanged()
            dismissLoading()
        }
    }

    inner class SelectCashModeAdapter(list: List<CardBean>) :
        BaseAdapterOneType<CardBean>(list, R.layout.item_select_cash_type) {
        override fun setData(v: ViewFind, b: CardBean, i: Int, h: BaseLtViewHolder) {

            // This is an exact, case-sensitive match: only "payoneer" gets bg_bank, and every
            // other type gets bg_pay.
            v.view.background =
                resources.getDrawable(if (b.card_type == "payoneer") R.mipmap.bg_bank else R.mipmap.bg_pay)
            // The ViewFind must be a LayoutContainer to reach the row's containerView; otherwise
            // the cast throws.
            val container = v as LayoutContainer
            container.containerView!!.findViewById<TextView>(R.id.tvBankName).text = b.bank
            container.containerView!!.findViewById<TextView>(R.id.tvBankCardId).text = b.card_no
            // setViewClick supplies the clicked position, and the bean is read from list at click
            // time, not taken from the bound b.
            setViewClick(h) {
                val bean = list[it]
                isUnBindCurrCard = false
                setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra("bank_data_bean", bean) as Intent
                )
                finish()
            }
            // A new holder is made on each bind so the Cancel and OK lambdas can reach the dialog
            // assigned below; they read it only when clicked, after assignment.
            var dialog: Dialog? = null
            setViewClick(h, container.containerView!!.findViewById<TextView>(R.id.tvUnBind)) {
                val bean = list[it]
                // PayPal cards get the Wd_ Pal title and text; any other type gets the Diamond_
                // UnbindOne strings.
                val isPaypal = bean.card_type.toLowerCase() == "paypal"
                dialog = DialogUtil.showCenterDialog(this@SelectCashTypeActivity, R.layout
                    .dialog_confirm_bankcard,object : InitView {
                    override fun initView(view: View) {
                        view.findViewById<TextView>(R.id.tvTitle).text =
                            getString(if (isPaypal) R.string.Wd_UnbindPal else R.string.Diamond_UnbindOneTitle)
                        view.findViewById<TextView>(R.id.tvContent).text =
                            getString(if (isPaypal) R.string.Wd_UnbindPalDesc else R.string.Diamond_UnbindOneDes)
                        view.findViewById<TextView>(R.id.tvCancel).click(500) {
                            dialog?.let { DialogUtilKt.tryDismiss(it) }
                        }
                        view.findViewById<TextView>(R.id.tvOk).click(500) {
                            // The confirm dialog is dismissed before the unbind request starts.
                            dialog?.let { DialogUtilKt.tryDismiss(it) }
                            unBindCard(bean.card_no, bean.card_type)
                        }
                    }
                })
                dialog?.show()
            }
        }

        /**
         * On a true result the list is reloaded; on a false result the list and the flag stay as
         * they were.
         */
        private fun unBindCard(cardNo: String, cardType: String) {
            showLoading(this@SelectCashTypeActivity)
            main(this@SelectCashTypeActivity) {
                val call = getIPost().unBindBankCard(cardNo, cardType)
                val checkAndGet = call.checkAndGet()
                if (checkAndGet) {
                    // 解绑之后更新数据
                    if (cardNo == curr_card_no){
                        isUnBindCurrCard = true
                    }
                    getCardsData()
                }
                dismissLoading()
            }
        }
    }

    override fun monBackPressed() {
        // The caller gets RESULT_OK without bank_data_bean after its current card was unbound.
        if (isUnBindCurrCard){
            setResult(Activity.RESULT_OK)
        }
        super.monBackPressed()
    }

    // setResult here replaces any earlier result. A row click clears the unbind flag first, so
    // its bank_data_bean result is kept.
    override fun finish() {
        if (isUnBindCurrCard){
            setResult(Activity.RESULT_OK)
        }
        super.finish()
    }
}
