/*
 * When invoked, launches a coroutine in the given scope that fetches the account's currency and
 * writes it, formatted into a string resource, to the tvBean text view; cancelling the scope stops
 * the request.
 */
package com.zalrorel.winkchat.utils

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.toText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class BottomPayBeanLoader(private val scope: CoroutineScope, private val v: View) : () -> Unit {
    override fun invoke() {
        scope.launch {
            v.findViewById<TextView>(R.id.tvBean).text = format(toText(R.string.dhjdtc_jdsl), getIPost().account_getCurrency().checkAndGet())
        }
    }
}
