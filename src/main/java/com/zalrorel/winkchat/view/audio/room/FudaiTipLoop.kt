/*
 * Shows one queued fudai tip pair per call in the gift-centre text views and tells the caller how
 * long to wait before calling again.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.beans.FudaiEventBean
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow

// Returns the delay before the next tip, or 0 when the loop has ended.
suspend fun BaseAudioRoomActivity.fudaiTipLoop(
    fudaiEventBean: FudaiEventBean,
    fudai: StaticConfig.Fudai
): Long {
    // Peeks instead of removing, so the head is dropped only once it has been shown.
    val poll = fudaiTipList.firstOrNull()

    poll?.let {
        // When svga_switch is off (it defaults to true), no tip is shown and the loop ends below.
        if (CacheManager.getBoolean("svga_switch", true)) {
            DialogGiftCenterShow.tvFuDaiLeft?.text = it.first
            DialogGiftCenterShow.tvFuDaiRight?.text = it.second
            fudaiTipList.removeFirst()
            return 3000L
        }
    }
    // Reached on an empty queue or with the switch off: leftover tips are discarded, both views
    // hidden and loopJob cleared. For example, two queued tips give 3000, 3000, then 0.
    fudaiTipList.clear()
    DialogGiftCenterShow.tvFuDaiLeft?.setShow(false)
    DialogGiftCenterShow.tvFuDaiRight?.setShow(false)
    loopJob =
        null
    return 0L
}
