package com.zalrorel.winkchat.utils

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.zalrorel.winkchat.view.BaseActivity

/*
 * Functions of this package in the other call form that part of the app uses; each one calls
 * the function it names.
 */

fun addOnKeyBoardShowListener(activity: BaseActivity, listener: (Boolean, Int) -> Unit): OnKeyBoardShowListener =
    activity.addOnKeyBoardShowListener(listener)

fun showVipLevelIcon(view: ImageView, isVip: Boolean?, vipLevel: Int?) = view.showVipLevelIcon(isVip, vipLevel)

fun checkBrowser(context: Context, packageName: String): Boolean = context.checkBrowser(packageName)

/**
 * getRealPathFromUri in the extension form context.getRealPathFromUri(uri).
 */
fun Context.getRealPathFromUri(contentUri: Uri): String? = getRealPathFromUri(this, contentUri)
