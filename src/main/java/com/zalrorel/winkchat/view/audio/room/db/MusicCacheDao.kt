/*
 * Room access for the music_cache table: inserts rows, reads all rows, and deletes one row matched
 * by primary key.
 */
package com.zalrorel.winkchat.view.audio.room.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface MusicCacheDao {

    @Insert
    fun insert(vararg musicCaches: MusicCacheBean)

    @Query("SELECT * FROM music_cache")
    fun getAll(): List<MusicCacheBean>

    @Delete
    fun delete(musicCacheBean: MusicCacheBean)
}
