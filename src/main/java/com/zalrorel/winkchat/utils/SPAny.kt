/*
 * Property delegate that stores objects as JSON text under key, or the property's name when key is
 * empty. getValue rejects String, Boolean and Number as its own reified type argument, which is
 * separate from the class parameter T, and returns null when nothing is stored.
 */
package com.zalrorel.winkchat.utils

import android.text.TextUtils
import com.zalrorel.winkchat.gson.Gson
import kotlin.reflect.KProperty
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

class SPAny<T>(
    val spName: SpName,
    val key: String = ""
) {

    inline operator fun <reified T> getValue(thisRef: Any?, property: KProperty<*>): T? {
        if (T::class.java == String::class.java || T::class.java == Boolean::class.java || T::class.java == Number::class.java) {
            throw RuntimeException("读取sp中的数据时,类型不正确,readSPOfAny方法只能用来读取对象")
        } else {
            val json: String = readSP(spName, key.let {
                return@let if (it == "") { property.name } else it
            }, "")
            val isNull = TextUtils.isEmpty(json)
            // The full type from typeOf, including generic arguments and nullability, is passed to
            // fromJson.
            return if (isNull) null else Gson().fromJson<T>(json, typeOf<T?>().javaType)
        }
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T): SpName {
        return writeSP(spName, key.let {
            return@let if (it == ""){ property.name } else it
        } * value)
    }
}
