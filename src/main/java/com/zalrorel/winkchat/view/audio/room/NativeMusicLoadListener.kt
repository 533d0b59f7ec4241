/*
 * Receives the result of a local media scan for the music-adding screen and animates a count of
 * the found items before handing them on. With a non-empty result, a ValueAnimator counts from 0
 * to the item total, feeding each frame to ScanCountUpdateListener and its end to
 * ScanLoadCompleteListener. An empty result or a load error instead posts a delayed task to the
 * activity. Both callbacks stop once the activity is finishing.
 */
package com.zalrorel.winkchat.view.audio.room

import android.animation.ValueAnimator
import android.widget.ImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.setListener
import com.luck.picture.lib.entity.LocalMediaFolder
import com.luck.picture.lib.model.LocalMediaLoader

class NativeMusicLoadListener(val activity: AddMusicActivity) : LocalMediaLoader.LocalMediaLoadListener {
    override fun loadComplete(folders: List<LocalMediaFolder>?) {
        if (activity.isFinishing) {
            return
        }
        if (activity.isCancelScanMusic) {
            return
        }
        if (folders.nullSize() > 0) {
            // Only the first folder's items are counted and passed on.
            val localMedias = folders!![0].images
            val localCount: Int = localMedias.nullSize()
            // The duration grows by 1 ms per item, so 40 items take 3040 ms.
            val limitTime = 3000 + localCount.toLong()
            // The same completeUpdater is shared by the update listener and the animator's own
            // listener.
            val completeUpdater = ScanLoadCompleteListener(this@NativeMusicLoadListener, localMedias)
            ValueAnimator.ofInt(0, localCount)
                .setDuration(limitTime)
                .apply {
                    addUpdateListener(
                        ScanCountUpdateListener(
                            limitTime,
                            completeUpdater,
                            this@NativeMusicLoadListener,
                            localCount
                        )
                    )
                    setListener(completeUpdater)
                }
                .start()

        } else {
            activity.post(3000, ScanNoItemsTask(this@NativeMusicLoadListener))
        }
    }

    override fun loadMediaDataError() {
        // After 2000 ms the back button and the no-items view are shown, unless the activity
        // finished meanwhile.
        activity.post(2000) {
            if (activity.isFinishing) {
                return@post
            }
            val img_back: ImageView = activity.findViewById(R.id.ivBack)
            img_back.setShow(true)
            activity.showNoItemView()
        }
    }
}

/** The scan pieces (ScanLoadCompleteListener, ScanCountUpdateListener, ScanNoItemsTask) report back to this listener. */
typealias ScanNativeMusicCallback = NativeMusicLoadListener
