/*
 * Reacts to the scan's status callback. On status 1 it builds the selectable music list on a pool
 * thread, keeps the local music cache table in step with what exists on disk, and then posts the
 * result to the activity's list and views. Scanned LocalMedia entries go through path resolution
 * and an existence check, then become SelectBeans marked from the activity's earlier selections.
 * Only the paths not yet cached are inserted into the dao.
 */
package com.zalrorel.winkchat.view.audio.room

import android.net.Uri
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.view.audio.room.adapter.MeLocalMedia
import com.zalrorel.winkchat.view.audio.room.db.MusicCacheBean
import com.luck.picture.lib.entity.LocalMedia
import java.io.File

internal class ScanLoadCompleteListener(private val callback: ScanNativeMusicCallback, private val images: MutableList<LocalMedia>?) : (Int) -> Unit {
    override fun invoke(status: Int) {
        // Any status other than 1 does nothing.
        if (status == 1) {
            ThreadPool.submitToCacheThreadPool {
                var selectCount = 0
                //过滤文件被删除不存在的音乐
                val list = images?.asSequence()?.filter {
                    var ok = false
                    if (it.path.startsWith("content://")) {
                        try {
                            it.path = AddMusicActivity.getRealPathFromUri(callback.activity, Uri.parse(it.path))
                        } catch (e: Exception) {
                            return@filter false
                        }
                    }
                    try {
                        // A file that no longer exists is deleted from the cache table. Any
                        // exception here leaves ok false, so the item is dropped from the list.
                        ok = File(it.path).exists()
                        if (ok.not()) {
                            AddMusicActivity.dao.delete(MusicCacheBean(it.path))
                        }
                    } catch (e: Exception) {
                    }
                    ok
                }?.map {
                    //判断是否是之前选择的
                    if (callback.activity.arrayList.contains(it.path)) {
                        selectCount++
                        SelectBean(true, MeLocalMedia.toLocalMedia(it))
                    } else {
                        SelectBean(false, MeLocalMedia.toLocalMedia(it))
                    }
                }?.toMutableList() ?: mutableListOf()
                //本地已缓存的音乐
                val cacheList = AddMusicActivity.dao.getAll()
                //所有的路径
                val listAudio = list.map { MusicCacheBean(it.t.path) }.toMutableList()
                // Removes paths already in the cache, which depends on MusicCacheBean equality.
                // For example, scanned A and B with A cached leaves only B to insert.
                listAudio.let {
                    val listMusicCacheBean = it.iterator()
                    while (listMusicCacheBean.hasNext()) {
                        val bean = listMusicCacheBean.next()
                        if (cacheList?.contains(bean) == true)
                            listMusicCacheBean.remove()
                    }
                }
                AddMusicActivity.dao.insert(*listAudio.toTypedArray()) //缓存尚未缓存的音乐

                // View and adapter changes are posted through HandlerPool rather than made on the
                // pool thread.
                HandlerPool.post {
                    // The activity's list is replaced wholesale, and notifyDataSetChanged below
                    // makes the adapter redraw from it.
                    callback.activity.dataList.clear()
                    callback.activity.dataList.addAll(list)
                    // An empty result shows the back button.
                    if (callback.activity.dataList.isNullOrEmpty()) {
                        callback.activity.findViewById<ImageView>(R.id.ivBack).setShow(true)
                    }
                    // Keeps the activity's selected count equal to the number of pre-selected
                    // items counted above.
                    callback.activity.selectCount = selectCount
                    //加载完显示添加音乐布局
                    callback.activity.showAddMusicView()
                    callback.activity.findViewById<RecyclerView>(R.id.rv).adapter?.notifyDataSetChanged()
                }
            }
        }
    }
}
