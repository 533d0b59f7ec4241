/*
 * Handles an unlock reply as StartUnlockResult does, but also spends one chance1. A true result
 * clears locked on the outBean copy even while finishing; while the activity is open, it then
 * unlocks the local media, rebuilds the pager at activity.index and posts refresh-<id>.
 */
package com.zalrorel.winkchat.module.nearby.item

import androidx.viewpager.widget.ViewPager

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Media
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.minus

class UnlockResult(
    private val activity: ActivePhotosActivity,
    private val media: Media,
    observer: INetObserver
) : NetResult<Boolean>(observer) {

    override fun onSuccess(result: Boolean) {
        if (result) ActivePhotosActivity.outBean?.medias?.find { it.id == media.id }?.locked = false
        if (activity.isFinishing) return
        if (result) {
            // Only VIP users with at least one chance1 left are charged, so the count never drops
            // below zero here.
            if (UserManager.getInstance().userInfo.vip && UserManager.getInstance().userInfo.chance1 > 0) {
                UserManager.getInstance().userInfo.chance1--
            }
            media.locked = false
            val vp = activity.findViewById<ViewPager>(R.id.vp)
            vp.adapter = activity.findViewById<ViewPager>(R.id.vp).adapter
            vp.currentItem = activity.index
            RxBus2.getInstance().post("refresh-${media.id}")
            activity.actionEvent("btn_unlock_phto", "解锁方式" - "VIP权限解锁")
        }
    }
}
