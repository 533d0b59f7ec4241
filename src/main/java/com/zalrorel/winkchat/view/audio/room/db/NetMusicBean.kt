package com.zalrorel.winkchat.view.audio.room.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.google.gson.Gson
import com.zalrorel.winkchat.model.beans.Video

/**
 * A song of the shared music library (search results), kept in table net_music once downloaded:
 * path is the local file and last_get_time the download time.
 */
@Entity(tableName = "net_music")
@TypeConverters(NetMusicBean.Converters::class)
class NetMusicBean {
    @PrimaryKey
    @ColumnInfo(name = "music_id")
    var id: Int = 0

    var title: String? = null

    var artist: String? = null

    var uploader: Uploader? = null

    /** The song file on the server (url). */
    lateinit var video: Video

    var path: String? = null

    var last_get_time: Long = 0L

    class Uploader {
        var name: String? = null
    }

    /** uploader and video are stored as JSON text. */
    class Converters {
        private val gson = Gson()

        @TypeConverter
        fun fromUploader(value: Uploader?): String? = value?.let { gson.toJson(it) }

        @TypeConverter
        fun toUploader(value: String?): Uploader? = value?.let { gson.fromJson(it, Uploader::class.java) }

        @TypeConverter
        fun fromVideo(value: Video?): String? = value?.let { gson.toJson(it) }

        @TypeConverter
        fun toVideo(value: String?): Video? = value?.let { gson.fromJson(it, Video::class.java) }
    }
}
