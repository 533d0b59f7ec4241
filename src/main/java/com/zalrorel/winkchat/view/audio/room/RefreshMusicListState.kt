/*
 * Refreshes the music panel after the list changes. The adapter redraws and the progress bar
 * hides. If musicList has items, the list group shows; if it is empty, the empty group and the
 * add-music prompts show instead.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toText

fun AudioRoomActivity.refreshMusicListState(constraintLayout: View) {
    musicAdapter.notifyDataSetChanged()
    constraintLayout.findViewById<ProgressBar>(R.id.pbMusic).setShow(false)
    constraintLayout.findViewById<Group>(R.id.groupMusicHasList).setShow(musicList.isNotEmpty())
    constraintLayout.findViewById<Group>(R.id.groupMusicListEmpty).setShow(musicList.isEmpty())
    // Puts back the no-music tip that showScanProgress replaced with the scanning message.
    constraintLayout.findViewById<TextView>(R.id.tvMusicNotAddedMusic).text = toText(R.string.Music_NoMusicTip)
    constraintLayout.findViewById<TextView>(R.id.tvMusicAddMusic).setShow(musicList.isEmpty())
    constraintLayout.findViewById<TextView>(R.id.tvMusicChooseASong).setShow(musicList.isEmpty())
}
