/*
 * Looks up the three views of a language row once per holder, so each bind reuses them instead of
 * searching the layout again.
 */
package com.zalrorel.winkchat.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R

class SelectLanguageDialogAdapterVH(val v:View) : RecyclerView.ViewHolder(v) {
    val tvTop = v.findViewById<TextView>(R.id.tvTop)
    val tvBottom = v.findViewById<TextView>(R.id.tvBottom)
    val ivSelect = v.findViewById<ImageView>(R.id.ivSelect)
}
