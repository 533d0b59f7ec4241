/*
 * Opens CommentActivity on a click that OnPreventRepeatedClickListener throttles by the given
 * delay; the activity to launch from is taken from anchorView, not from the clicked view.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.msg.item.CommentActivity

internal class CommentClickJump(private val view: View, private val time: Int, delay:Int, private val anchorView:View, private val isAddSingleTopFlag:Boolean) : OnPreventRepeatedClickListener(delay){
    override fun onPreventClick(v: View?) {
        if (v==null){
            uploadNullPointerException()
        }
        // getActivity on anchorView must return non-null here or the !! throws; the same activity
        // both builds the intent and starts it.
        val intent = Intent(anchorView.getActivity()!!, CommentActivity::class.java)
        // With the flag set, a CommentActivity already on top of the task is reused instead of a
        // second one being stacked.
        if (isAddSingleTopFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        anchorView.getActivity()!!.startActivity(intent)

    }
}
