/*
 * Opens FamilyMemberA from the activity that target resolves to through getActivity, passing fid
 * under the key fid, each time onPreventClick fires.
 */
package com.zalrorel.winkchat.view.family

import android.content.Intent
import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class FamilyMembersClickListener(
	private val view: View?,
	private val time: Int,
	interval2: Int,

			private val target: View,
	private val addSingleTop: Boolean,
	private val fid: String?
) : OnPreventRepeatedClickListener(interval2) {

			override fun onPreventClick(v: View?) {
		if (v == null) {
		uploadNullPointerException()
	}
		with(target.getActivity()) {
			val intent = Intent(this, FamilyMemberA::class.java)
			// fid is nullable and is put as it is, so a null fid still adds a fid entry that holds
			// null.
			intent.putExtra("fid",fid)
			if (addSingleTop) {
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
			}
			startActivity(intent)
		}
	}
}
