/*
 * Opens the music picker from the audio room and merges what the user picked into the room's music
 * list. Before the picker starts, the paths already in the activity's list are stored through
 * DataUtil. When the result callback runs, the picked items are read back from the same DataUtil
 * slot and any new paths are appended. The callback then toggles the empty and non-empty view
 * groups, refreshes the adapter and saves the list on a pool thread.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.DataUtil
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.adapter.MeLocalMedia

class AddMusicClickListener(v: View, time: Int, interval: Int,
                            private val activity: AudioRoomActivity, private val constraintLayout: ConstraintLayout)
    : OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(v: View?) {
        // A null view is only reported and the click still goes ahead, because nothing after this
        // reads v.
        if (v == null) {
            uploadNullPointerException()
        }
        // Only the paths are stored, not the items, and they are stored before the picker starts
        // so they are in place when it runs.
        DataUtil.setTheData(activity.musicList.map { it.path })
        val intent = Intent(this.activity, AddMusicActivity::class.java)
        this.activity.jumpForResult2(intent, true) { _ ->
            val data = DataUtil.getTheData<List<MeLocalMedia>>()
            if (data != null) {
                // Add the picked songs, skipping paths already in the list
                val musicList = this.musicList
                // Duplicates are found by comparing paths with a linear scan for each picked item.
                // For example, picking a and b while the list holds b adds only a.
                data.forEach {
                    if (!musicList.any { item -> it.path == item.path }) {
                        musicList.add(it)
                    }
                }
                // The has-list group and the three empty-state views use the same emptiness check
                // with opposite values, so they switch together after each merge.
                this@AddMusicClickListener.constraintLayout.findViewById<Group>(R.id.groupMusicHasList).setShow(this.musicList.isNotEmpty())
                this@AddMusicClickListener.constraintLayout.findViewById<Group>(R.id.groupMusicListEmpty).setShow(this.musicList.isEmpty())
                this@AddMusicClickListener.constraintLayout.findViewById<TextView>(R.id.tvMusicAddMusic).setShow(this.musicList.isEmpty())
                this@AddMusicClickListener.constraintLayout.findViewById<TextView>(R.id.tvMusicChooseASong).setShow(this.musicList.isEmpty())
                this.musicAdapter.notifyDataSetChanged()
                // Saving is queued only after the views and adapter are updated, and it runs off
                // the calling thread.
                ThreadPool.submitToCacheThreadPool(saveMusicListAction(activity))
            }
        }
    }

}
