/*
 * Applies the Boolean reply to an unlock request for one media item. True marks the item unlocked,
 * redraws the photo pager at the same page and posts a refresh event keyed by the media id; false
 * changes nothing.
 */
package com.zalrorel.winkchat.module.nearby.item

import androidx.viewpager.widget.ViewPager

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.model.beans.Media
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.minus

class StartUnlockResult(
    private val activity: ActivePhotosActivity,
    private val media: Media,
    observer: INetObserver
) : NetResult<Boolean>(observer) {

    override fun onSuccess(result: Boolean) {
        // The shared outBean copy is cleared when the server confirms the unlock, even when
        // the activity is finishing.
        if (result) ActivePhotosActivity.outBean?.medias?.find { it.id == media.id }?.locked = false
        if (activity.isFinishing) return
        if (result) {
            media.locked = false
            val vp = activity.findViewById<ViewPager>(R.id.vp)
            // Reassigning the same adapter makes ViewPager discard and rebuild its pages and reset
            // the current item to 0, so activity.index is restored right after.
            vp.adapter = activity.findViewById<ViewPager>(R.id.vp).adapter
            vp.currentItem = activity.index
            RxBus2.getInstance().post("refresh-${media.id}")
            activity.actionEvent("btn_unlock_phto", "解锁方式" - "金币解锁")
        }
    }
}
