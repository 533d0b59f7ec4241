/*
 * Opens FamilyRankListActivity, with no extras, from the activity that target resolves to through
 * getActivity, adding FLAG_ACTIVITY_SINGLE_TOP only when addSingleTop is set.
 */
package com.zalrorel.winkchat.view.family

import android.content.Intent
import android.view.View

import com.zalrorel.winkchat.family.FamilyRankListActivity
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class FamilyRankListClickListener(
	private val view: View?,
	private val time: Int,
	interval2: Int,

			private val target: View,
	private val addSingleTop: Boolean
) : OnPreventRepeatedClickListener(interval2) {

			override fun onPreventClick(v: View?) {
		// A null click view is reported to uploadNullPointerException, yet the jump below still
		// runs because nothing returns early.
		if (v == null) {
				uploadNullPointerException()
			}
		with(target.getActivity()) {
			val intent = Intent(this, FamilyRankListActivity::class.java)
			if (addSingleTop) {
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
			}
			startActivity(intent)
		}
	}
}
