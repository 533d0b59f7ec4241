/*
 * Handles a debounced tap on the scan button by asking the activity to start scanning local music.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ScanClickListener(private val v: View, time: Int, delay: Int, private val activity: AddMusicActivity) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        //开始扫描本地音乐
        activity.startScanNativeMusic()
    }
}
