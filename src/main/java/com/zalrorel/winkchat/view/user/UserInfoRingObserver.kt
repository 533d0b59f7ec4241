/*
 * Plays the ring animation for a ring-change event on the profile screen: each item is cast to
 * ChangeRingBusBean, its ringId is looked up in the cached Config item map, and a type 1 entry
 * with a video URL is loaded through SvgaCacheManager into iv_ring. Subscriptions are handed to
 * the INetObserver, and failures are sent to Bugly.
 */
package com.zalrorel.winkchat.view.user

import android.text.TextUtils
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cp.ChangeRingBusBean
import com.zalrorel.winkchat.manager.SvgaCacheManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.http.INetObserver
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class UserInfoRingObserver<T>(private val observer: INetObserver, private val act: UserInfoActivity) : Observer<T> {
    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
        // Registering the Disposable with the INetObserver lets that owner dispose this
        // subscription along with its others.
        observer.add(d)
    }

    override fun onNext(t: T & Any) {
        try {
            val changeRingBusBean = t as ChangeRingBusBean
            val config = Config.getConfig()
            val map = config.getResult()?.getItemMap()?.get(changeRingBusBean.ringId)
            if(null!=map&&map.type==1) {
                if(!TextUtils.isEmpty(map.video?.url)){
                    SvgaCacheManager.getVideo(map.video?.url!!,object :SvgaCacheManager.onSvgaListener{
                        override fun onSuccess(svga: SVGAVideoEntity, index: Int) {
                            act.findViewById<SVGAImageView>(R.id.iv_ring)?.setVideoItem(svga)
                            act.findViewById<SVGAImageView>(R.id.iv_ring)?.startAnimation()
                        }

                        override fun onFailed() {
                        }

                    })
                }
            }
        } catch (e: Throwable) {
            // A failed cast or lookup lands here and is reported rather than thrown out of onNext.
            onError(e)
        }
    }

    override fun onError(e: Throwable) {
        CrashReport.postCatchedException(e)
    }
}
