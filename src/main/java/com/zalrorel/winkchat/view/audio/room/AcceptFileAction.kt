/*
 * When invoked, inserts a cache record for the wrapped media's path into AddMusicActivity's shared
 * dao.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.view.audio.room.db.MusicCacheBean
import com.luck.picture.lib.entity.LocalMedia

internal class AcceptFileAction(private val media: LocalMedia) : () -> Unit {
    override fun invoke() {
        AddMusicActivity.dao.insert(MusicCacheBean(media.path))
    }
}
