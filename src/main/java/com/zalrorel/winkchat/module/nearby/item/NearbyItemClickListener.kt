/*
 * Forwards a click to the holder's onItemClickListener with the holder's feed and the position
 * fixed at construction, never adjusted for header rows.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class NearbyItemClickListener(private val view: View, minimumInterval: Int, private val holder: NearbyListViewHolder, private val position: Int) : OnPreventRepeatedClickListener(minimumInterval) {

    override fun onPreventClick(v: View?) {
        var clickedView = v
        // A null view falls back to the constructor's view.
        if (clickedView == null) {
            uploadNullPointerException()
            clickedView = view
        }

        holder.onItemClickListener.onClicked(clickedView, holder.feed, position)
    }
}
