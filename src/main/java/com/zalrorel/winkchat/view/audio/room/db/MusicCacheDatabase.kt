/*
 * Room database whose only entity is MusicCacheBean, version 1, reached through dao().
 */
package com.zalrorel.winkchat.view.audio.room.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [MusicCacheBean::class], version = 1, exportSchema = false)
abstract class MusicCacheDatabase : RoomDatabase() {
    abstract fun dao(): MusicCacheDao
}
