package com.zalrorel.winkchat.cache

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One cached value, stored under its key.
 */
@Entity
data class Cache(
    @PrimaryKey val key: String,
    val value: String
)
