/*
 * Starts the upload web service on a debounced tap by building a ServerManager on the activity and
 * registering it as a broadcast receiver.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.IntentFilter
import android.view.View
import com.zalrorel.winkchat.module.webService.ServerManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class UploadServerClickListener(private val v: View, time: Int, delay: Int, private val activity: AddMusicActivity) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        // Stops the existing service while the field still refers to the old manager, before it is
        // replaced below.
        if (activity.mServerManager != null) {
            activity.stopUploadService()
        }
        activity.mServerManager = ServerManager(activity, activity)
        if (activity.mServerManager != null) {
            activity.registerReceiver(
                activity.mServerManager,
                IntentFilter("com.yanzhenjie.andserver.receiver")
            )
        }
    }
}
