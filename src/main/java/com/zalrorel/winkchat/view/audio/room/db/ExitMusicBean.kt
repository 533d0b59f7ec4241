package com.zalrorel.winkchat.view.audio.room.db

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A song of the music list saved when the room closes (table exit_music), by file path. Equality
 * is by path alone, so a bean built from a path finds the saved one.
 */
@Entity(tableName = "exit_music")
data class ExitMusicBean(@PrimaryKey val path: String) {
    /** Position in the saved list. */
    var index: Int = 0

    var sort: Int = 0

    @Ignore
    constructor(path: String, index: Int) : this(path) {
        this.index = index
    }
}
