/*
 * Receives the decoded SVGA animation and, if the fragment is still alive, loads the winner's
 * avatar on an io thread through WinerAvatarMapper. It then hands the bitmap to AvatarConsumer on
 * the main thread. The resulting subscription is passed to the fragment's add.
 */
package com.zalrorel.winkchat.chatRoom.plate

import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SvgaParseCallback(val fragment: PlateResultFragment) :
    SVGAParser.ParseCompletion {
    override fun onError() {

    }

    override fun onComplete(videoItem: SVGAVideoEntity) {
        if (!fragment.isAlive()) return
        Observable.just(fragment.winer)
            .subscribeOn(Schedulers.io())
            .map(WinerAvatarMapper(this@SvgaParseCallback))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AvatarConsumer(this@SvgaParseCallback, videoItem)).apply {
                fragment.add(this)
            }
    }
}
