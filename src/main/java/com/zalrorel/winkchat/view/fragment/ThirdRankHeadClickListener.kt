/*
 * A tap on the third-ranked head opens UserInfoActivity for rankBean's user, passing the id as
 * "account_key". The activity is found through anchorView, and time, 500 by default, goes to the
 * base listener.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.model.beans.RoomRankBean
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.UserInfoActivity

class ThirdRankHeadClickListener(private val v : View, private val time: Int = 500, private val anchorView: View, private val isAddSingleTopFlag : Boolean = true, private val rankBean: RoomRankBean) : OnPreventRepeatedClickListener(time) {
    override fun onPreventClick(v: View?) {
        // A null view is only reported. The jump still happens, because it goes through
        // anchorView.
        if (v == null){
            uploadNullPointerException()
        }
        anchorView.getActivity().run {
            startActivity(Intent(this, UserInfoActivity::class.java).apply {
                // If rankBean.user is null, "account_key" carries a null id.
                putExtra("account_key",rankBean.user?.id)
                // With the flag, which is set by default, a UserInfoActivity already at the top of
                // the task is reused rather than a new one being stacked.
                if (isAddSingleTopFlag){
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }
            })
        }
    }
}
