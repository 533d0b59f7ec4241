/*
 * Click handler that follows or unfollows the author of the feed shown in an ActivePhotosActivity.
 * After a login check through UserManager, the current ivAdd label picks the action: the
 * IM_Attention text starts FollowUtil.follow, and any other text sends an unfollow request through
 * iPost and INetDSL. On success, either path refreshes ivAdd with the returned follow state and
 * posts a FeedStateBusBean on RxBus2 for subscribers.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.FeedStateBusBean
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.toast.IToast
import io.reactivex.Observable

class ActivePhotosFollowClickListener(v: View, time: Int, time1: Int, private val activity: ActivePhotosActivity) : OnPreventRepeatedClickListener(time1) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        if (UserManager.getInstance().loginState == UserManager.LoginState.UNLOGIN) {  //如果没登陆，则提示登陆
            IToast.show(activity, activity.getString(R.string.Login_NeedLogin))
        } else if (UserManager.getInstance().judgeLoginAndShowDialog(activity).first == UserManager.LoginState.LOGINED) {
            // A null or zero user_id counts as no author, so no request is made.
            if ((activity.bean.user_id ?: 0) != 0) {
                // The button's label stands in for the follow state.
                if (activity.findViewById<TextView>(R.id.ivAdd).text == R.string.IM_Attention.toText()) {

                    FollowUtil.follow(activity, activity.bean.user_id) { isFollow ->
                        FollowUtil.viewState1(activity.findViewById(R.id.ivAdd), isFollow)
                        RxBus2.getInstance().post(FeedStateBusBean(activity.bean.user_id, isFollow))
                    }
                } else {
                    // Unfollow the feed's author
                    val observable: Observable<NetBean<FollowBean>> = iPost.follow(activity.bean.user_id, 1)
                    val dsl = INetDSL<FollowBean>()
                    dsl.function = observable
                    // The FollowBean's follow_state drives the button and the bus event, as in the
                    // follow branch.
                    dsl.success {
                        R.string.Chat_UnfollowSuccess.showToast()
                        val isFollow = it.follow_state
                        FollowUtil.viewState1(activity.findViewById(R.id.ivAdd), isFollow)
                        RxBus2.getInstance().post(FeedStateBusBean(activity.bean.user_id, isFollow))
                    }
                    // Starts the dsl only after its function and success callback are set.
                    private_start(dsl, activity)
                }
            }
        }
    }

}
