/*
 * Shows a round avatar with a small 18dp badge over its bottom-right corner. The badge shows
 * either the VIP level icon or the verified icon. The avatar fills the frame with 1dp margins, and
 * its right margin widens to 5dp when styled attribute 0 is true. setData loads the avatar and
 * badge and draws a 2dp green ring when the user is online. setOfficial replaces or clears the
 * badge, so whichever of the two runs last decides what the badge shows.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.showVipLevelIcon
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.view.iwidget.face.CircleImageView

class VipHeadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Both views are lazy, but init touches them right away, so they are created during
     * construction.
     */
    val ivHead: CircleImageView by lazy { CircleImageView(context) }
    val ivVip: ImageView by lazy { ImageView(context) }

    private val dp1 = 1.dp().toInt()

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.VipHeadView)
        val isBigOfMargin = a.getBoolean(0, false)
        
        LayoutParams(-1, -1).apply {
            leftMargin = dp1
            topMargin = dp1
            rightMargin = if (isBigOfMargin) 5.dp().toInt() else dp1
            bottomMargin = dp1
            ivHead.layoutParams = this
        }
        addView(ivHead)

        LayoutParams(18.dp().toInt(), 18.dp().toInt()).apply {
            gravity = Gravity.BOTTOM or Gravity.RIGHT
            ivVip.scaleType = ImageView.ScaleType.CENTER_INSIDE
            ivVip.layoutParams = this
            addView(ivVip)
        }
        a.recycle()
    }

    fun setData(url: String?, isVip: Boolean?, vipLevel: Int?, isOnLine: Boolean?) {
        ivHead.loadUrl(url, R.mipmap.icon_morentouxaing)
        ivVip.showVipLevelIcon(isVip, vipLevel)
        ivHead.apply {
            // Offline means a border width of 0, so the dark border color has no visible effect.
            borderWidth = if (isOnLine == true) 2 * dp1 else 0
            borderColor = if (isOnLine == true) R.color.color_2fde8c.toColor() else R.color.color_37000000.toColor()
        }
    }

    fun setOfficial(isOfficial: Boolean) {
        if (isOfficial) {
            ivVip.setShow(true)
            ivVip.setImageResource(R.mipmap.icon_renz)
        } else {
            ivVip.setShow(false)
            // Resource id 0 clears the badge image, so a hidden badge keeps no stale icon.
            ivVip.setImageResource(0)
        }
    }
}
