/*
 * Enumerates client-defined message types and maps a type name back to its constant through a
 * name-keyed cache filled on first use.
 */
package com.zalrorel.winkchat.view.audio.room.model

import android.util.ArrayMap

enum class ClientDiyMsgType {
    luckNum;


    companion object {

        private val cacheMap by lazy {
            ArrayMap<String, ClientDiyMsgType>().apply {
                ClientDiyMsgType.values().forEach {
                    this[it.name] = it
                }
            }
        }

        @JvmStatic
        fun typeOfValue(type: String): ClientDiyMsgType? {
            // Matching is on the exact constant name, so any unknown string returns null.
            return cacheMap.get(type)
        }
    }
}
