/*
 * Caches decoded SVGA animations by URL and decodes them from the network with SVGAParser on a
 * miss, reporting results through an onSvgaListener callback. The listener-taking getVideo does
 * the work; the two-argument overload and the suspend getSVGAVideoEntity both route into it, and
 * the index is passed back to onSuccess unchanged (-1 from the overload). Entries are held through
 * WeakReference, so a cached entity can vanish once nothing else references it.
 */
package com.zalrorel.winkchat.manager

import android.text.TextUtils
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.lang.ref.WeakReference
import java.net.MalformedURLException
import java.net.URL
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object SvgaCacheManager {
    val mCaches = HashMap<String, WeakReference<SVGAVideoEntity>>()

    fun isHavedCached(key: String): Boolean {
        return mCaches[key]?.get() != null
    }

    fun getVideo(url: String?, index: Int, listener: onSvgaListener?) {
        if (TextUtils.isEmpty(url)) {
            listener?.onFailed()
            return
        }
        // On a hit the listener is called synchronously on the caller's thread, before getVideo
        // returns.
        val videoItem = mCaches[url]?.get()
        if (videoItem != null) {
            listener?.onSuccess(mCaches[url]!!.get()!!, index)
            return
        }

        val parser = SVGAParser(SampleApplicationLike.getApp())
        try {
            parser.decodeFromURL(URL(url), object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    if (TextUtils.isEmpty(url)) return
                    videoItem.clear = false
                    mCaches[url!!] = WeakReference(videoItem)
                    listener?.onSuccess(videoItem, index)
                }

                override fun onError() {
                    listener?.onFailed()
                }
            })
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            listener?.onFailed()
        }
    }

    fun getVideo(url: String, listener: onSvgaListener) {
        getVideo(url, -1, listener)
    }

    /**
     * Looks only at the cache and never starts a decode, so it returns null for a URL not yet
     * loaded or already collected.
     */
    fun getVideo(url: String): SVGAVideoEntity? {
        return mCaches[url]?.get()
    }

    interface onSvgaListener {
        fun onSuccess(entity: SVGAVideoEntity, index: Int)
        fun onFailed()
    }


    /**
     * Resumes with null on any failure; suspendCoroutine does not react to cancellation, so the
     * caller waits until the decode ends.
     */
    suspend fun getSVGAVideoEntity(url: String): SVGAVideoEntity? = suspendCoroutine {
        getVideo(url, object : SvgaCacheManager.onSvgaListener {
            override fun onSuccess(entity: SVGAVideoEntity, index: Int) {
                it.resume(entity)
            }

            override fun onFailed() {
                it.resume(null)
            }

        })
    }

}
