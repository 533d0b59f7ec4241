/*
 * Handles the confirm click on the add-music screen: it shows the loading state on the click
 * thread, then submits a ConfirmAddMusicAction built from this listener to the cached thread pool.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.showLoading

class ConfirmAddMusicClickListener(private val view: View, time: Int, delay: Int, val activity: AddMusicActivity) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        // The clicked view is not used after this null check, so a null view only leads to the
        // report.
        v ?: run { uploadNullPointerException() }
        activity.showLoading()
        ThreadPool.submitToCacheThreadPool(ConfirmAddMusicAction(this))
    }
}
