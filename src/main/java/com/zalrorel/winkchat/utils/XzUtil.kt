/*
 * Maps a 1-based constellation number to its localized name, taken from a fixed array of twelve
 * resource strings.
 */
package com.zalrorel.winkchat.utils

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.toText

object XzUtil {

    @JvmStatic
    fun getXzString(constellation: Int): String {
        // Shifts the number to a 0-based index, so 1 gives the first entry and 12 the last, while
        // 0 or 13 fall outside the range and yield an empty string.
        val i = constellation -1
        if (i in 0..xz.lastIndex) {
            return xz[i]
        }
        return ""
    }

    /**
     * The order here matters, because each position must equal the constellation number minus one.
     */
    val xz = arrayOf(
            R.string.Meet_ShuiPing.toText(),//水瓶座
            R.string.Meet_ShuangYu.toText(),//双鱼座
            R.string.Meet_BaiYang.toText(),//白羊座
            R.string.Meet_JinNiu.toText(),//金牛座
            R.string.Meet_ShuangZi.toText(),//双子座
            R.string.Meet_JuXie.toText(),//巨蟹座
            R.string.Meet_ShiZi.toText(),//狮子座
            R.string.Meet_ChuNv.toText(),//处女座
            R.string.Meet_TianPing.toText(),//天秤座
            R.string.Meet_TianXie.toText(),//天蝎座
            R.string.Meet_SheShou.toText(),//射手座
            R.string.Meet_MoJie.toText()//摩羯座
    )
}
