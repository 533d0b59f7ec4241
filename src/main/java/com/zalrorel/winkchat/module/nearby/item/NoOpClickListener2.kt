package com.zalrorel.winkchat.module.nearby.item

import android.view.View

/**
 * Setting this listener makes a view clickable, so taps stop there.
 */
object NoOpClickListener2: View.OnClickListener {

    override fun onClick(v: View?) {
        // 仅消费点击，不做处理
    }
}
