/*
 * Turns each frame of a scan-count ValueAnimator into progress UI. The animated value is the
 * number of tracks scanned so far, and it sets the scanned-count text, the percentage text and the
 * progress bar on the callback's activity.
 */
package com.zalrorel.winkchat.view.audio.room

import android.animation.ValueAnimator
import android.widget.ProgressBar
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.format

class ScanCountUpdateListener(private val time: Long, private val listener: ((Int) -> Unit)?, private val callback: ScanNativeMusicCallback, private val audioNum: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        val value = animator.animatedValue
        // Non-Int animated values are ignored, so only an int animator drives this listener.
        if (value is Int) {
            // Frames that arrive after the activity starts finishing make no view updates.
            if (callback.activity.isFinishing?.not() == true) {
                // This is an integer percentage of audioNum that truncates. For example, value 30
                // with audioNum 120 gives 3000 / 120 = 25.
                val progress = ((value * 100) / audioNum).toInt()
                callback.activity.findViewById<TextView>(R.id.tvScannedMusic).text = callback.activity.getString(R.string.Music_Scanned_Musics).format((value).toInt())
                callback.activity.findViewById<TextView>(R.id.tvProgress).text = callback.activity.getString(R.string.Music_Finished).format(progress)
                callback.activity.findViewById<ProgressBar>(R.id.pb).progress = progress
            }
        }
    }
}
