/*
 * Handles a debounced tap on the VIP unlock control. It logs the click event and calls the
 * activity's unlock with 0 and the item's media, with no login check or confirm dialog, unlike the
 * coin path, which passes 1.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import com.zalrorel.winkchat.model.beans.Media
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener

class VipUnlockClickListener(private val view: View, private val time: Int, delay: Int, val outer: ActivePhotosPagerAdapter, val media: Media) :
    OnPreventRepeatedClickListener(delay) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        outer.activity.actionEvent("click_vip_unlock_moment", "点击对象所在页面" - "动态视图预览页")
        outer.activity.unlock(0, media)
    }

}
