/*
 * A two-level string key-value cache: an in-memory LRU sits in front of a Room table, and typed
 * getters and setters convert values with toString or JSON. Writes reach memory at once and reach
 * the database later, through messages handled one at a time on a single background thread. init
 * builds the DAO and queues a full load that copies stored rows into memory, skipping keys changed
 * since startup. Without init, database calls fail and are swallowed, so only memory works. Every
 * key gets a suffix before it reaches either layer.
 */
package com.zalrorel.winkchat.cache

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.util.LruCache
import androidx.room.Room
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.gson.reflect.TypeToken
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.utils.extend.asArrayList
import java.lang.reflect.Type
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

object CacheManager {

    private const val READ_ALL: Int = 100
    private const val WRITE_CACHE: Int = 101
    private const val REMOVE_CACHE: Int = 102

    private val gson by lazy {
        Gson()
    }

    internal val lruCache by lazy {
        // Capacity is counted in estimated bytes: two per character plus 40 overhead. A
        // 100-character value counts 240 toward the 2 MiB limit. Key length is not counted.
        object : LruCache<String, String>(2 * 1024 * 1024) {
            override fun sizeOf(key: String, value: String?): Int {
                return (value?.length ?: 0) * 2 + 40
            }
        }
    }

    private val cacheHandler by lazy {
        val putHandlerThread = HandlerThread("putHandlerThread").apply {
            start()
        }
        // The thread handles one message at a time, in arrival order. Database writes and removes
        // therefore land in call order, after the READ_ALL queued by init.
        Handler(putHandlerThread.looper, Handler.Callback {
            when (it.what) {
                READ_ALL -> {
                    try {
                        // Keys put or removed before the load finishes are skipped. This stops an
                        // older stored value from overwriting a newer one in memory, or from
                        // bringing back a removed key. A failing DAO call is swallowed, and the
                        // load is still marked done.
                        cacheDao.getAll()?.forEach { cache ->
                            synchronized(touchedKeys) {
                                if (cache.key !in touchedKeys) {
                                    lruCache.put(cache.key, cache.value)
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                    // Once the load is done, later puts and removes stop recording keys. The set
                    // is emptied so it does not keep growing.
                    synchronized(touchedKeys) {
                        fullLoadDone = true
                        touchedKeys.clear()
                    }
                    true
                }
                REMOVE_CACHE -> {
                    it.data.getString("key")?.let { key ->
                        try {
                            cacheDao.remove(key)
                        } catch (e: Exception) {
                        }
                    }
                    true
                }
                else -> {
                    // Handles WRITE_CACHE and any other message code. It returns false when the
                    // key or value is missing, which per Handler.Callback passes the message on to
                    // the Handler's own handleMessage.
                    val data = it.data
                    val key = data.getString("key")
                    if (key != null) {
                        data.getString("value")?.let { value ->
                            try {
                                cacheDao.put(Cache(key, value))
                            } catch (e: Exception) {
                            }
                            true
                        } ?: false
                    } else {
                        false
                    }
                }
            }
        })
    }

    /**
     * Set only in init. Access before then throws, and every call site catches that.
     */
    private lateinit var cacheDao: CacheDao

    // Keys put or removed before the full load finishes; the load leaves them as they are.
    private val touchedKeys = HashSet<String>()
    /**
     * Read and written only while holding the touchedKeys lock.
     */
    private var fullLoadDone = false

    fun init(context: Context) {
        // allowMainThreadQueries lets get fall back to a synchronous database read on whatever
        // thread calls it. If the build fails, a DAO that returns null and ignores writes keeps
        // the cache working in memory only.
        cacheDao = try {
            Room.databaseBuilder(context, CacheDB::class.java, "cache.db")
                .allowMainThreadQueries()
                .build()
                .dao()
        } catch (e: Exception) {
            Log.e(javaClass.name, Log.getStackTraceString(e))
            object : CacheDao {
                override fun getAll(): List<Cache>? = null

                override fun get(key: String): String? = null

                override fun put(cache: Cache) {
                }

                override fun remove(key: String) {
                }
            }
        }
        cacheHandler.sendEmptyMessage(READ_ALL)
    }

    /**
     * Memory is checked first. A null or empty value counts as a miss, so the database is read on
     * the calling thread. A non-null result is copied into memory.
     */
    operator fun get(key: String): String? {
        val innerKey = innerKey(key)
        var value: String? = lruCache[innerKey]
        if (TextUtils.isEmpty(value))
            try {
                value = cacheDao.get(innerKey)
                if (value != null) {
                    lruCache.put(innerKey, value)
                }
            } catch (e: Exception) {
            }
        return value
    }

    fun get(key: String, def: String): String = get(key) ?: def

    fun putInt(key: String, value: Int) {
        put(key, value.toString())
    }

    /**
     * Text that is not an integer throws NumberFormatException; the default overload does not
     * catch it.
     */
    fun getInt(key: String): Int? = get(key)?.toInt()

    fun getInt(key: String, def: Int): Int = getInt(key) ?: def

    fun putLong(key: String, value: Long) {
        put(key, value.toString())
    }

    fun getLong(key: String): Long? = get(key)?.toLong()

    fun getLong(key: String, def: Long): Long = getLong(key) ?: def

    fun putFloat(key: String, value: Float) {
        put(key, value.toString())
    }

    fun getFloat(key: String): Float? = get(key)?.toFloat()

    fun getFloat(key: String, def: Float): Float = getFloat(key) ?: def

    fun putBoolean(key: String, value: Boolean) {
        put(key, value.toString())
    }

    /**
     * Only "true", ignoring case, gives true. Any other stored text gives false, not null.
     */
    fun getBoolean(key: String): Boolean? = get(key)?.toBoolean()

    fun getBoolean(key: String, def: Boolean): Boolean = getBoolean(key) ?: def

    fun getJson(key: String): JSONObject? {
        return JSON.parseObject(get(key))
    }

    fun <T> get(key: String, clazz: Class<T>): T? {
        return get(key, clazz as Type)
    }

    /**
     * A missing or empty value returns null without calling gson.
     */
    fun <T> get(key: String, type: Type): T? {
        val json = get(key)
        return if (json.isNullOrEmpty()) {
            null
        } else {
            gson.fromJson<T>(json, type)
        }
    }

    fun <T> getArray(key: String, clazz: Class<T>): List<T>? {
        // 获取 List<T> 类型
        val arrayType = TypeToken.getParameterized(List::class.java, clazz).type
        return get(key, arrayType)
    }

    /**
     * Never returns null. A missing key gives an empty list.
     */
    inline fun <reified T> getMutableList(key: String): MutableList<T> {
        val arrayType = TypeToken.getParameterized(List::class.java, T::class.java).type
        return (get<List<T>>(key, arrayType) ?: emptyList()).asArrayList()
    }

    @OptIn(ExperimentalStdlibApi::class)
    @JvmName("getT")
    inline fun <reified T> get(key: String): T? {
        return get(key, typeOf<T>().javaType)
    }

    fun <T> getMap(key: String, valueClazz: Class<T>): Map<String, T>? {
        return getMap(key, String::class.java, valueClazz)
    }

    fun <K, V> getMap(key: String, keyClazz: Class<K>, valueClazz: Class<V>): Map<K, V>? {
        val mapType =
            TypeToken.getParameterized(Map::class.java, keyClazz, valueClazz).type
        return get(key, mapType)
    }

    /**
     * The touched-key record and the memory write share one lock, so the full load cannot slip in
     * between them. put("a", "1") stores under "a-release".
     */
    fun put(key: String, value: String) {
        if (key.isEmpty()) throw IllegalArgumentException("key is empty")
        val innerKey = innerKey(key)
        synchronized(touchedKeys) {
            if (!fullLoadDone) touchedKeys.add(innerKey)
            lruCache.put(innerKey, value)
        }
        cacheHandler.sendMessage(Message.obtain().apply {
            what = WRITE_CACHE
            data = Bundle().apply {
                putString("key", innerKey)
                putString("value", value)
            }
        })
    }

    /**
     * The object is serialized with gson. An empty result is skipped without storing anything.
     */
    fun put(key: String, obj: Any) {
        val json = gson.toJson(obj)
        if (json.isNullOrEmpty()) {
            return
        } else {
            put(key, json)
        }
    }

    /**
     * Each key leaves memory at once and gets its own queued database remove.
     */
    fun remove(vararg key: String) {
        key.forEach {
            val innerKey = innerKey(it)
            synchronized(touchedKeys) {
                if (!fullLoadDone) touchedKeys.add(innerKey)
                lruCache.remove(innerKey)
            }
            cacheHandler.sendMessage(Message.obtain().apply {
                what = REMOVE_CACHE
                data = Bundle().apply {
                    putString("key", innerKey)
                }
            })
        }
    }

    /**
     * Applied to both layers, so "token" is stored as "token-release".
     */
    private fun innerKey(key: String): String = "$key-release"

}
