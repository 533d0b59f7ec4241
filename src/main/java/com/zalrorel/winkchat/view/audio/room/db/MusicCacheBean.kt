package com.zalrorel.winkchat.view.audio.room.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A local song added to the room music list, by file path (table music_cache).
 */
@Entity(tableName = "music_cache")
data class MusicCacheBean(@PrimaryKey val path: String)
