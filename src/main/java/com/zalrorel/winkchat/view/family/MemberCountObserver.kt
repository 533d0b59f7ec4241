/*
 * Listens for team list updates and refreshes the member counter of the team whose id equals the
 * loader's fid.
 */
package com.zalrorel.winkchat.view.family

import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Family
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.team.model.Team

internal class MemberCountObserver<T>(
        private val family: Family,
        private val parent: FamilyInfoLoader
) : Observer<List<Team>> {
    override fun onEvent(t: List<Team>?) {
        // A list with no matching team leaves the counter unchanged.
        t?.find { it?.id ==  parent.fid }?.let {
            parent.activity.findViewById<TextView>(R.id.tvMember)?.apply {
                // For example, 12 members with a max of 50 shows "12/50".
                text = "${it.memberCount}/${family.max}"
            }
        }
    }
}
