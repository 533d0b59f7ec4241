/*
 * Handles a like request's result. On true, it marks the activity's bean liked, increments likes,
 * shows the new count in tvGood, sets ivGood to icon_zan_s1, and posts an RxZanBean with the bean
 * id, the activity TAG and the liked state to RxBus2. A false result changes nothing.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.RxZanBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult

class ZanLikeResult(
    private val zanListener: LikeClickListener,
    observer: INetObserver
) : NetResult<Boolean>(observer) {

    override fun onSuccess(result: Boolean) {
        if (result) {

            zanListener.activity.bean.liked = true
            zanListener.activity.bean.likes++
            zanListener.activity.findViewById<TextView>(R.id.tvGood).text =
                "${zanListener.activity.bean.likes}"

            zanListener.activity.findViewById<ImageView>(R.id.ivGood).setImageResource(R.mipmap.icon_zan_s1)

            RxBus2.instance.post(RxZanBean(zanListener.activity.bean.id, zanListener.activity.TAG, zanListener.activity.bean.liked))
        }
    }
}
