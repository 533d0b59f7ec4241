/*
 * Room database whose only entity is UploadedMusicBean, version 1, reached through dao().
 */
package com.zalrorel.winkchat.view.audio.room.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [UploadedMusicBean::class], version = 1, exportSchema = false)
abstract class UploadedMusicDatabase : RoomDatabase() {
    abstract fun dao(): UploadedMusicDao
}
