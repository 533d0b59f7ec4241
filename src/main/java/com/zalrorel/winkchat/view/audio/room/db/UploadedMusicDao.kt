/*
 * Room access for the uploaded_music table: inserts rows with the default conflict strategy, lists
 * all rows, and deletes one row by primary key.
 */
package com.zalrorel.winkchat.view.audio.room.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface UploadedMusicDao {

    @Insert
    fun insert(vararg musicCaches: UploadedMusicBean)

    @Query("SELECT * FROM uploaded_music")
    fun getAll(): List<UploadedMusicBean>

    @Delete
    fun delete(musicCacheBean: UploadedMusicBean)
}
