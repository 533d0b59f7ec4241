/*
 * Click handler for a profile's message button. It reads all it needs from the UserInfoActivity it
 * holds: isSelf, curAccount, userInfo and the launch intent. The base class uses timer to drop
 * repeated taps.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.dynamic.activity.SelectPublishStyleActivity
import com.zalrorel.winkchat.view.msg.P2PChatActivity

internal class UserInfoFriendMsgClickListener(var v: View, var time: Int, timer: Int, var manager: UserManager, var activity: UserInfoActivity)
    : OnPreventRepeatedClickListener(timer) {
    override fun onPreventClick(v: View?) {
        if (v == null) {uploadNullPointerException()}
        // Nothing happens unless judgeLogin returns true. Your own profile opens publishing. If
        // this profile was opened with from_chat, finishing returns to that chat instead of
        // stacking a new one.
        if (this@UserInfoFriendMsgClickListener.activity.judgeLogin()) {
            if (this@UserInfoFriendMsgClickListener.activity.isSelf){

                activity.startActivity(Intent(activity, SelectPublishStyleActivity::class.java))

            }else{
                if(activity.intent.getBooleanExtra("from_chat",false)){
                    activity.finish()
                }else{
                    var intent=Intent(this@UserInfoFriendMsgClickListener.activity, P2PChatActivity::class.java)
                    // The chat is keyed by the viewed account as sessionId. sessionName is the
                    // profile name, or null if the user info has not loaded yet.
                    intent?.putExtra("sessionId",activity?.curAccount)?.putExtra("sessionName", activity.userInfo?.name)
                    activity.startActivity(intent)
                }
            }
        }
    }
}
