/*
 * Maps taps in the chat's bottom list dialog to screens for the fragment's teamId. Index 0 opens
 * FamilyActivity with "fid" when inTeam is true, and the family report screen otherwise. Index 1
 * opens TeamSettingActivity through fragment.launchActivity rather than startActivity. Index 2
 * always opens the report screen, and any other index does nothing.
 */
package com.zalrorel.winkchat.chatgroup.fragment

import android.content.Intent
import com.zalrorel.winkchat.chatgroup.TeamSettingActivity
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog
import com.zalrorel.winkchat.view.family.FamilyActivity
import com.zalrorel.winkchat.view.report.ReportActivity

internal class ShowMenuCallback( private val inTeam: Boolean,private val fragment: TeamChatFragment) :
    BottomListDialog.Callback {
    override fun onItemClick(position: Int) {
        if(position==0){
            if (inTeam) {
                val intent = Intent(fragment.requireContext(), FamilyActivity::class.java)
                intent.putExtra("fid",fragment.teamId);
                fragment.startActivity(intent)
            } else {
                fragment.startActivity(
                    ReportActivity.Builder().apply {
                        setScene("family")
                        // teamId must be set and numeric: !! throws on null and toLong throws
                        // NumberFormatException on non-digit text.
                        setSceneId(fragment.teamId!!.toLong())
                    }.build(fragment.requireContext())
                )
            }
        }else if(position==1){
            fragment.launchActivity.launch(
                Intent(fragment.requireContext(), TeamSettingActivity::class.java)
                    .putExtra("team_id", fragment.teamId))
        }else if(position==2){
            fragment.startActivity(
                ReportActivity.Builder().apply {
                    setScene("family")
                    setSceneId(fragment.teamId!!.toLong())
                }.build(fragment.requireContext())
            )

        }
    }
}
