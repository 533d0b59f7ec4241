/*
 * Map function that unwraps a SelectBean into the MeLocalMedia it holds in t.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.view.audio.room.adapter.MeLocalMedia

internal object MusicListMedia : (SelectBean<MeLocalMedia>) -> MeLocalMedia {
    override fun invoke(bean: SelectBean<MeLocalMedia>) = bean.t
}
