/*
 * Click handler that closes the local music panel through dismissMusicView, first reporting via
 * uploadNullPointerException when the clicked view is null.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

/**
 * 关闭本地音乐点击事件
 */
class MusicViewDismissClickListener(interval: Int, val activity: AudioRoomActivity) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        activity.dismissMusicView()
    }
}
