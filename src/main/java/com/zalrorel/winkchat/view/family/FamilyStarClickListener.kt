/*
 * Opens the profile screen UserInfoActivity for one FamilySimpleUser, with user.id under
 * account_key, from the activity that target resolves to through getActivity. The click reaches
 * onPreventClick through the OnPreventRepeatedClickListener base, which is given interval2.
 */
package com.zalrorel.winkchat.view.family

import android.content.Intent
import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.model.FamilySimpleUser
import com.zalrorel.winkchat.view.user.UserInfoActivity

class FamilyStarClickListener(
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
			// The label is required here because a plain this inside with() is the activity, which
			// has no user field.
			intent.putExtra("account_key", this@FamilyStarClickListener.user.id)
			if (addSingleTop) {
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
			}
			startActivity(intent)
		}
	}
}
