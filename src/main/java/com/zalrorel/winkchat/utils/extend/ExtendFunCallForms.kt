package com.zalrorel.winkchat.utils.extend

import android.app.Activity
import android.content.Context
import android.view.View

/*
 * The extension functions of this package in the call form f(receiver, ...) that much of the app
 * uses; each one calls the extension.
 */

fun toText(res: Int): String = res.toText()

fun toText(res: Int, vararg formatArgs: String): String = res.toText(*formatArgs)

fun showToast(text: String?) = text.showToast()

fun showToast(res: Int) = res.showToast()

fun toColor(res: Int): Int = res.toColor()

fun toColor(color: String): Int = color.toColor()

fun toDimen(res: Int): Float = res.toDimen()

fun toDimenInt(res: Int): Int = res.toDimenInt()

fun dp(value: Number): Float = value.dp()

fun e(msg: String?, tag: String = "cue") = msg.e(tag)

fun e(msg: String?, obj: Any) = msg.e(obj)

fun format(res: Int, any: Any?): String = res.format(any)

fun format(text: String, any: Any?): String = text.format(any)

fun nullSize(list: List<*>?) = list.nullSize()

fun nullSize(array: Array<*>?) = array.nullSize()

fun nullSize(map: Map<*, *>?) = map.nullSize()

fun upload(throwable: Throwable) = throwable.upload()

fun isEmpty(text: String?) = text.isEmpty()

fun setShow(view: View, show: Boolean) {
    view.isShow = show
}

fun setTheHeight(view: View, height: Int) {
    view.theHeight = height
}

fun getActivity(view: View): Activity = view.activity

fun getActivity(context: Context): Activity = context.activity

/**
 * dp() under the property form, as in 10.dp.
 */
val Number.dp: Float
    get() = dp()

fun env(text: String) = text.env()

fun showDebugToast(text: String?) = text.showDebugToast()

fun getByteLength(text: CharSequence?): Int = text.getByteLength()

fun <T> addNotRepeatAt(list: MutableList<T>?, t: T?, index: Int) = list.addNotRepeatAt(t, index)

fun setTheWidth(view: View, width: Int) {
    view.setTheWidth(width)
}

fun toBitmap(view: View) = view.toBitmap()

fun <V : View> loadUrlNew(view: V, url: Any?): V = view.loadUrlNew(url)
