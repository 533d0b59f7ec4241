/*
 * On error code 410 it clears the family on UserManager's user and finishes the loader's activity;
 * any other code does nothing, and false is returned in every case.
 */
package com.zalrorel.winkchat.view.family

import com.zalrorel.winkchat.manager.UserManager

internal class FamilyLoadErrorListener(private val outer: FamilyInfoLoader) : (String, Int, Throwable) -> Boolean  {

	override fun invoke(content: String, code: Int, th: Throwable): Boolean {
		if (code == 410) {
		UserManager.getInstance()?.userInfo?.family = null
		outer.activity.finish()
	}
		return false
	}
}
