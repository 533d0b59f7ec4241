/*
 * Shows the VIP badge for levels 1 to 5 on an ImageView.
 */
package com.zalrorel.winkchat.utils

import android.view.View
import android.widget.ImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.setShow

fun ImageView.showVipLevelIcon(isVip: Boolean?, vipLevel: Int?) {
    // When isVip is false or null, the view becomes INVISIBLE, which keeps its layout space.
    if (isVip != true) {
        this.visibility = View.INVISIBLE
        return
    }
    this.setShow(true)
    // A level outside 1 to 5, or a null level, passes false to setShow and sets no image.
    when (vipLevel) {
        1 -> this.setImageResource(R.mipmap.img_v1)
        2 -> this.setImageResource(R.mipmap.img_v2)
        3 -> this.setImageResource(R.mipmap.img_v3)
        4 -> this.setImageResource(R.mipmap.img_v4)
        5 -> this.setImageResource(R.mipmap.img_v5)
        else -> this.setShow(false)
    }
}
