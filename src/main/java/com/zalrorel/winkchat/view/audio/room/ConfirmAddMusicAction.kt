/*
 * Runs the confirm step: caches every list path not yet stored, passes the selected media to
 * DataUtil, then closes the activity with RESULT_OK inside a HandlerPool post.
 */
package com.zalrorel.winkchat.view.audio.room

import android.app.Activity
import com.zalrorel.winkchat.utils.DataUtil
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.view.audio.room.db.MusicCacheBean

internal class ConfirmAddMusicAction(private val owner: ConfirmAddMusicClickListener) : () -> Unit {
    override fun invoke() {
        //将列表中尚未缓存的项目存入本地缓存
        val cacheDao = AddMusicActivity.dao.getAll()
        val newDB = owner.activity.dataList.map { MusicCacheBean(it.t.path) }.toMutableList()
        // Removal relies on MusicCacheBean equality: with b already cached and list paths a, b, c,
        // only a and c are inserted; a null getAll result keeps every entry.
        val iterator = newDB.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (cacheDao != null && cacheDao.contains(item)) {
                iterator.remove()
            }
        }
        AddMusicActivity.dao.insert(*newDB.toTypedArray())
        val selected = owner.activity.dataList.asSequence().filter { it.isSelect }
            .map { it.t }.toMutableList()
        DataUtil.setTheData(selected)
        HandlerPool.post {
            dismissLoading()
            owner.activity.setResult(Activity.RESULT_OK)
            owner.activity.finish()
        }
    }
}
