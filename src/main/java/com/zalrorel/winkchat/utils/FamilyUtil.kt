/*
 * Maps a family level to its mipmap icon id, as a plain function and as an Int extension that
 * forwards to it.
 */
package com.zalrorel.winkchat.utils

import com.zalrorel.winkchat.R

/**
 * Levels outside 1..10, such as 0 or 11, get img_lv0.
 */
fun getFamilyLevelIconResId(level: Int) = when (level) {
    1 -> R.mipmap.img_lv1
    2 -> R.mipmap.img_lv2
    3 -> R.mipmap.img_lv3
    4 -> R.mipmap.img_lv4
    5 -> R.mipmap.img_lv5
    6 -> R.mipmap.img_lv6
    7 -> R.mipmap.img_lv7
    8 -> R.mipmap.img_lv8
    9 -> R.mipmap.img_lv9
    10 -> R.mipmap.img_lv10
    else -> R.mipmap.img_lv0
}

/**
 * getFamilyLevelIconResId in the extension form, e.g. family.lvl.getFamilyLevelIconResId().
 */
@JvmName("getFamilyLevelIconResIdOf")
fun Int.getFamilyLevelIconResId() = getFamilyLevelIconResId(this)
