/*
 * Handles a throttled click in MessageFragment2 that opens FollowAndFansActivity, passing the
 * new-fans count shown in the header badge, then posts AttentBean(0) on RxBus2 and logs
 * "btn_follow_fans". The badge it reads is the message_apply_num TextView that
 * NewFansCountObserver shows, hides and fills.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.model.beans.AttentBean
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.follow.FollowAndFansActivity

internal class FollowFansClickListener(private val view: View, private val time: Int, delay:Int, private val fragment: MessageFragment2, private val headView:View) : OnPreventRepeatedClickListener(delay){
    override fun onPreventClick(v: View?) {
        if (v==null){
            uploadNullPointerException()
        }
        // fragment.activity is force-unwrapped, so this must only run while the fragment is
        // attached.
        val intent = Intent(fragment.activity!!, FollowAndFansActivity::class.java)
        // The extra is added only while the badge is visible, and its value is the badge text as a
        // CharSequence, e.g. "3", not an Int.
        if (headView.findViewById<TextView>(R.id.message_apply_num).isShow) {
            intent.putExtra("isOpenFans", headView.findViewById<TextView>(R.id.message_apply_num).text)
        }
        fragment.activity!!.startActivity(intent)
        // Posted after startActivity; the event carries 0 as its count.
        RxBus2.getInstance().post(AttentBean(0))
        // Logging is skipped when the fragment has no context, but the jump above has already
        // happened.
        fragment.context?.let { actionEvent(it,"btn_follow_fans")}
    }
}
