/*
 * Click handler that toggles the feed text of an ActivePhotosActivity between collapsed and
 * expanded. The activity's textStatusType holds the state; each tap flips it, changes tvContent's
 * line limit and swaps tvOpen's label to match.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.nearby.FeedTextStatusType
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ActivePhotosExpandClickListener(v: View, time: Int, time1: Int, private val activity: ActivePhotosActivity) : OnPreventRepeatedClickListener(time1) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()

        // Any value other than collapsed, including expanded, takes the else branch and collapses
        // the text.
        if(activity.textStatusType == FeedTextStatusType.collapsed){
            // Integer.MAX_VALUE removes the line cap so the whole text shows.
            activity.findViewById<TextView>(R.id.tvContent).maxLines = Integer.MAX_VALUE
            activity.findViewById<TextView>(R.id.tvOpen).text = R.string.Dynamic_Unexpand.toText()
            activity.textStatusType = FeedTextStatusType.expanded
        }else{
            activity.findViewById<TextView>(R.id.tvContent).maxLines = activity.MAX_LINE_COUNT
            activity.findViewById<TextView>(R.id.tvOpen).text = R.string.Dynamic_Expand.toText()
            activity.textStatusType = FeedTextStatusType.collapsed
        }
        // Asks for a new layout pass once the line limit has changed.
        activity.findViewById<TextView>(R.id.tvContent).requestLayout()
    }

}
