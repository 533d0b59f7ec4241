/*
 * Toggles a feed's body text between unlimited lines and holder.MAX_LINE_COUNT lines. The expand
 * label and the feed's stored textStatusType change with it, so a rebound row can restore the same
 * state.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.beans.nearby.FeedTextStatusType
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class NearbyContentExpandClickListener(
        private val view: View,
        minimumInterval: Int,
        private val holder: NearbyListViewHolder,
        private val feed: Feed?
) : OnPreventRepeatedClickListener(minimumInterval) {

    override fun onPreventClick(v: View?) {
        // A null v is only reported; the toggle works through holder.itemView, not v, so it still
        // runs.
        if (v == null) {
            uploadNullPointerException()
        }

        // Only an explicit collapsed state expands. Any other value, including a null feed or a
        // null textStatusType, takes the collapse branch, so with a null feed every click
        // collapses and no state is stored.
        if (feed?.textStatusType == FeedTextStatusType.collapsed) {
            holder.itemView.findViewById<TextView>(R.id.feed_content).setMaxLines(Integer.MAX_VALUE)
            // holder.context must be non-null here, or the !! throws.
            holder.itemView.findViewById<TextView>(R.id.feed_expand).text = holder.context!!.getString(R.string.Dynamic_Unexpand)
            feed?.textStatusType = FeedTextStatusType.expanded
        } else {
            holder.itemView.findViewById<TextView>(R.id.feed_content).setMaxLines(holder.MAX_LINE_COUNT)
            holder.itemView.findViewById<TextView>(R.id.feed_expand).text = holder.context!!.getString(R.string.Dynamic_Expand)
            feed?.textStatusType = FeedTextStatusType.collapsed
        }
    }
}
