/*
 * Handles long-press deletion in a list that mixes local and cloud music entries.
 * registerDeleteMusicEvent shows a confirm dialog and, on confirmation, calls delete, which
 * removes the bean from the list and refreshes the whole adapter. For a LocalMedia entry, whether
 * bare or wrapped in a SelectBean, it also removes the cached database record and deletes the file
 * when its path lies under the app's root directory.
 */
package com.zalrorel.winkchat.view.audio.room.util

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.utils.FileUtil
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.showIosDialog
import com.zalrorel.winkchat.view.audio.room.AddMusicActivity
import com.zalrorel.winkchat.view.audio.room.db.MusicCacheBean
import com.luck.picture.lib.entity.LocalMedia
import java.io.File

//比较另类处理，本地和云音乐都放在一个列表现实的时候处理
object MusicWithDeleteFromDataList {
    fun registerDeleteMusicEvent(
        longClickView: View,
        activity: Activity,
        adapter: RecyclerView.Adapter<*>,
        list: List<*>,
        bean: Any
    ) {
        longClickView.setOnLongClickListener {
            activity.showIosDialog(
                R.string.Common_Tip.toText(),
                R.string.Discover_SureToDeleteVideo.toText(),
                R.string.Common_Sure.toText()
            ) {
                delete(bean, list, adapter)
            }
            // Returning true consumes the long press, so no normal click follows it.
            true
        }
    }

    fun delete(
        bean: Any,
        list: List<*>,
        adapter: RecyclerView.Adapter<*>
    ) {
        if (bean is SelectBean<*>) {
            val innerBean = bean.t
            if (innerBean is LocalMedia) {
                checkMusicIsMeUpLoad(innerBean.path)
            }
        } else if (bean is LocalMedia) {
            checkMusicIsMeUpLoad(bean.path)
        }
        (list as MutableCollection<Any>).remove(bean)
        adapter.notifyDataSetChanged()
    }

    private fun checkMusicIsMeUpLoad(path: String?) {
        if (path == null) return
        // The database record is removed on a pool thread, while the file deletion below runs on
        // the caller's thread.
        ThreadPool.submitToCacheThreadPool {
            AddMusicActivity.dao.delete(MusicCacheBean(path))
        }
        val mRootDir = FileUtil.mRootDir
        // The path counts as the user's own upload when the root directory path appears anywhere
        // in it.
        val isMyselfUpLoadAudio = path.indexOf(mRootDir.absolutePath)
        if (isMyselfUpLoadAudio >= 0) {
            val file = File(path)
            if (!file.isDirectory) {
                try {
                    file.delete()
                } catch (_: Exception) {

                }
            }
            // The media library is updated after the delete attempt, whether or not that attempt
            // succeeded.
            FileUtil.updateMediaLib(SampleApplicationLike.getApp(), file)
        }
    }
}
