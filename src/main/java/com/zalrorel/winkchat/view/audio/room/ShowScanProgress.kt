/*
 * Puts the music panel into its scanning state. It colours and shows the progress bar, swaps the
 * tip for the scanning message and hides the add-music prompts. Then it suspends while the bar's
 * "progress" property is animated, and returns when the animator reports back.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.startAnimatorInt
import com.zalrorel.winkchat.utils.extend.setProgressBarSelect
import com.zalrorel.winkchat.utils.extend.setShow

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

//显示进度条
suspend fun AudioRoomActivity.showScanProgress(constraintLayout: View) {
    constraintLayout.findViewById<ProgressBar>(R.id.pbMusic).setProgressBarSelect("#EDEEF2-2", "#FBCE49-2")
    constraintLayout.findViewById<ProgressBar>(R.id.pbMusic).setShow(true)
    constraintLayout.findViewById<TextView>(R.id.tvMusicNotAddedMusic).text = getString(R.string.Music_ScanLocalList)
    constraintLayout.findViewById<TextView>(R.id.tvMusicAddMusic).setShow(false)
    constraintLayout.findViewById<TextView>(R.id.tvMusicChooseASong).setShow(false)

    // The caller stays suspended until the animator callback passes 1 or 2 to this lambda.
    suspendCoroutine<Unit> {
        constraintLayout.findViewById<ProgressBar>(R.id.pbMusic)
            .startAnimatorInt("progress", 2000, 0, 10000) { i ->
                if (i == 1 || i == 2) it.resume(Unit)
            }
    }
}
