/*
 * Click handler on the message page's head view: it clears the post badge, then opens
 * DynamicActivity from the hosting fragment's activity. The delay goes to
 * OnPreventRepeatedClickListener; view and time are only stored.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.module.nearby.DynamicActivity
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

internal class DynamicClickListener(private val view: View, private val time: Int, delay:Int, private val fragment: MessageFragment2, private val headView:View) : OnPreventRepeatedClickListener(delay){
    override fun onPreventClick(v: View?) {
        // A null view is only reported. The click still goes on, because v is not read after this
        // check.
        if (v==null){
            uploadNullPointerException()
        }
        // The post dot is cleared before the activity starts. activity!! throws if the fragment is
        // detached.
        headView.findViewById<TextView>(R.id.message_post_dot).setShow(false)
        fragment.activity!!.startActivity(Intent(fragment.activity!!, DynamicActivity::class.java))

    }
}
