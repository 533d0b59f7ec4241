/*
 * When invoked, removes the cache record matching the wrapped media's path from AddMusicActivity's
 * shared dao.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.view.audio.room.db.MusicCacheBean
import com.luck.picture.lib.entity.LocalMedia

internal class DelFileAction(private val media: LocalMedia) : () -> Unit {
    override fun invoke() {
        AddMusicActivity.dao.delete(MusicCacheBean(media.path))
    }
}
