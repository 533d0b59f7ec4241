/*
 * Room access for the exit_music table: inserts rows, reads all rows as a mutable list, and
 * deletes either one row by its primary key or every row.
 */
package com.zalrorel.winkchat.view.audio.room.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ExitMusicDao {

    @Insert
    fun insert(vararg musicCaches: ExitMusicBean)

    @Query("SELECT * FROM exit_music")
    fun getAll(): MutableList<ExitMusicBean>

    @Delete
    fun delete(musicCacheBean: ExitMusicBean)

    @Query("DELETE FROM exit_music")
    fun deleteAll()
}
