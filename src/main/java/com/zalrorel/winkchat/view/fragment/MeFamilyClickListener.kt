/*
 * Sends the user either to their family page or, when they have none, to the family rank list. The
 * choice depends only on whether UserManager's current user info holds a non-null family fid.
 * Either screen is started from the fragment's activity, which must be present.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Context
import android.content.Intent
import android.view.View

import com.zalrorel.winkchat.family.FamilyRankListActivity
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.family.FamilyActivity

class MeFamilyClickListener(
        private val view: View,
        private val time: Int,
        delay: Int,
        private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // A null anywhere along the chain (instance, userInfo or family) makes this test false and
        // selects the rank list.
        if (UserManager.getInstance()?.userInfo?.family?.fid != null) {
            val context: Context = fragment.activity!!
            Intent(context, FamilyActivity::class.java).apply {
                // The fid is read again from UserManager here and passed under the key "fid".
                putExtra("fid", UserManager.getInstance()?.userInfo?.family?.fid)
            }.apply {
                context.startActivity(this)
            }
        } else {
            // No family yet: open the family rank list instead
            val context: Context = fragment.activity!!
            Intent(context, FamilyRankListActivity::class.java).apply {
                // jumpNew is passed as true to the rank list screen.
                putExtra("jumpNew", true)
            }.apply {
                context.startActivity(this)
            }
        }

    }

}
