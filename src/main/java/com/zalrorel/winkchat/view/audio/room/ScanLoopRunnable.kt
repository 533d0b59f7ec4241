/*
 * Keeps the scan icon spinning. Each run starts a one-second rotation from 0 to 360 degrees on
 * ivProgress and reposts the runnable held in runnableRef after time with tag. This repeats while
 * the activity is not finishing and its scanLoopRunnable is non-null.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.startAnimator
import kotlin.jvm.internal.Ref

class ScanLoopRunnable(private val time: Long, private val runnableRef: Ref.ObjectRef<Runnable?>, private val tag: String, private val activity: AddMusicActivity) : Runnable {
    override fun run() {
        var loop = false
        // 扫描中旋转进度图标，页面未关闭时继续循环
        if (activity.isFinishing.not()) {
            activity.findViewById<ImageView>(R.id.ivProgress).startAnimator("rotation", 1000L, 0F, 360F).interpolator = LinearInterpolator()
            // Setting the activity's scanLoopRunnable to null stops the reposting after the
            // current run.
            loop = activity.scanLoopRunnable != null && activity.isFinishing.not()
        }
        if (loop) {
            // Reposts the runnable held in runnableRef, not this instance. The ref must be filled
            // before this point, or !! throws.
            HandlerPool.postDelayed(time, runnableRef.element!!, tag)
        }
    }
}
