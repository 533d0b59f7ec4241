/*
 * Room database whose only entity is ExitMusicBean, version 1, reached through dao().
 */
package com.zalrorel.winkchat.view.audio.room.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [ExitMusicBean::class], version = 1, exportSchema = false)
abstract class ExitMusicDatabase : RoomDatabase() {
    abstract fun dao(): ExitMusicDao
}
