/*
 * Opens TalkedListActivity on a throttled click and logs "btn_call_records" while the fragment
 * still has a context; the launching activity comes from anchorView.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.msg.TalkedListActivity

internal class TalkedListClickJump(private val view: View, private val time: Int, delay:Int, private val anchorView:View, private val isAddSingleTopFlag:Boolean, private val fragment: MessageFragment2) : OnPreventRepeatedClickListener(delay){
    override fun onPreventClick(v: View?) {
        if (v==null){
            uploadNullPointerException()
        }
        val intent = Intent(anchorView.getActivity()!!, TalkedListActivity::class.java)
        // The event is logged before the activity starts, and the start still happens when the
        // fragment's context is null.
        fragment.context?.let { actionEvent(it,"btn_call_records")}
        // With the flag set, a TalkedListActivity already on top is reused rather than stacked
        // again.
        if (isAddSingleTopFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        anchorView.getActivity()!!.startActivity(intent)
    }
}
