/*
 * Shows server songs with title, artist and uploader, and can add a bottom refresh view when
 * isHaveUp is set. Tapping a row's tvGet sends a clickMusic request through the activity. It then
 * hands the bean to NetMusicFileManager.download and toasts success on whatever activity is
 * current.
 */
package com.zalrorel.winkchat.view.audio.room.adapter

import android.content.res.ColorStateList
import android.graphics.Color

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.start
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.ChooseASongActivity
import com.zalrorel.winkchat.view.audio.room.db.NetMusicBean
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager
import com.lt.ltviewsx.lt_recyclerview.ViewFind

import kotlinx.android.synthetic.main.item_net_music.*

class NetMusicAdapter(list: List<NetMusicBean>, val activity: ChooseASongActivity, isHaveUp: Boolean = false) : BaseLtAdapterOneType<NetMusicBean>(list, R.layout.item_net_music,
        if (isHaveUp) LtRecyclerViewManager.defaultBottomRefreshView else null) {

    // Rows are filled from the bean and tvGet is reset to its first look. Tapping tvGet locks that row's button.
    override fun setData(v: ViewFind, b: NetMusicBean, i: Int, h: BaseLtViewHolder) {
        // The button's first text and colours are stored once, in a tag keyed by R.id.tvGet. Later
        // binds read them back, because a recycled view may still show the white "chosen" state.
        val defaults = v.tvGet.getTag(R.id.tvGet) as? Pair<*, *>
                ?: Pair(v.tvGet.text, v.tvGet.textColors).also { v.tvGet.setTag(R.id.tvGet, it) }
        v.tvGet.isEnabled = true
        v.tvGet.text = defaults.first as CharSequence?
        v.tvGet.setTextColor(defaults.second as ColorStateList)
        v.tvName.text = b.title
        // A missing uploader shows the unknown-music string instead of null.
        v.tvDescribe.text = "${b.artist}   ${toText(R.string.Live_Uploader)}:${b.uploader?.name
                ?: activity.getString(R.string.Live_MusicUnkonw)}"
        setViewClick(h, v.tvGet) {
            v.tvGet.isEnabled = false
            v.tvGet.text = activity.getString(R.string.Live_MusicChosen)
            v.tvGet.setTextColor(Color.WHITE)
            // The bean is looked up by the click position rather than captured from the bind.
            val bean = list[it]
            (activity start iPost.clickMusic(bean.id))
            NetMusicFileManager.download(bean)
            (AppManager.getAppManager().currentActivity() as BaseActivity).showCustomToast(toText(R.string.Live_SongSuccess))
        }
    }
}
