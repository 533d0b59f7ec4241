/*
 * Keeps key-value pairs in private SharedPreferences files named by the caller; overloads without
 * a Context use SampleApplicationLike.getApp(). A value must be read with the reader for the type
 * it was written as.
 */
package com.zalrorel.winkchat.utils

import android.content.Context
import android.content.SharedPreferences
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike

/**
 * Reads and writes values in a named SharedPreferences file of the app.
 */
object SPUtil {

    private fun sp(context: Context, fileName: String): SharedPreferences =
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    /**
     * Stores Boolean, Int, Long, Float and String as themselves; any other value is stored as its
     * JSON text, null removes the key.
     */
    @JvmStatic
    fun write(context: Context, fileName: String, key: String, value: Any?) {
        val editor = sp(context, fileName).edit()
        // A Double or any other object falls to the else branch as JSON text: 1.5 is stored as the
        // string "1.5" and must be read back with readString.
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is String -> editor.putString(key, value)
            else -> editor.putString(key, com.google.gson.Gson().toJson(value))
        }
        // apply updates the in-memory values at once and writes the file in the background, with
        // no result to check.
        editor.apply()
    }

    @JvmStatic
    fun write(fileName: String, key: String, value: Any?) = write(SampleApplicationLike.getApp(), fileName, key, value)

    @JvmStatic
    fun readString(context: Context, fileName: String, key: String, defaultValue: String?): String? =
        sp(context, fileName).getString(key, defaultValue)

    /**
     * Returns null when the key is absent.
     */
    @JvmStatic
    fun readString(fileName: String, key: String): String? = readString(SampleApplicationLike.getApp(), fileName, key, null)

    @JvmStatic
    fun readBoolean(context: Context, fileName: String, key: String, defaultValue: Boolean): Boolean =
        sp(context, fileName).getBoolean(key, defaultValue)

    @JvmStatic
    fun readBoolean(fileName: String, key: String, defaultValue: Boolean): Boolean =
        readBoolean(SampleApplicationLike.getApp(), fileName, key, defaultValue)

    /**
     * A key that holds another type, such as a Long stored by write, makes getInt throw
     * ClassCastException instead of returning the default.
     */
    @JvmStatic
    fun readInt(context: Context, fileName: String, key: String, defaultValue: Int): Int =
        sp(context, fileName).getInt(key, defaultValue)

    @JvmStatic
    fun readLong(context: Context, fileName: String, key: String, defaultValue: Long): Long =
        sp(context, fileName).getLong(key, defaultValue)

    @JvmStatic
    fun readFloat(context: Context, fileName: String, key: String, defaultValue: Float): Float =
        sp(context, fileName).getFloat(key, defaultValue)
}
