/*
 * Handles a click by calling holder.dumpFeedInfo(false). A null view is reported but does not stop
 * the call, since neither view is used.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class NearbyDumpClickListener(private val view: View, minimumInterval: Int, private val holder: NearbyListViewHolder) : OnPreventRepeatedClickListener(minimumInterval) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }

        holder.dumpFeedInfo(false)
    }
}
