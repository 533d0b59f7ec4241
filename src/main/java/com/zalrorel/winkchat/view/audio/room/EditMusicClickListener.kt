/*
 * Opens the music editing screen with the current track list, then in the callback finds the
 * previously playing track again, refreshes the adapter and rewrites the stored list on a
 * background thread.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.DataUtil
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

/**
 * 点击编辑本地音乐事件
 */
class EditMusicClickListener(interval: Int, val activity: AudioRoomActivity) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        // getOrNull yields null when playIndex is out of range (for example 3 on a three-item
        // list), so no track is matched afterwards.
        val music = activity.musicList.getOrNull(activity.playIndex)
        DataUtil.setTheData(activity.musicList)
        activity.jumpForResult2(Intent(activity, EditMusicActivity::class.java), true) {
            // If the playing track is still present, playIndex follows it to its new position; if
            // it was removed, playIndex is left unchanged.
            if (musicList.contains(music)) {
                editMusiced = true
                playIndex = musicList.indexOf(music)
            }
            musicAdapter.notifyDataSetChanged()
            ThreadPool.submitToCacheThreadPool(saveMusicListAction(this))
        }
    }
}
