/*
 * Toggles selection of every list entry on a debounced tap, then redraws the whole RecyclerView.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.yes

class SelectAllClickListener(private val v: View, time: Int, delay: Int, private val activity: AddMusicActivity) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        // Clears all only when every entry is selected, else selects all: with 3 of 5 selected all
        // 5 become selected, with 5 of 5 all are cleared; an empty list gives false and changes
        // nothing.
        val check = activity.selectCount != activity.dataList.size
        activity.dataList.forEach {
            it.isSelect = check
        }
        activity.selectCount = check.yes(activity.dataList.size).no(0)
        val rv = activity.findViewById<RecyclerView>(R.id.rv)
        rv.adapter?.notifyDataSetChanged()
    }
}
