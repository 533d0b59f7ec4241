package com.zalrorel.winkchat.utils.extend

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.view.BaseActivity

/*
 * Accessor-style calls (view.setShow(b), view.getActivity(), ...) of the properties in
 * ViewExtendAttr.kt and StringExtendFunKt.kt; each one reads or writes that property.
 */

fun View.isShow(): Boolean = isShow

fun View.setShow(b: Boolean) {
    isShow = b
}

fun View.getTheHeight(): Int = theHeight

fun View.setTheHeight(height: Int) {
    theHeight = height
}

fun View.getTheWidth(): Int = theWidth

infix fun View.setTheWidth(width: Int) {
    theWidth = width
}

fun TextView.getValue(): String = value

fun TextView.setValue(text: String) {
    value = text
}

fun View.getActivity(): Activity = activity

fun Context.getActivity(): Activity = activity

fun View.getBaseActivity(): BaseActivity = baseActivity

fun Context.getBaseActivity(): BaseActivity = baseActivity

fun View.setMarginStart(marginStart: Int) {
    this.marginStart = marginStart
}

fun View.setMarginTop(marginTop: Int) {
    this.marginTop = marginTop
}

fun View.setMarginEnd(marginEnd: Int) {
    this.marginEnd = marginEnd
}

fun View.setMarginBottom(marginBottom: Int) {
    this.marginBottom = marginBottom
}

fun CharSequence?.getByteLength(): Int = byteLength

/**
 * isShow under the name show, as in view.show = true.
 */
var View.show: Boolean
    @JvmName("getShowOf") get() = isShow
    @JvmName("setShowOf") set(show) {
        isShow = show
    }
