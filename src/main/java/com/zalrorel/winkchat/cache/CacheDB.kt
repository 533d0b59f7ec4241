package com.zalrorel.winkchat.cache

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * The database of the CacheManager (cache.db).
 */
@Database(entities = [Cache::class], version = 1, exportSchema = false)
abstract class CacheDB : RoomDatabase() {
    abstract fun dao(): CacheDao
}
