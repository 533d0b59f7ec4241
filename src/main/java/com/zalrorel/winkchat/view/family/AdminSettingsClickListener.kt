/*
 * Opens AdminSettingsA from the activity that target resolves to through getActivity, when
 * onPreventClick fires on the OnPreventRepeatedClickListener base built with interval2.
 */
package com.zalrorel.winkchat.view.family

import android.content.Intent
import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class AdminSettingsClickListener(
	private val view: View?,
	private val time: Int,
	interval2: Int,

			private val target: View,
	private val addSingleTop: Boolean
) : OnPreventRepeatedClickListener(interval2) {

			override fun onPreventClick(v: View?) {
		if (v == null) {
		uploadNullPointerException()
		}
		// Inside with(), the Intent context and startActivity both use the resolved activity; a
		// null click view reported above does not stop the jump.
		with(target.getActivity()) {
			val intent = Intent(this, AdminSettingsA::class.java)
			// FLAG_ACTIVITY_SINGLE_TOP reuses an AdminSettingsA that is already on top instead of
			// stacking a second one.
			if (addSingleTop) {
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
			}
			startActivity(intent)
		}
	}
}
