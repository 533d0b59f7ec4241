/*
 * Handles taps on the RankThree attention button. A user who has a room (roomid not 0) is taken
 * into that room through the fragment. Otherwise an unfollowed user is followed over the network,
 * and RankThreeFollowResult updates the button.
 */
package com.zalrorel.winkchat.chatRoom

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout

import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.follow.FollowUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RankThreeAttentionClickListener (private val v: View, private val time: Int, interval: Int,
                                       val layout: LinearLayout,
                                       val user: UserInfo,
                                       val refresh: RankRefreshState
) : OnPreventRepeatedClickListener(
    interval
) {

    @SuppressLint("CheckResult")
    override fun onPreventClick(view: View?) {
        // A null view is only reported; handling continues, because the click acts on user and not
        // on view.
        if(view == null) {
            uploadNullPointerException()
        }
        if (user.roomid != 0) {
            refresh.fragment.enterLiveRoom(user.roomid)
            return
        } else {

            // An already followed user gets no request, so this button never unfollows.
            if (!FollowUtil.isFollow(user.follow_state)) {
                // The request runs on the io scheduler and its result is delivered on the main
                // thread, where RankThreeFollowResult touches views.
                getIPost()
                    .follow(user.id, 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(RankThreeFollowResult(refresh.fragment, refresh.fragment, this))
            }
        }
    }
}
