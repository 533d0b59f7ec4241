package com.zalrorel.winkchat.utils

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import net.sourceforge.pinyin4j.PinyinHelper
import java.util.Calendar
import java.util.Date

/**
 * Text helpers: lengths counted in bytes (a Chinese character counts 2), pinyin, and the
 * distance and last-online texts of the user cards.
 */
object StringUtil {

    private fun isWide(c: Char) = c.code > 0xFF

    /**
     * Length with every non-Latin-1 character counted as 2.
     */
    @JvmStatic
    fun getLength(s: String?): Int {
        s ?: return 0
        var length = 0
        for (c in s) length += if (isWide(c)) 2 else 1
        return length
    }

    /**
     * The longest start of s whose getLength is at most bytes.
     */
    @JvmStatic
    fun sub(s: String?, bytes: Int): String {
        s ?: return ""
        var length = 0
        for (i in s.indices) {
            length += if (isWide(s[i])) 2 else 1
            if (length > bytes) return s.substring(0, i)
        }
        return s
    }

    /**
     * Chinese characters replaced by their pinyin (first reading, without tone); other characters
     * stay as they are.
     */
    @JvmStatic
    fun getFullSpell(s: String?): String {
        s ?: return ""
        val sb = StringBuilder()
        for (c in s) {
            val pinyin = PinyinHelper.toHanyuPinyinStringArray(c)?.firstOrNull()
            if (pinyin != null) sb.append(pinyin.filter { it.isLetter() }) else sb.append(c)
        }
        return sb.toString()
    }

    @JvmStatic
    fun isEquals(a: String?, b: String?): Boolean = a == b

    /**
     * Meters as "850m" below one kilometer, else "1.2km".
     */
    @JvmStatic
    fun formatDistance(distance: Int): String =
        if (distance < 1000) "${distance}m" else String.format("%.1fkm", distance / 1000f)

    /**
     * The time since the user was last online, given in seconds, as minutes, hours or days.
     */
    @JvmStatic
    fun formatTime(od: Int): String {
        val resources = SampleApplicationLike.getApp().resources
        return when {
            od < 60 * 60 -> "${maxOf(1, od / 60)} " + resources.getString(R.string.Meet_Minute)
            od < 60 * 60 * 24 -> "${od / (60 * 60)} " + resources.getString(R.string.Meet_Hour)
            else -> "${od / (60 * 60 * 24)} " + resources.getString(R.string.Meet_Day)
        }
    }

    /**
     * Full years from the birth date to today.
     */
    @JvmStatic
    fun getAge(birth: Date): Int {
        val now = Calendar.getInstance()
        val born = Calendar.getInstance().apply { time = birth }
        var age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR)
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) age--
        return age
    }
}
