/*
 * Runs the leave-family flow from the loader's activity. A role-1 member is first checked against
 * the server's member count, and unless they are the only member they are sent to ChiefTransferA
 * instead of leaving. Everyone else, and a sole role-1 member, gets a tips dialog and an exit
 * request. On success the cached user's family is cleared and the screen is left.
 */
package com.zalrorel.winkchat.view.family

import android.content.Intent
import android.view.View

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Family
import com.zalrorel.winkchat.model.beans.FamilyInfo
import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getOrNull
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.MainHomeActivity

import kotlinx.coroutines.CoroutineScope

/**
 * 族群退出逻辑
 */
internal class FamilyExitAction(
        private val family: Family,
        private val parent: FamilyInfoLoader
) {
    suspend operator fun invoke(scope: CoroutineScope, v: View) {
    if(family.role == 1){//群主
        parent.activity.showLoading()
        val info = IPost.family_family(parent.fid)
            .getOrNull<FamilyInfo>()
        // A failed lookup gives null, and null != 1, so it also takes the transfer path; only a
        // count of exactly 1 falls through to the exit below.
        if(info?.family?.nums != 1){
            DialogUtilKt.aShowTipsDialog(parent.activity, R.string.tsts_tcjzxyzrzz.toText(), "")
            // Status 1 stops the flow with a toast after the dialog, before any transfer screen
            // opens.
            if(parent.status.element == 1){
                R.string.tsts_jzbfjbkjxccz.showToast()
                return
            }
            parent.activity.startActivity(Intent(parent.activity, ChiefTransferA::class.java).apply {
                 putExtra("fid", parent.fid)
            })
            return
        }
    }
    DialogUtilKt.aShowTipsDialog(parent.activity, R.string.tc_ytcdqjzm.toText(), "")
    parent.activity.showLoading()
    val exited = IPost.family_exit()
        .checkAndGet<Boolean>()
    if (exited) {
            UserManager.getInstance()?.userInfo?.apply {
                // Inside apply this name resolves to the user info's own family property, not this
                // class's family field.
                family = null
            }
            // The role check uses this class's family, so role 1 returns to MainHomeActivity at
            // position 3, and any other role just closes the current activity.
            if(family.role == 1){
                R.string.tsts_jsjzcg.showToast()
                parent.activity.startActivity(Intent(parent.activity, MainHomeActivity::class.java).apply {
                    putExtra("position", 3)
                })
            } else parent.activity?.finish()
    }
    }
}
