/*
 * Opens the music options bottom dialog and holds the two listeners that its options forward to.
 * The dialog content is bound by a MusicDialogContentBinder that keeps this instance as its owner
 * and reaches both listeners through it.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class MusicMoreClickListener(v: View, time: Int, interval: Int, val activity: AudioRoomActivity,
                             val addMusicListener: OnPreventRepeatedClickListener, val chooseASongListener: OnPreventRepeatedClickListener)
    : OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        DialogUtil.showBottomDialog3(
            activity, R.layout.dialog_content_circle,
            MusicDialogContentBinder(this)
        )
    }

}
