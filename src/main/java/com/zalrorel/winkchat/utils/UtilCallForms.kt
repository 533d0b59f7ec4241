package com.zalrorel.winkchat.utils

import android.content.Context
import android.widget.ImageView
import com.zalrorel.winkchat.view.BaseActivity

/*
 * The extensions of this package in the call form f(receiver, ...) that part of the app uses;
 * each one calls the extension.
 */

fun addOnKeyBoardShowListener(activity: BaseActivity, listener: (Boolean, Int) -> Unit): OnKeyBoardShowListener =
    activity.addOnKeyBoardShowListener(listener)

fun showVipLevelIcon(view: ImageView, isVip: Boolean?, vipLevel: Int?) = view.showVipLevelIcon(isVip, vipLevel)

fun checkBrowser(context: Context, packageName: String): Boolean = context.checkBrowser(packageName)
