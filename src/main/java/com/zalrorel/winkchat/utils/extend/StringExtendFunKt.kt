/*
 * Extension helpers shared across the app: logging and toasts for strings, resource lookups, span
 * builders that wrap text in a SpannableString with one style, Gson-based JSON conversion, and
 * formatting of chat timestamps and shortened labels. String, color and toast helpers read from
 * SampleApplicationLike.getApp(), while dimension and dp helpers prefer the current activity and
 * fall back to the application. Every IntRange span builder passes range.endInclusive as the
 * span's exclusive end.
 */
@file:JvmName("StringExtendFunKt")

package com.zalrorel.winkchat.utils.extend

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.constant.Urls
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.view.toast.IToast
import java.lang.reflect.Type
import java.util.Date
import java.util.regex.Pattern
import kotlin.reflect.jvm.javaType

/**
 * Expects exactly four pipe-separated parts and ignores the first; "a|h|t|80" sets HTTP_URL to
 * "h", TCP_URL to "t" and TCP_PORT to 80, while any other part count leaves Urls unchanged.
 */
fun String.env() {
    if (isEmpty()) return
    val all = split("|")
    if (all.nullSize() != 4) return
    Urls.HTTP_URL = all[1]
    Urls.TCP_URL = all[2]
    Urls.TCP_PORT = all[3].toInt()
}
fun String?.e(tag:String = "cue"){
    LogUtil.e(tag,this)
}

/**
 * The log tag is the simple class name of obj, so passing an activity tags the line with that
 * activity's class name.
 */
fun String?.e(obj:Any){
    LogUtil.e(obj::class.java.simpleName,this)
}

fun String?.w(tag:String = "cue"){
    LogUtil.w(tag,this)
}

fun String?.i(tag:String = "cue"){
    LogUtil.i(tag,this)
}

fun String?.showToast() {
    IToast.show(SampleApplicationLike.getApp(), this)
}

fun Int.showToast() {
    toText().showToast()
}

fun Int.toText(): String = SampleApplicationLike.getApp().resources.getString(this)

fun Int.toText(vararg formatArgs: String): String = SampleApplicationLike.getApp().resources.getString(this, *formatArgs)

/**
 * Formats the string resource with the arguments, then colors the first occurrence of each
 * argument in the result; for "%s of %s" with ["2","10"] the text "2 of 10" gets spans at 0..1 and
 * 5..7.
 */
fun Int.toColorSpan(formatArgs: Array<String>, color: Int): CharSequence {
    val underLine = this.toText(*formatArgs)
    val str = SpannableString(underLine)
    formatArgs.forEach {
        val indexOf = underLine.indexOf(it)
        str.setSpan(ForegroundColorSpan(color), indexOf, indexOf + it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    }
    return str
}

fun String.toColorSpan(formatArgs: Array<String>, color: Int): CharSequence {
    val underLine = String.format(this, *formatArgs)
    val str = SpannableString(underLine)
    formatArgs.forEach {
        val indexOf = underLine.indexOf(it)
        str.setSpan(ForegroundColorSpan(color), indexOf, indexOf + it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    }
    return str
}

/**
 * Counts bytes in the platform default charset, which is UTF-8 on Android, so each Chinese
 * character adds three while ASCII adds one.
 */
val CharSequence?.byteLength
    get() = if (this == null || isEmpty()) 0 else this.toString().toByteArray().size

fun Int.toColor() = SampleApplicationLike.getApp().resources.getColor(this)

fun String.toColor(): Int {
    return Color.parseColor(this)
}

/**
 * Uses the current activity's resources when there is one, so configuration overrides on that
 * activity apply.
 */
fun Int.toDimen(): Float {
    val context = AppManager.getAppManager().currentActivity()
    return (context ?: SampleApplicationLike.getApp()).resources.getDimension(this)
}

fun Int.toDimenInt() = toDimen().toInt()

/**
 * Because endInclusive is used as the exclusive end, 0..3 styles only indices 0 to 2.
 */
fun String.toSizeSpan(range: IntRange, scale: Float = 1.5f) = SpannableString(this)
        .apply {
            setSpan(RelativeSizeSpan(scale), range.start, range.endInclusive, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

/**
 * Copies the receiver into a new SpannableString, so the existing spans carry over and the
 * receiver itself is left untouched.
 */
fun SpannableString.toSizeSpan(range: IntRange, scale: Float = 1.5f) = SpannableString(this)
        .apply {
            setSpan(RelativeSizeSpan(scale), range.start, range.endInclusive, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

fun String.toColorSpan(range: IntRange, color: Int = Color.RED) = SpannableString(this)
        .apply {
            setSpan(ForegroundColorSpan(color), range.start, range.endInclusive, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

fun SpannableString.toColorSpan(range: IntRange, color: Int = Color.RED) = SpannableString(this)
        .apply {
            setSpan(ForegroundColorSpan(color), range.start, range.endInclusive, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

fun String.toBackgroundColorSpan(range: IntRange, color: Int = Color.RED) = SpannableString(this)
        .apply {
            setSpan(BackgroundColorSpan(color), range.start, range.endInclusive, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

fun String.toStrikeThrougthSpan(range: IntRange) = SpannableString(this)
        .apply {
            setSpan(StrikethroughSpan(), range.start, range.endInclusive, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

/**
 * The anonymous ClickableSpan forwards clicks to clickListener and, while drawing, overrides the
 * paint color and underline with the given values.
 */
fun String.toClickSpan(range: IntRange, color: Int = Color.RED, isUnderlineText: Boolean = false, clickListener: (View) -> Unit) =
        SpannableString(this)
                .apply {
                    setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            clickListener(widget)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = color;
                            ds.isUnderlineText = isUnderlineText
                        }
                    }, range.start, range.endInclusive, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                }

/**@return true 字符串全部为中文字符*/
fun String.isChinese()
        = "^[\\u4e00-\\u9fa5]+$".toRegex().matches(this)


/**
 * Compares character count with encoded byte count, so any character that needs more than one
 * byte, such as "é", makes this true, not only Chinese.
 */
fun String.isHaveChinese()
        = this.length != this.toByteArray().size


/**
 * Nullable receiver: true for both null and "".
 */
fun String?.isEmpty() = TextUtils.isEmpty(this)


/**
 * Collects every non-overlapping start index of text, or returns null when either string is empty
 * or there is no match; "abab" with "ab" yields [0, 2], and "aaa" with "aa" yields [0].
 */
fun String?.getIndexs(text: String?): ArrayList<Int>? {
    if (text.isEmpty() || this.isEmpty()) {
        return null
    } else {
        var indexOf = this!!.indexOf(text!!)
        if (indexOf < 0) {
            return null
        }
        var indexOfTemp = indexOf
        val length = text.length
        val indexList = ArrayList<Int>()
        while (indexOf >= 0) {
            indexList.add(indexOfTemp)
            indexOf = indexOfTemp + length
            if (indexOf >= this.length) {
                break
            }
            // Searches the rest of the string, so the index is relative and must be added back to
            // indexOfTemp; a -1 here ends the loop.
            indexOf = this.substring(indexOf).indexOf(text)
            indexOfTemp += indexOf + length
        }
        return indexList
    }
}

fun Int.format(any: Any?): String = toText().format(any)

fun String.format(any: Any?): String = java.lang.String.format(this, any)

/**
 * Drops every non-digit and joins the rest, so "a1b-2" gives 12, losing any minus sign; no digits
 * or a value past Int range gives 0.
 */
fun String.getInt() = Pattern.compile("[^0-9]")
        .matcher(this)
        .replaceAll("")
        .trim()
        .toIntOrNull() ?: 0

/**
 * The reified T keeps generic arguments, so json2Any<List<Foo>>() hands Gson the full
 * parameterized type.
 */
inline fun <reified T> typeOf(): Type {
    return kotlin.reflect.typeOf<T>().javaType
}

/**
 * The nullable overload returns null for a null receiver instead of serializing it.
 */
fun Any?.toJson() = if (this == null) null else Gson().toJson(this)

/**
 * toJson of a non-null value, which is never null.
 */
@JvmName("toJsonNotNull")
fun Any.toJson(): String = Gson().toJson(this)

inline fun <reified T> String?.json2Any(): T? = if (TextUtils.isEmpty(this)) null else Gson().fromJson<T>(this, typeOf<T>())

/**
 * Multiplies by the display density, so 10 at density 3.0 gives 30f.
 */
fun Number.dp(): Float {
    val activity = AppManager.getAppManager().currentActivity()
    val metrics = (activity ?: SampleApplicationLike.getApp()).resources.displayMetrics
    val density = metrics.density
    return this.toFloat() * density

}

/**
 * Appends the OSS resize-and-webp query to the URL; a null receiver gives "".
 */
fun String?.webpUrl(width: Int, height: Int): String {
    return "${this?.let { "$it?x-oss-process=image/resize,w_${width},h_${height}/format,webp" } ?: ""}"
}

//获得第一个匹配的字符串前内容
fun CharSequence.getSplitFirst(delimiter: String): String {
    val index: Int = this.indexOf(delimiter)
    return if (index < 0) {
        this.toString()
    } else {
        this.subSequence(0, index).toString()
    }
}

/**
 * Long 时间戳转换 聊天时间格式
 */
fun Long.toChatTime(context: Context): String {
    // Today's midnight is found by zeroing hours, minutes and seconds of the current Date in local
    // time; milliseconds are kept.
    val time = this
    val todayTimeStamp = Date()
    todayTimeStamp.hours = 0
    todayTimeStamp.minutes = 0
    todayTimeStamp.seconds = 0
    val todayZeroStamp = todayTimeStamp.time

    // One day in milliseconds before today's midnight.
    val yesterdayZeroStamp = todayZeroStamp - 86400000

    // Two days in milliseconds, the start of the day before yesterday.
    val beforeZeroStamp = todayZeroStamp - 172800000

    // Branches run newest first, so a future time also lands in "today"; anything older than two
    // days shows month and day.
    val timeText = when {
        time >= todayZeroStamp -> {
            context.resources.getText(R.string.IM_Today).toString() + DateUtils.formatFromLong(time as Long?, " HH:mm")
        }
        time >= yesterdayZeroStamp -> {
            context.resources.getText(R.string.IM_Yesterday).toString() + DateUtils.formatFromLong(time as Long?, " HH:mm")
        }
        time >= beforeZeroStamp -> {
            context.resources.getText(R.string.IM_BeforeYesterday).toString() + DateUtils.formatFromLong(time as Long?, " HH:mm")
        }
        else -> DateUtils.formatFromLong(time, "MM-dd HH:mm")
    }
    return timeText
}

//超出原字符全部用省略号表示
fun TextView.setTextAndCheckMax(text: String, max: Int) {
    // Keeps max-1 characters plus the ellipsis so the result is max long; "abcdefg" with max 5
    // becomes "abcd…", and max 0 with non-empty text throws StringIndexOutOfBoundsException.
    this.text = if (text.length <= max) {
        text
    } else {
        text.substring(0, max - 1) + "…"
    }
}

/**
 * Keeps max characters and then adds the ellipsis, so the result is max+1 long; "abcdefg" with max
 * 5 becomes "abcde…".
 */
fun TextView.setTextAndCheckMax2(text: String, max: Int) {
    this.text = if (text.length <= max) {
        text
    } else {
        text.substring(0, max) + "…"
    }
}

fun String?.showDebugToast() {
}
/**
 * True when this exceeds f by less than 1 or is below f by any amount: 5.5 against 5 and 3 against
 * 5 give true, 6 against 5 gives false.
 */
fun Float.writOf(f:Float): Boolean {
    return (this - f) < 1f
}
//按百分比返回 start 与 end 之间对应的值
fun Float.getPercentageValue(start: Float, end: Float): Float {
    var value = start
    if (start != end) {
        // Both branches equal start + (end - start) * this; 0.25 from 10 to 20 gives 12.5 and from
        // 20 to 10 gives 17.5, and fractions outside 0..1 extrapolate without clamping.
        value = if (start < end) {
            start + (end - start) * this

        } else {
            end + (start - end) * (1 - this)
        }

    }
    return value
}
