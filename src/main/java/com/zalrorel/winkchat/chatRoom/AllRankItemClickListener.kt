/*
 * Handles a click on an all-rank list entry by opening that user's profile through the adapter's
 * allRankListFragment, keyed by user.id. The constructor fields v, time, viewFind and item are
 * stored but not read here.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.View
import com.zalrorel.winkchat.model.beans.AllRankItemBean
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.lt.ltviewsx.lt_recyclerview.ViewFind

class AllRankItemClickListener(val v: View,val time:Int, interval:Int,
                               val user:UserInfo,
                               val viewFind:ViewFind,
                               val item:AllRankItemBean,
                               val adapter: AllRankAdapter
) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        // A null view only triggers uploadNullPointerException.
        v ?: uploadNullPointerException()
        adapter.allRankListFragment.enterUserInfo(user.id)
    }
}
