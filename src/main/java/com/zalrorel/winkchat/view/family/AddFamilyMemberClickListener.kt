/*
 * Decides, on each click that reaches onPreventClick, whether to show a toast or open
 * AddFamilyMemberA from the given FamilyActivity. The choice depends on the shared Ref.IntRef
 * status, and interval2 is passed on to the OnPreventRepeatedClickListener base.
 */
package com.zalrorel.winkchat.view.family

import android.content.Intent
import android.view.View

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

import kotlin.jvm.internal.Ref

class AddFamilyMemberClickListener(
	private val view: View?,
	private val time: Int,
		interval2: Int,

			private val activity: FamilyActivity,
	private val status: Ref.IntRef
) : OnPreventRepeatedClickListener(interval2) {

			override fun onPreventClick(v: View?) {
			// A null click view is reported through uploadNullPointerException, but the method
			// does not return early, so the status check below still runs.
			if (v == null) {
				uploadNullPointerException()
			}
			// status is read at click time rather than at construction, so a value written to
			// status.element elsewhere applies to the next click; only the value 1 blocks the
			// jump.
			if (status.element == 1) {
				R.string.tsts_jzbfjbkjxccz.showToast()
			} else {
				activity.startActivity(Intent(activity, AddFamilyMemberA::class.java))
		}
	}
}
