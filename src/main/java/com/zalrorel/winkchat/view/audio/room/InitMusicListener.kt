/*
 * Receives the media loader's result and rebuilds the add-music list from it. On a pool thread it
 * keeps only items from the first folder whose file exists and whose path is already cached. It
 * marks those found in activity.arrayList as selected and counts them. The list, count and adapter
 * are then updated in one handler post, while empty results and load errors only dismiss loading.
 */
package com.zalrorel.winkchat.view.audio.room

import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.view.audio.room.adapter.MeLocalMedia
import com.zalrorel.winkchat.view.audio.room.db.MusicCacheBean
import com.luck.picture.lib.entity.LocalMediaFolder
import com.luck.picture.lib.model.LocalMediaLoader
import java.io.File

class InitMusicListener(private val activity: AddMusicActivity) : LocalMediaLoader.LocalMediaLoadListener {
    override fun loadComplete(folders: MutableList<LocalMediaFolder>?) {
        if (folders.nullSize() > 0) {
            ThreadPool.submitToCacheThreadPool {
                //获取本地缓存中已添加的音乐列表
                val cacheSongs = AddMusicActivity.dao.getAll()?.map { it.path } ?: emptyList()
                var count = 0
                //音乐列表
                val data = folders!![0].images?.asSequence()?.filter {
                    if (it.path.startsWith("content://"))
                        try {
                            it.path = AddMusicActivity.getRealPathFromUri(activity, Uri.parse(it.path))
                        } catch (e: Exception) {
                            return@filter false
                        }
                    try {
                        val n = File(it.path).exists()
                        if (!n)
                            // This runs lazily while the sequence is collected: a path whose file
                            // is gone is deleted from the cache. With a and b cached, b missing
                            // and c uncached, only a remains.
                            AddMusicActivity.dao.delete(MusicCacheBean(it.path))
                        return@filter n && cacheSongs.contains(it.path)
                    } catch (e: Exception) {
                        return@filter false
                    }
                }?.map {
                    if (activity.arrayList.contains(it.path)) {
                        count++
                        SelectBean(true, MeLocalMedia.toLocalMedia(it))
                    } else
                        SelectBean(false, MeLocalMedia.toLocalMedia(it))
                }?.toMutableList() ?: mutableListOf()
                HandlerPool.post {
                    dismissLoading()
                    activity.dataList.clear()
                    activity.dataList.addAll(data)
                    //重新计算列表中已勾选的项目数量
                    activity.selectCount = count
                    if (data.isNotEmpty())
                        activity.showAddMusicView()
                    val rv = activity.findViewById<RecyclerView>(R.id.rv)
                    rv.adapter?.notifyDataSetChanged()
                }
            }
        } else {
            dismissLoading()
        }
    }

    override fun loadMediaDataError() {
        dismissLoading()
    }

}
