/*
 * Room database whose only entity is NetMusicBean, version 1, reached through dao().
 */
package com.zalrorel.winkchat.view.audio.room.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [NetMusicBean::class], version = 1, exportSchema = false)
abstract class NetMusicDatabase : RoomDatabase() {
    abstract fun dao(): NetMusicDao
}
