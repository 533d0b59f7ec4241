/*
 * Loads and caches the app's static configuration and fetches the server configuration, with a
 * helper that tests a config for a half-price promotion. initStaticConfig reads the cached
 * StaticConfig, publishes it at once, then refreshes from the network in the background; with no
 * cache, or on a forced re-fetch, it blocks on the network. A successful fetch writes the cache,
 * sets StaticConfig.get, posts ConfigUpdatedEvent and preloads SVGA effect and gift files.
 * getConfigFromNet first makes sure static config exists, then asks for the server config using
 * the last success time.
 */
package com.zalrorel.winkchat.model.beans

import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.ConfigUpdatedEvent
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.constant.C
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.SVGAnimationUtils
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.view.fragment.BaseActive
import retrofit2.awaitResponse

/**
 * Returns true as soon as any promotion has discount "50" and restriction "1", e.g. [{discount
 * "30"}, {discount "50", restriction "1"}] gives true; a null config, result or promotion list
 * gives false.
 */
fun Config?.isNewUser(): Boolean {
    this?.result?.promotions?.forEach {
        if (it?.discount == "50" && it.restriction == "1") return true
    }
    return false
}

/**
 * 初始化静态配置：有本地缓存且不是重新获取时先用缓存，再在子线程刷新；否则直接从网络获取
 * isReGet表示重新获取
 * isFromNet 为true时网络获取失败直接抛出异常，否则上报
 */
@JvmOverloads
fun initStaticConfig(isReGet: Boolean = false, isFromNet: Boolean = false) {
    // Locking on StaticConfig keeps two callers from both seeing it unset and fetching at once.
    synchronized(StaticConfig) {
        // Nothing happens when config is already loaded and no re-fetch is asked for.
        if (StaticConfig.get == null || isReGet) {
            var result = CacheManager.get("static_config", StaticConfig::class.java) as StaticConfig?
            //先读本地
            if (!isReGet && result != null) {
                StaticConfig.get = result
                // The cached value is already published, so this refresh runs on a pooled thread,
                // and a failure is only reported.
                ThreadPool.submitToCacheThreadPool {
                    try {
                        result = PostRequest.getPostRequest().getStaticConfig().execute().body()
                        result?.let {
                            CacheManager.put("static_config", it)
                            StaticConfig.get = it
                            RxBus2.getInstance().post(ConfigUpdatedEvent())
                            if (isReGet) Gift.clearGiftAndSponsorMap()
                            it.effects?.let { effects -> SVGAnimationUtils.preloadAllSVGFiles(effects) }
                            it.gifts?.let { gifts -> SVGAnimationUtils.preloadAllSVGGiftFiles(gifts) }
                            // Runs after both preload calls, so the maps are built from the newly
                            // loaded effects and gifts.
                            SVGAnimationUtils.transformDataToMap()
                        }
                    } catch (e: Exception) {
                        e.upload()
                    }
                }
            } else {
                //从网络获取
                try {
                    // On this path the call blocks the current thread while still holding the
                    // lock.
                    result = PostRequest.getPostRequest().getStaticConfig().execute().body()
                    result?.let {
                        CacheManager.put("static_config", it)
                        StaticConfig.get = it
                        RxBus2.getInstance().post(ConfigUpdatedEvent())
                        if (isReGet) Gift.clearGiftAndSponsorMap()
                        it.effects?.let { effects -> SVGAnimationUtils.preloadAllSVGFiles(effects) }
                        it.gifts?.let { gifts -> SVGAnimationUtils.preloadAllSVGGiftFiles(gifts) }
                        SVGAnimationUtils.transformDataToMap()
                    }
                } catch (e: Exception) {
                    // A caller that sets isFromNet gets the exception; otherwise it is reported
                    // and StaticConfig keeps its previous value.
                    if (isFromNet) {
                        throw e
                    } else {
                        e.upload()
                    }
                }

            }
        }
    }

}

/**
 * 获取服务器配置
 */
suspend fun getConfigFromNet(): Config? {
    return withIO {
        // Runs on the IO dispatcher, so a blocking static-config fetch stays off the caller's
        // thread.
        initStaticConfig()
        try {
            // Sends the time of the last successful fetch so the server can answer NOT_MODIFIED.
            var call = iPost.getConfig(C.configSuccessTime)
            var resp = call.awaitResponse()
            return@withIO try {
                var config = resp.body()
                if (config != null && config.ok == "true") {
                    Config.saveConfig(config.result)
                    // Stored in seconds, e.g. 1700000000500 ms becomes 1700000000.
                    C.configSuccessTime = (System.currentTimeMillis() / 1000).toInt()
                }
                // A NOT_MODIFIED reply returns the locally saved config instead of the reply; any
                // other body, even one whose ok isn't "true", is returned as is.
                if (config?.description == "NOT_MODIFIED") {
                    return@withIO Config.getConfig()
                }
                config
            } catch (e: Exception) {
                null
            }
        } catch (e: Exception) {
            // A network or parsing failure yields null rather than an exception.
            return@withIO null
        }
    }

}

/**
 * Java获取配置
 */
@JvmOverloads
fun javaGetConfigFromNet(baseActive : BaseActive,listener: ((Config?) -> Unit)? = null) {
    // getConfigFromNet suspends, so it is called from the block given to baseActive.main; the
    // listener receives null on failure.
    baseActive.main {
        val config = getConfigFromNet()
        listener?.invoke(config)
    }
}
