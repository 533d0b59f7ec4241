/*
 * Clears the search box when the cancel icon is tapped. The emptied text fires the fragment's text
 * watcher, which hides the search rows and restores the full family list.
 */
package com.zalrorel.winkchat.family

import android.view.View
import android.widget.EditText
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ClearSearchIconClickListener(val view: View, val time: Int, interval: Int, val rootView: View) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        rootView.findViewById<EditText>(R.id.etSearchView).setText("")
    }
}
