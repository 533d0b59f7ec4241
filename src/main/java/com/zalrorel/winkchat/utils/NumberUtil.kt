/*
 * Formatting helpers: two-decimal text for doubles or numeric strings, with non-numeric text
 * returned unchanged, and diamond to money conversion at 200 diamonds per unit.
 */
package com.zalrorel.winkchat.utils

import java.text.DecimalFormat

fun String.getTwoPointString(): String {
    return toDoubleOrNull()?.getTwoPointString() ?: this
}

fun Double.getTwoPointString(): String {
    return decimalFormat.format(this)
}

val decimalFormat: DecimalFormat by lazy { DecimalFormat("#0.00") }

//1 钻石 = 0.005 币
val DIAMOND_TO_MONEY_RATE = 1.0 /200

/** 钻石转化为  币 */
fun Int.formatMoneyValue(): String{
    // Truncates to two decimals; whole hundreds print one decimal, so 250 gives "1.25" and 300
    // gives "1.5".
    val value = (this * DIAMOND_TO_MONEY_RATE * 100 ).toInt() / 100.0
    return if (this % 100 == 0) String.format("%.1f",value) else String.format("%.2f",value)
}

//1 币 = 200 钻石
val MONEY_TO_DIAMOND_RATE = 200
