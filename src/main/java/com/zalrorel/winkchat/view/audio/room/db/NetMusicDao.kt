/*
 * Room access for net_music. Inserts replace any row with the same primary key, getBean returns
 * null when no row has that music_id, and update and delete match rows by primary key.
 */
package com.zalrorel.winkchat.view.audio.room.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface NetMusicDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg musics: NetMusicBean)

    @Query("SELECT * FROM net_music WHERE music_id = :id")
    fun getBean(id: Int): NetMusicBean?

    @Query("SELECT * FROM net_music")
    fun getAll(): MutableList<NetMusicBean>

    @Update
    fun update(musicBean: NetMusicBean)

    @Delete
    fun delete(musicBean: NetMusicBean)
}
