/*
 * Cycles the room's music play mode on each tap and shows the icon and toast for the new mode.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class MusicModeClickListener(v: View, time: Int, interval: Int,
                             private val activity: AudioRoomActivity, private val constraintLayout: ConstraintLayout)
    : OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // The mode steps 0 to 1, 1 to 2, and 2 back to 0. The icon and toast shown belong to the
        // new mode: from 0 the user gets the Live_MusicLoop text, from 1 Live_MusicRandom, and
        // from 2 Live_MusicOne. Any other value matches no branch and leaves the mode unchanged.
        when (activity.playMusicMode) {
            0 -> {
                activity.playMusicMode++
                constraintLayout.findViewById<ImageView>(R.id.ivMusicMode).setImageResource(R.mipmap.icon_lbxh)
                activity.showCustomToast(activity.getString(R.string.Live_MusicLoop), R.mipmap.img_qhok)
            }
            1 -> {
                activity.playMusicMode++
                constraintLayout.findViewById<ImageView>(R.id.ivMusicMode).setImageResource(R.mipmap.icon_sj)
                activity.showCustomToast(activity.getString(R.string.Live_MusicRandom), R.mipmap.img_qhok)
            }
            2 -> {
                activity.playMusicMode = 0
                constraintLayout.findViewById<ImageView>(R.id.ivMusicMode).setImageResource(R.mipmap.icon_dqxh)
                activity.showCustomToast(activity.getString(R.string.Live_MusicOne), R.mipmap.img_qhok)
            }
        }
    }

}
