/*
 * Rewrites the stored music list by deleting every row, then inserting one ExitMusicBean per track
 * with its path and list position.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.view.audio.room.db.ExitMusicBean

typealias SaveMusicListAction =  () -> Unit
fun saveMusicListAction(activity: AudioRoomActivity):SaveMusicListAction = fun() {
    AudioRoomActivity.dao.deleteAll()
    AudioRoomActivity.dao.insert(*activity.musicList.mapIndexed { index, localMedia -> ExitMusicBean(localMedia.path, index) }.toTypedArray())
}
