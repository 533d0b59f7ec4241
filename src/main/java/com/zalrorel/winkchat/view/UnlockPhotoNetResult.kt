/*
 * Result handler for a photo unlock request. On a true result it uses up a VIP chance, marks the
 * media unlocked, posts a refresh-<id> event, logs the unlock and redraws the current photo.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Media
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.minus

//解锁照片回调
fun UnlockPhotoNetResult(observable:INetObserver,fragment:MeetFragment,media: Media)=object :NetResult<Boolean>(observable){
    override fun onSuccess(it: Boolean) {
        // A false result leaves the user, media and views unchanged.
        if (it) {
            UserManager.getInstance().userInfo?.apply {
                if (vip && chance1 > 0) chance1--

            }
            media.locked = false
            RxBus2.getInstance().post("refresh-${media.id}")
            fragment.context!!.actionEvent("btn_unlock_phto","解锁方式".minus( "VIP权限解锁"))
            fragment.mAdatper?.refreshCurrShowPhoto(fragment.viewHolder!!)
        }
    }
}
