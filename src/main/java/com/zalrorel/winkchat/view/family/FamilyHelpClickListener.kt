/*
 * Opens HtmlActivity on a fixed family help page from the activity that target resolves to through
 * getActivity, putting the page address under open_url_key and a title under def_title_key.
 */
package com.zalrorel.winkchat.view.family

import android.content.Intent
import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.web.HtmlActivity

class FamilyHelpClickListener(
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
		with(target.getActivity()) {
			// putExtra returns the same Intent, so this chain leaves intent holding both extras
			// before the optional flag is added.
			val intent = Intent(this, HtmlActivity::class.java)
				.putExtra(HtmlActivity.open_url_key,"https://assets.app.example/h5/family/about/index.html")
				.putExtra(HtmlActivity.def_title_key,"")
			// With addSingleTop set, an HtmlActivity already on top is reused rather than a second
			// one being stacked.
			if (addSingleTop) {
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
			}
			startActivity(intent)
		}
	}
}
