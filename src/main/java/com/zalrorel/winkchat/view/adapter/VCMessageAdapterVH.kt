/*
 * Holds the three TextViews of item_vc_message, looked up by id once when the holder is created so
 * that each bind can reuse them.
 */
package com.zalrorel.winkchat.view.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R

class VCMessageAdapterVH(val v: View) : RecyclerView.ViewHolder(v) {
    val tvMe = v.findViewById<TextView>(R.id.tvMe)
    val tvOtherParty = v.findViewById<TextView>(R.id.tvOtherParty)
    val tvOtherPartyFy = v.findViewById<TextView>(R.id.tvOtherPartyFy)
}
