/*
 * An image view whose setVisibility is rewritten by room mode. When RoomInfoManager has an
 * instance in mini mode, the view is always shown at 41dp square and full alpha, whatever value is
 * passed. Otherwise a VISIBLE request leaves it visible but zero-sized and transparent, and any
 * other value hides it with GONE.
 */
package com.zalrorel.winkchat.view.audio.room.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView

import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager

class RoomPlateGameImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    override fun setVisibility(visibility: Int) {
        val instance = RoomInfoManager.getInstance()
        // A null instance takes the same path as non-mini mode, in the run block below.
        instance?.let {
            if (it.isTurnMini) {
                this.alpha = 1f
                val layoutParams = this.layoutParams
                layoutParams.width = dp(41).toInt()
                layoutParams.height = layoutParams.width
                this.layoutParams = layoutParams
                super.setVisibility(VISIBLE)
            } else {
                // VISIBLE here keeps the view in the hierarchy with width and height 0, so it
                // takes no space.
                if (visibility == VISIBLE){
                    this.alpha = 0f
                    val layoutParams = this.layoutParams
                    layoutParams.width = 0
                    layoutParams.height =layoutParams.width
                    this.layoutParams = layoutParams
                    super.setVisibility(visibility)
                }else{
                    this.alpha = 1f
                    super.setVisibility(GONE)
                }
            }
        }?:run {
            if (visibility == VISIBLE){
                this.alpha = 0f
                val layoutParams = this.layoutParams
                layoutParams.width = 0
                layoutParams.height =layoutParams.width
                this.layoutParams = layoutParams
                super.setVisibility(visibility)
            }else{
                this.alpha = 1f
                super.setVisibility(GONE)
            }

        }
    }
}
