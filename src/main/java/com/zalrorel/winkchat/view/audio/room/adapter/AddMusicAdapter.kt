/*
 * Binds local music entries into selectable rows with cover, name, duration and artist, and plays
 * a preview when a row is tapped. One MediaPlayer is shared by all rows, and playIndex marks the
 * row that shows the pause icon. Starting a new preview releases the old player and redraws the
 * old row. Ticking a row flips the bean's isSelect and updates the activity's selectCount.
 */
package com.zalrorel.winkchat.view.audio.room.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri

import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.utils.extend.getFileUri
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.view.audio.room.AddMusicActivity
import com.zalrorel.winkchat.view.audio.room.util.MusicWithDeleteFromDataList
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.luck.picture.lib.tools.DateUtils

import java.io.File

import kotlinx.android.synthetic.main.item_add_music.*

class AddMusicAdapter(
    list: List<SelectBean<MeLocalMedia>>,
    val activity: AddMusicActivity
) : BaseAdapterOneType<SelectBean<MeLocalMedia>>(
    list,
    R.layout.item_add_music
) {
    /**
     * 播放的
     */
    var playIndex = -1
    // Null whenever nothing plays; every stop, completion and failure path releases it and sets it
    // back to null.
    var mediaPlayer: MediaPlayer? = null

    override fun setData(
        v: ViewFind,
        b: SelectBean<MeLocalMedia>,
        i: Int,
        h: BaseLtViewHolder
    ) {
        // Recycled rows are reset from the bean and playIndex on every bind.
        v.ivSelect.isSelected = b.isSelect
        //正在播放的显示暂停
        v.ivPlay.setImageResource(if (playIndex == i) R.mipmap.icon_sus else R.mipmap.icon_paly)
        var mmr: MediaMetadataRetriever? = null
        try {
            val uri: Uri = Uri.parse(b.t.path)
            mmr = MediaMetadataRetriever()
            mmr.setDataSource(h.itemView.context, uri)
        } catch (e: Exception) {
            // without a readable source the default cover is shown
        }
        // Released right after reading the picture so no retriever stays open for the row.
        val cover: ByteArray? = mmr?.embeddedPicture
        mmr?.release()
        var coverBitmap: Bitmap? = null
        if (cover != null) {
            coverBitmap = BitmapFactory.decodeByteArray(cover, 0, cover.size)
        }
        if (coverBitmap != null) {
            v.iv.setImageBitmap(coverBitmap)
        } else {
            v.iv.setImageResource(R.mipmap.img_m)
        }
        if (b.t.title.isEmpty()) {
            var fileName = b.t.fileName
            if (fileName == null) {
                fileName = try {
                    b.t.path.let {
                        // For "/music/song.mp3" this keeps the text between the last slash and the
                        // last dot, "song"; a path without a dot makes substring throw, and the
                        // name becomes empty.
                        val indexBegan = it.lastIndexOf('/') + 1
                        val indexEnd = it.lastIndexOf('.')
                        it.substring(indexBegan, indexEnd)
                    }
                } catch (e: Exception) {
                    ""
                }
            }
            // Strips an extension still present in fileName, so "song.mp3" becomes "song"; i > 0
            // keeps names that only start with a dot.
            val i = fileName.lastIndexOf('.')
            if (i > 0)
                fileName = fileName.substring(0, i)
            v.tvName.text = fileName
        } else {
            v.tvName.text = b.t.title
        }
        // Shows the formatted duration, then a space and the artist only when an artist is
        // present.
        v.tvContent.text = StringBuilder(DateUtils.formatDurationTime(b.t.duration)).apply {
            if (!b.t.artist.isEmpty()) append(" ").append(b.t.artist)
        }.toString()

        // Tapping the playing row stops and clears the shared player; tapping any other row starts
        // a preview there.
        setViewClick(h as RecyclerView.ViewHolder, v.cv) { index ->
            if (playIndex == index) {
                //停止播放
                if (mediaPlayer != null) {
                    mediaPlayer?.stop()
                    mediaPlayer?.release()
                    mediaPlayer = null
                    playIndex = -1
                    v.ivPlay.setImageResource(R.mipmap.icon_paly)
                }
            } else {
                v.ivPlay.setImageResource(R.mipmap.icon_sus)
                playAudio(v.context, index, list[index].t.path)
            }
        }



        setViewClick(h, v.ivSelect) { index ->
            val bean = list[index]
            // View and bean flip together, so the activity's count matches the number of selected
            // beans.
            v.ivSelect.isSelected = !bean.isSelect
            bean.isSelect = !bean.isSelect
            if (bean.isSelect)
                activity.selectCount++
            else
                activity.selectCount--
        }
        //注册删除歌曲的事件
        MusicWithDeleteFromDataList.registerDeleteMusicEvent(
            h.itemView,
            activity as Activity,
            this,
            list,
            b
        )
    }


    private fun playAudio(context: Context, index: Int, url: String) {
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
            // Kept before clearing so that row is redrawn with the play icon.
            val lastIndex = playIndex
            playIndex = -1
            notifyItemChanged(lastIndex)
        }
        try {
            playIndex = index
            val player = MediaPlayer.create(context, context.getFileUri(File(url)))
            // When playback ends on its own, the player frees itself and the finished row is
            // redrawn, leaving no row marked as playing.
            player.setOnCompletionListener {
                it.release()
                mediaPlayer = null
                val finishedIndex = playIndex
                playIndex = -1
                notifyItemChanged(finishedIndex)
            }
            player.start()
            mediaPlayer = player
        } catch (e: Exception) {
            playIndex = -1
            mediaPlayer = null
        }
    }


    fun onFinish() {
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }
}
