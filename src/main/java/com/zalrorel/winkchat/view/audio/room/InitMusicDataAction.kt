/*
 * Rebuilds the activity's music list from the saved track order. Saved ExitMusicBean rows are read
 * and sorted on the IO dispatcher, then a local audio scan is started on the main thread.
 * loadComplete takes the first scanned folder, adds the files of NetMusicFileManager's cache
 * directory, turns everything into MeLocalMedia with a metadata title, and keeps only existing
 * files that match a saved row. The survivors are put back into saved order and added to the list
 * only after the clear started on the main thread has finished.
 */
package com.zalrorel.winkchat.view.audio.room

import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.utils.SelectAudioUtil
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.asArrayList
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.launchIO
import com.zalrorel.winkchat.utils.launchMain
import com.zalrorel.winkchat.view.audio.room.adapter.MeLocalMedia
import com.zalrorel.winkchat.view.audio.room.adapter.NetMusicFileManager
import com.zalrorel.winkchat.view.audio.room.db.ExitMusicBean
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.entity.LocalMediaFolder
import com.luck.picture.lib.model.LocalMediaLoader
import com.luck.picture.lib.tools.MediaUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

typealias InitMusicDataAction = () -> Unit
fun initMusicDataAction(
    activity: AudioRoomActivity,
    constraintLayout: ConstraintLayout
): InitMusicDataAction = fun() { activity.mainScope.launchIO {
    // The saved list is read off the main thread, as the dao wants; the scan starts back on it.
    val all = AudioRoomActivity.dao.getAll()
    if (all != null && all.size > 1) all.sortBy { it.index }
    // With nothing saved, no scan runs and the current list stays as it is.
    if (all.isNullOrEmpty()) return@launchIO
    launchMain { SelectAudioUtil.getAudioDataByPermissionsSd(activity, object : LocalMediaLoader.LocalMediaLoadListener {
        // A failed scan is ignored, so the list is left unchanged.
        override fun loadComplete(folders: MutableList<LocalMediaFolder>?) = loadComplete(activity, all, folders)
        override fun loadMediaDataError() { }
    }) }
} }
private fun loadComplete(activity: AudioRoomActivity, all: List<ExitMusicBean>, folders: MutableList<LocalMediaFolder>?) {
    // When the scan reports no folder, the existing list is kept untouched.
    if (nullSize(folders) < 1) return
    activity.mainScope.launchIO {
        // The clear runs on Main alongside the IO work below; it is awaited before the add so that
        // the new items are never wiped.
        val deferred = async(Dispatchers.Main) { activity.musicList.clear(); activity.musicAdapter.notifyDataSetChanged() }
        val localMediaFolder = folders!![0]
        val images = localMediaFolder.images
        // Cache files are appended to the first folder's own images list.
        NetMusicFileManager.cacheDir.listFiles()?.filterNotNull()?.forEach {
            val localMedia = LocalMedia()
            localMedia.path = it.path
            localMedia.duration =
                MediaUtils.extractDuration(SampleApplicationLike.getApp(), false, it.path)
            // Takes the text from the last slash up to the last dot, e.g. "/a/b/song.mp3" becomes
            // "/song"; without a dot after the last slash, the whole path is kept.
            localMedia.fileName = if (it.path.lastIndexOf(".") > it.path.lastIndexOf("/")) it.path.substring(
                it.path.lastIndexOf("/"),
                it.path.lastIndexOf(".")
            ) else it.path
            images.add(localMedia)
        }
        var localMediaData = images.map{ MeLocalMedia(). apply {
            id = it.id
            path = it.path
            fileName = it.fileName
            duration = it.duration
            chooseModel = it.chooseModel
            mimeType = it.mimeType
            width = it.width
            height = it.height
            size = it.size
            try {
                val parse = Uri.parse(it.path)
                val mmr = MediaMetadataRetriever()
                try {
                    mmr.setDataSource(SampleApplicationLike.getApp(), parse)
                    title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
                } finally {
                    // Released in finally so the retriever is freed even when setDataSource
                    // throws.
                    mmr.release()
                }
            } catch (e: Exception) { }
        } }
        // keep only existing files that are in the saved list, with their saved position
        localMediaData = localMediaData.filter {
            try {
                it.path.apply { if (startsWith("content://")) it.path = AddMusicActivity.getRealPathFromUri(activity, Uri.parse(it.path)) }
                if (!File(it.path).exists()) return@filter false
            }
            catch (e: Exception) { return@filter false }
            // The match builds a bean from the path alone, so it depends on ExitMusicBean
            // equality; -1 means the track is not saved and it is dropped.
            it.index = all.indexOf(ExitMusicBean(it.path))
            return@filter it.index >= 0
        }
        val list = localMediaData.asArrayList()
        // Restores the saved order: with saved [B, A] and found [A, B], A gets 1 and B gets 0,
        // giving [B, A].
        if (list.size > 1) list.sortBy { it.index }
        deferred.await()
        this.launchMain {
            activity.musicList.addAllNotNull(list)
            activity.musicAdapter.notifyDataSetChanged()
        }
    }
}
