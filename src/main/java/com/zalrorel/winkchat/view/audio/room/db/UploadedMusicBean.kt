package com.zalrorel.winkchat.view.audio.room.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A local song already uploaded through the music upload, by file path (table uploaded_music).
 */
@Entity(tableName = "uploaded_music")
data class UploadedMusicBean(@PrimaryKey val path: String)
