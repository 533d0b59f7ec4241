/*
 * Handles the action button on an all-rank entry: a user with a nonzero roomid is opened as a live
 * room, and a user not yet followed is followed through iPost.follow. The request runs on the io
 * scheduler, and its result is delivered on the main thread to a NetResult built around
 * allRankListFragment. On success, the user's follow_state is updated from the reply and an
 * AttentionChangedEvent is posted on RxBus2 so that subscribers can refresh.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.AttentionChangedEvent
import com.zalrorel.winkchat.model.beans.AllRankItemBean
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**关注监听*/
class AllRankItemFollowListener(val v: View,val time: Int, interval:Int,
                                val user: UserInfo,
                                val viewFind:ViewFind,
                                val item:AllRankItemBean,
                                val adapter: AllRankAdapter
) : OnPreventRepeatedClickListener(interval)  {
    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        //关注调用关注,在房间,则请求进入房间
        if (user.roomid!=0){
            adapter.allRankListFragment.enterLiveRoom(user.roomid)
        }else if (!FollowUtil.isFollow(user.follow_state)){
            val observable: Observable<NetBean<FollowBean>> = iPost.follow(user.id, 0)
            val observer = adapter.allRankListFragment
            observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<FollowBean>(observer) {
                    override fun onSuccess(result: FollowBean) {
                        showToast(R.string.IM_followSuccess)
                        // The state is taken from the server reply, so the next
                        // FollowUtil.isFollow check on this user uses the server's value.
                        user.follow_state= result.follow_state
                        RxBus2.getInstance().post(AttentionChangedEvent())
                    }
                })
        }
    }

}
