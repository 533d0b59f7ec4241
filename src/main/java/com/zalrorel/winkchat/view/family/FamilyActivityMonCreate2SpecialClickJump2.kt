/*
 * Opens UserInfoActivity for one FamilySimpleUser, passing its id under account_key, from the
 * activity that target resolves to through getActivity. The click arrives through onPreventClick
 * on the OnPreventRepeatedClickListener base, which receives interval2, and
 * FLAG_ACTIVITY_SINGLE_TOP is added only when addSingleTop is set.
 */
package com.zalrorel.winkchat.view.family

import android.content.Intent
import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.model.FamilySimpleUser
import com.zalrorel.winkchat.view.user.UserInfoActivity

class FamilyActivityMonCreate2SpecialClickJump2(
	private val view: View?,
	private val time: Int,
	interval2: Int,

			private val target: View,
	private val addSingleTop: Boolean,
	private val user: FamilySimpleUser
) : OnPreventRepeatedClickListener(interval2) {

			override fun onPreventClick(v: View?) {
		if (v == null) {
			uploadNullPointerException()
		}
		with(target.getActivity()) {
			val intent = Intent(this, UserInfoActivity::class.java)
			// The qualified this is needed because inside with() a plain this is the activity, not
			// the listener that holds user.
			intent.putExtra("account_key", this@FamilyActivityMonCreate2SpecialClickJump2.user.id)
			if (addSingleTop) {
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
			}
			startActivity(intent)
		}
	}
}
