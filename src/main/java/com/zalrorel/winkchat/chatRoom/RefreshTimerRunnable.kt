/*
 * Counts down the ranking reset timer once per second and shows the time left in the tips text.
 * Once the count drops below zero, it reloads the list.
 */
package com.zalrorel.winkchat.chatRoom

import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.DateUtils
import kotlin.jvm.internal.Ref

/**
 *排行榜列表定时刷新
 */
class RefreshTimerRunnable(private val cdTime: Ref.IntRef, private val runnable: Ref.ObjectRef<Runnable?>, private val owner: RankRefreshState) :
    Runnable {
    override fun run() {
        // For example, starting from 2, the first two runs show 1 and then 0, each reposting
        // itself. The third run reaches -1, reloads and stops rescheduling.
        cdTime.element--
        if(cdTime.element<0){
            owner.fragment.getDataAndRefreshView(owner.view,owner.items,owner.allRankAdapter,owner.scope,owner.listView)
            return
        }
        owner.view.findViewById<TextView>(R.id.tvAllRankItemTips).text=owner.fragment.getString(R.string.Rank_ResetRule,
            if(owner.scope==1) owner.fragment.DAY else owner.fragment.WEEK,
            if(owner.scope==1) owner.fragment.DAY else owner.fragment.WEEK,
            DateUtils.date2sdf_ddHHmmss(cdTime.element))
        // runnable.element must hold this runnable before the first run, or the repost throws.
        owner.fragment.mTimer.postDelayed(runnable.element ?: throw UninitializedPropertyAccessException("runnable"),1000)
    }

}
