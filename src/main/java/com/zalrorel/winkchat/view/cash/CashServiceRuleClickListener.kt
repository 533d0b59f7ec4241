/*
 * Click handler, throttled by the delay given to the parent class, that opens HtmlActivity on the
 * service-agreement page with the Diamond_ServiceRule string as its title.
 */
package com.zalrorel.winkchat.view.cash

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.web.HtmlActivity

class CashServiceRuleClickListener(val view: View, val time: Int, delay: Int, val clickView: View, val isAddSingleTopFlag: Boolean, val activity: CashActivity) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        // A null clicked view is passed to uploadNullPointerException; the intent's context comes
        // from clickView, not from v.
        v ?: uploadNullPointerException()
        // The activity extension from utils.extend supplies the context that starts HtmlActivity.
        val context = clickView.activity
        with(Intent(context, HtmlActivity::class.java)) {
            putExtra(HtmlActivity.def_title_key, activity.getString(R.string.Diamond_ServiceRule))
            putExtra(HtmlActivity.open_url_key, "https://assets.chat.example/h5/faq/ServicesAgreement.html")
            // SINGLE_TOP is added only when requested, so an HtmlActivity already on top of the
            // task receives this intent instead of a new instance being created.
            if (isAddSingleTopFlag) {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            context.startActivity(this)
        }
    }
}
