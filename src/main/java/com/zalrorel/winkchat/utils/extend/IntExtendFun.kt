/*
 * Maps VIP levels 1 to 5 to their mipmap image ids, and any other level to -1.
 */
package com.zalrorel.winkchat.utils.extend

import com.zalrorel.winkchat.R

fun Int.getVipResId(): Int {
    return when (this) {
        1 -> R.mipmap.img_vip1
        2 -> R.mipmap.img_vip22
        3 -> R.mipmap.img_vip3
        4 -> R.mipmap.img_vip4
        5 -> R.mipmap.img_vip5
        else -> -1
    }
}
