package com.zalrorel.winkchat.chatRoom.rockPaperScissors

import android.view.View
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.zalrorel.winkchat.R

/* 计时间隔 */
const val TIMER_PERIOD_MS = 100L

/** 显示猜拳结果图标，winner 为 -2 时隐藏 */
@BindingAdapter("castToWinner")
fun castToWinnerResult(view: ImageView, winner: Int) {

    // Values outside -1..1 fall back to the draw icon; for -2 the image is never set, since only
    // the visible branch assigns it.
    val image = when (winner) {
        -1 -> R.mipmap.rps_fail_icon
        0 -> R.mipmap.rps_pj_icon //平局
        1 -> R.mipmap.rps_wine_icon
        else -> R.mipmap.rps_pj_icon
    }

    val visible = when (winner) {
        -2 -> View.INVISIBLE
        else -> {
            view.setImageResource(image)
            View.VISIBLE
        }
    }
    view.visibility = visible
}
