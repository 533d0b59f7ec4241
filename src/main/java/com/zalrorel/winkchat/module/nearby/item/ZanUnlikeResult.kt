/*
 * Mirrors the like result for unliking. On true, it clears liked and decrements likes only when
 * above zero, so 0 stays 0. It shows an empty tvGood at zero or the count otherwise, sets
 * icon_zan_u1, and posts an RxZanBean with liked false to RxBus2. A false result leaves everything
 * unchanged.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.RxZanBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult

class ZanUnlikeResult(
    private val zanListener: LikeClickListener,
    observer: INetObserver
) : NetResult<Boolean>(observer) {

    override fun onSuccess(result: Boolean) {
        if (result) {

            zanListener.activity.bean.liked = false
            if (zanListener.activity.bean.likes > 0) {

                zanListener.activity.bean.likes--
            }
            zanListener.activity.findViewById<TextView>(R.id.tvGood).text =
                if (zanListener.activity.bean.likes == 0) "" else "${zanListener.activity.bean.likes}"

            zanListener.activity.findViewById<ImageView>(R.id.ivGood).setImageResource(R.mipmap.icon_zan_u1)

            RxBus2.instance.post(RxZanBean(zanListener.activity.bean.id, zanListener.activity.TAG, zanListener.activity.bean.liked))
        }
    }
}
