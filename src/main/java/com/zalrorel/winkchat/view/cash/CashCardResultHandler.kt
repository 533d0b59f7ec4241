/*
 * Handles the card returned by the card picker: it stores the card's number on the activity and in
 * SPUtil, then passes the bean to handlerCardBean.
 */
package com.zalrorel.winkchat.view.cash

import android.content.Intent
import com.zalrorel.winkchat.model.beans.CardBean
import com.zalrorel.winkchat.utils.SPUtil

internal object CashCardResultHandler : (CashActivity, Intent?) -> Unit {
    override operator fun invoke(context : CashActivity, data: Intent?) {
        // A missing extra or one of another type gives null.
        val bean = data?.getSerializableExtra(KEY_BANK_DATA) as? CardBean
        //处理选择的卡类回调结果
        context.lastSelectCardNo = bean?.card_no ?: ""
        // This runs even when no card came back, so any saved number is overwritten.
        SPUtil.write("card", "lastSelectCardNo", context.lastSelectCardNo)
        context.handlerCardBean(bean)
    }
}
