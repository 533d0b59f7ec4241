/*
 * Predicate for filtering SelectBean lists that keeps only entries whose isSelect flag is true.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.view.audio.room.adapter.MeLocalMedia

// 只保留已选中的音乐
internal object MusicListFilter : (SelectBean<MeLocalMedia>) -> Boolean {
    override fun invoke(bean: SelectBean<MeLocalMedia>) = bean.isSelect
}
