/*
 * Binds local MeLocalMedia tracks into rows and drives playback through the shared fields
 * activity.playIndex and activity.musicState. The row whose index equals playIndex is tinted,
 * shows the yinbo image and a progress bar, and that bar is kept in pb. Other rows show a white
 * "n. " prefix. Tapping a different row makes it the playing index, zeroes pb and sets musicState
 * to 1. Tapping the current row pauses or resumes the audio and swaps the play icon in
 * activity.musicView.
 */
package com.zalrorel.winkchat.view.audio.room.adapter

import android.widget.ImageView
import android.widget.ProgressBar

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setModeColor
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.luck.picture.lib.tools.DateUtils

import kotlinx.android.synthetic.main.item_music.*

class MusicAdapter(list: ArrayList<MeLocalMedia>, val activity: AudioRoomActivity) : BaseAdapterOneType<MeLocalMedia>(list, R.layout.item_music) {
    override fun setData(v: ViewFind, media: MeLocalMedia, i: Int, h: BaseLtViewHolder) {
        if (activity.playIndex == i) {
            val color = toColor(R.color.color_ff50e3c2)
            v.iv.setShow(true)
            v.iv.setModeColor(color)
            v.iv.loadUrlNew(R.drawable.yinbo, isUsePlaceholder = false)
            v.pb.setShow(true)
            // Remember this row's bar so playback progress can be written to it.
            pb = v.pb
            v.tvName.setTextColor(color)
            // The playing row gets no number prefix, so the title appended below stands alone.
            v.tvName.text = ""
        } else {
            v.pb.setShow(false)
            v.iv.setShow(false)
            // A recycled holder that was the playing row drops its reference here, so pb never
            // points at a bar now showing another track.
            if (pb == v.pb) {
                pb = null
            }
            v.tvName.setTextColor(toColor(R.color.color_ffffff))
            // Position i = 2 shows as "3. ", which the title is appended to.
            v.tvName.text = "${i + 1}. "
        }
        if (media.title.isNullOrEmpty()) {
            if (media.fileName == null) {
                v.tvName.text = activity.getString(R.string.Live_UnkonwMusicName)
            } else {
                try {
                    var name = media.fileName!!
                    val lastIndexOf = name.lastIndexOf('.')
                    // Only a dot after the first character counts as an extension: "song.mp3"
                    // gives "song", while ".mp3" is kept whole.
                    if (lastIndexOf > 0) name = media.fileName!!.substring(0, lastIndexOf)
                    v.tvName.text = name
                } catch (e: Exception) {
                    e.upload()
                    v.tvName.text = activity.getString(R.string.Live_UnkonwMusicName)
                }
            }
        } else {
            v.tvName.text = "${v.tvName.text}${media.title}"
        }
        v.tvTime.text = DateUtils.formatDurationTime(media.duration)
        // The click position in it is compared against playIndex to tell a track switch from a
        // pause or resume toggle.
        setViewClick(h) {
            if (activity.playIndex != it) {
                activity.playIndex = it
                // pb still refers to the previously playing row's bar here, so that old bar is
                // reset.
                pb?.progress = 0
                activity.musicState = 1
            } else {
                // State 1 means playing, and 0 or 2 means paused or stopped. Any other value
                // leaves the tap without effect.
                when (activity.musicState) {
                    1 -> {//暂停播放
                        activity.pauseAudio()
                        activity.musicView.findViewById<ImageView>(R.id.ivMusicPlay).setImageResource(R.mipmap.icon_paly)
                        activity.musicState = 2
                        return@setViewClick
                    }
                    0, 2 -> {//继续播放
                        activity.resumeAudio()
                        activity.musicView.findViewById<ImageView>(R.id.ivMusicPlay).setImageResource(R.mipmap.icon_sus)
                        activity.musicState = 1
                        return@setViewClick
                    }
                }
            }
        }
    }

    var pb: ProgressBar? = null

}
