/*
 * Keeps a table, per type, from effect or gift id to SVGA animation URL, built from the loaded
 * Config, and uses it for avatar and entrance lookups and for background downloads of animation
 * files. transformDataToMap builds a new table and swaps it in with one assignment. The two
 * preload methods each call HandlerPool.remove with their own name and post a task delayed by five
 * minutes. That task skips items whose URL already appears in the table and hands the rest to
 * preloadSVGFile. preloadSVGFile downloads with SVGAParser's file downloader only when no file
 * named after the URL's MD5 exists under cacheDir/http.
 */
package com.zalrorel.winkchat.utils

import android.text.TextUtils
import android.util.SparseArray
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Gift
import com.opensource.svgaplayer.SVGAParser
import com.tencent.bugly.crashreport.CrashReport
import java.io.File
import java.net.URL
import java.nio.charset.Charset
import java.security.MessageDigest

/**
 * desc 动画资源预处理工具类
 */
object SVGAnimationUtils {
    /**
     * 按类型存放 id 与 svga 资源 url 的映射：1 头像，2 入场，10 礼物
     */
    private var svgTypeMap = SparseArray<HashMap<Long, String>>().apply {
        put(1, HashMap())
        put(2, HashMap())
        put(10, HashMap())
    }

    /**
     * 将动画/礼物id和svga资源url对应起来，方便后续查找下载
     */
    @JvmStatic
    fun transformDataToMap() {
        val dateNet =
            Config.getConfig()

        // A fresh array is filled and then assigned whole at the end, so readers never see a
        // half-built table; types missing from the new config are dropped.
        val newMap = SparseArray<HashMap<Long, String>>()

        //头像，入场
        dateNet?.result?.effects?.groupBy {
            // Effects are grouped by their type field, and each type gets its own id-to-url map;
            // the group with a null type is skipped.
            it?.type
        }?.forEach { (type, effects) ->
            if (type == null) return@forEach
            val newHashMap = HashMap<Long, String>()
            effects.forEach {
                if (it == null) return@forEach
                // On a duplicate id within one type, the later effect overwrites the earlier one.
                newHashMap[it.id] = it.video?.url ?: ""
            }
            newMap.put(type, newHashMap)
        }
        //礼物
        val newHashMap = HashMap<Long, String>()
        dateNet?.result?.gifts?.forEach {
            if (it == null) return@forEach
            newHashMap[it.id.toLong()] = it.video?.url ?: ""
        }
        // Key 10 is written even when the config has no gifts, so it always holds a map, possibly
        // empty.
        newMap.put(10, newHashMap)

        svgTypeMap = newMap
    }

    /**
     * 按id列表查找对应类型的动画url，找不到返回空串
     */
    private fun getSVGAnimationById(ids: List<Long>, type: Int = 1): String {
        // Returns the first entry whose key is in ids, in HashMap order, so with several matches
        // the winner is not fixed. For example, ids [5, 7] with map {7:"a"} gives "a". It returns
        // "" when there is no match or no map for the type.
        svgTypeMap.get(type)?.forEach {
            if (ids.contains(it.key)) {
                return it.value
            }
        }
        return ""
    }


    /**
     * 获取头像动画
     */
    @JvmStatic
    fun getAvatarSVGAnimById(id: Int): String? = svgTypeMap.get(1)?.get(id.toLong())

    /**
     * 获取入场动画
     */
    @JvmStatic
    fun getEntranceSVGAnimById(id: Int): String? = svgTypeMap.get(2)?.get(id.toLong()) // a config without entrance effects has no map

    /**
     * 延迟5分钟后静默下载尚未记录的动画
     *
     * @param effects 头像和入场动画集合 type 1,2
     */
    @JvmStatic
    fun preloadAllSVGFiles(effects: List<Config.AnimationEffect?>) {
        HandlerPool.remove("preloadAllSVGFiles")
        // 5*60*1000 = 300000 ms.
        HandlerPool.postDelayed(5*60*1000L) {
            HandlerPool.remove("preloadAllSVGFiles")

            val avatarMap = svgTypeMap.get(1)
            val entranceMap = svgTypeMap.get(2)

            effects.forEach { v ->
                if (v == null) return@forEach
                // A URL found as a value in either the avatar or the entrance map is not
                // downloaded here.
                if (avatarMap?.containsValue(v.video?.url) == true || entranceMap?.containsValue(v.video?.url) == true) {
                    return@forEach
                } else {
                    if (TextUtils.isEmpty(v.video?.url)) return@forEach
                    ThreadPool.submitToCacheThreadPool { preloadSVGFile(v.video.url) }
                }
            }
        }
    }

    /**
     * 延迟5分钟后逐个（间隔10秒）静默下载已上架的礼物动画
     */
    @JvmStatic
    fun preloadAllSVGGiftFiles(effects: List<Gift?>) {
        // When "svga_switch" is unset it counts as true, so gifts preload by default.
        if (!CacheManager.getBoolean("svga_switch", true)) return

        HandlerPool.remove("preloadAllSVGGiftFiles")
        HandlerPool.postDelayed(5*60*1000L) {
            HandlerPool.remove("preloadAllSVGGiftFiles")

            val giftMap = svgTypeMap.get(10)
            // i is the extra delay for each download. Only gifts that reach the post advance it:
            // the first waits 0 ms, the second 10000, the third 20000.
            var i = 0L
            effects.forEach { gift ->
                if (gift == null) return@forEach
                // Only gifts with status 1 are downloaded.
                if (gift.status != 1) return@forEach

                if (giftMap.containsValue(gift.video?.url)) {
                    return@forEach
                } else {
                    if (TextUtils.isEmpty(gift.video?.url)) return@forEach

                    HandlerPool.postDelayed(i) {
                        ThreadPool.submitToCacheThreadPool { preloadSVGFile(gift.video.url) }
                    }
                    i += 10 * 1000
                }
            }
        }
    }

    /**
     * 文件下载(无回调)，已缓存则跳过
     */
    @JvmStatic
    fun preloadSVGFile(url: String) {
        val parser = SVGAParser(SampleApplicationLike.getApp())
        try {
            if (!isCached(buildCacheKey(url))) {
                // Both callbacks are empty, so success or failure is never reported back.
                parser.fileDownloader.resume(URL(url), {}, {})
            }
        } catch (e: Exception) {
            // Exceptions, such as URL throwing on a malformed address, go to CrashReport and stop
            // here.
            CrashReport.postCatchedException(e)
        }
    }

    /**
     * 判断 http 缓存目录下是否已有该文件
     */
    private fun isCached(cacheKey: String): Boolean {
        // The file checked is cacheDir/http/<md5>.1.
        val path = SampleApplicationLike.getApp().cacheDir.absolutePath + "/http/" + cacheKey + ".1"
        return File(path).exists()
    }

    /**
     * 以 url 的 MD5 十六进制串作为缓存 key
     */
    private fun buildCacheKey(str: String): String {
        val messageDigest = MessageDigest.getInstance("MD5")
        messageDigest.update(str.toByteArray(Charset.forName("UTF-8")))
        val digest = messageDigest.digest()
        val sb = StringBuilder("")
        for (b in digest) {
            // For a Byte, %02x prints the unsigned value in two digits, so -1 becomes "ff" and the
            // key is always 32 hex characters.
            sb.append(String.format("%02x", b))
        }
        return sb.toString()
    }

}
