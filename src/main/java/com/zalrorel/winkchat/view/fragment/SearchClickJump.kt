/*
 * Opens SearchListActivity on a throttled click from the message page and logs two analytics
 * events on the way. The launching activity comes from anchorView while the logging context comes
 * from the fragment, so a detached fragment skips both events but still performs the jump.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.view.msg.SearchListActivity

internal class SearchClickJump(private val view: View, private val time: Int, delay:Int, private val anchorView:View, private val isAddSingleTopFlag:Boolean, private val fragment: MessageFragment2) : OnPreventRepeatedClickListener(delay){
    override fun onPreventClick(v: View?) {
        if (v==null){
            uploadNullPointerException()
        }
        val intent = Intent(anchorView.getActivity()!!, SearchListActivity::class.java)
        // "click_search_user" carries an extra parameter that minus builds from the two page
        // strings; "btn_search" is logged separately below.
        fragment.context?.let {
            actionEvent(
                it, "click_search_user", minus(
                    "点击对象所在页面", "消息页面"
                )
            )
        }
        fragment.context?.let { actionEvent(it,"btn_search")}
        // With the flag set, a SearchListActivity already on top of the task is reused.
        if (isAddSingleTopFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        // anchorView must belong to an activity, or the !! throws.
        anchorView.getActivity()!!.startActivity(intent)
    }
}
