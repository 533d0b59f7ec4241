package com.zalrorel.winkchat.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CacheDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE) // REPLACE：替换，如果遇到冲突的处理方式
    fun put(cache: Cache) : Unit

    @Query("select value from Cache where `key` = :key")
    fun get(key: String) : String?

    @Query("select * from Cache")
    fun getAll() : List<Cache>?

    /**
     * Deletes only the row whose key equals the given key exactly.
     */
    @Query("delete from Cache where `key` = :key")
    fun remove(key: String)
}
