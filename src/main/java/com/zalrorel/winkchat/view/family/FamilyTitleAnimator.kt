/*
 * Builds a collapsing header in which the large cover image and the large name text shrink and
 * slide toward their small title-bar counterparts as a NestedScrollView scrolls. Invoking it
 * measures both pairs of views on screen once, derives scale factors and offsets, hides the small
 * views, and installs a scroll listener that interpolates using a progress value from 0 to 1. It
 * must run after layout so that widths and screen locations are real. It replaces any other scroll
 * listener on listenerView.
 */
package com.zalrorel.winkchat.view.family

import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.zalrorel.winkchat.utils.extend.e

internal class FamilyTitleAnimator(
        private val iv: ImageView,

        private val ivBig: ImageView,

        private val range: Float,
        private val tvBig: TextView,
        private val tv: TextView,
        private val titleRoot: LinearLayout,

        private val listenerView: NestedScrollView,
        private val start: Float,
        private val tvBigSize: Float,
        private val tvSize: Float,

        private val tvSizeMultiple: Float
): () -> Unit {
    override fun invoke() {
        // ivBig 缩放到 iv 大小需要的缩放比例
        val ivScaleX = iv.width.toFloat() / ivBig.width
        val ivScaleY = iv.height.toFloat() / ivBig.height
        // ivBig 平移到 iv 位置需要的距离
        val bigLoc = intArrayOf(0, 0)
        ivBig.getLocationOnScreen(bigLoc)
        val loc = intArrayOf(0, 0)
        iv.getLocationOnScreen(loc)
        val ivTranslationX = bigLoc[0] - loc[0]
        val ivTranslationY = bigLoc[1] - loc[1] - range
        // tvBig 平移到 tv 位置需要的距离
        tvBig.getLocationOnScreen(bigLoc)
        tv.getLocationOnScreen(loc)
        val tvTranslationX = bigLoc[0] - loc[0]
        val tvTranslationY = bigLoc[1] - loc[1] - range
        // 缩放后的位置偏差修正
        val ivXDifference = (ivBig.width * (1f - ivScaleX)) / 2
        val ivYDifference = ivBig.height - iv.height.toFloat() + iv.height / 6f
        ("FamilyActivity.titleAnimator 259 : " + (tv.bottom - tv.top) + "," + loc[0] + "," + loc[1]).e()
        val tvXDifference = 0f
        val tvYDifference = (tvBig.height.toFloat() / 10 * 6 + tv.bottom - tv.top.toFloat())
        // 初始隐藏起来一个封面一个昵称
        iv.visibility = View.INVISIBLE
        tv.visibility = View.INVISIBLE
        titleRoot.alpha =0f
        listenerView.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            val distance = scrollY - start
            val multiple: Float = when{
                distance<=0f->0f
                else-> if(distance >= range) 1f else distance / range
            }
            "FamilyActivity.titleAnimator 254 : $distance,$range,$scrollY,$multiple,$tvXDifference".e()
            // The title bar reaches only half opacity, even at full progress.
            titleRoot.alpha =0.5f*multiple
            // At zero progress every value is reset exactly, so scrolling back above start
            // restores the original size and position.
            if(multiple == 0f){
                ivBig.scaleX = 1f
                ivBig.scaleY = 1f
                ivBig.translationX = 0f
                ivBig.translationY = 0f
                tvBig.setTextSize(TypedValue.COMPLEX_UNIT_PX,tvBigSize)
                tvBig.translationX = 0f
                tvBig.translationY = 0f
            }else{
                // Scale runs from 1 at progress 0 to ivScaleX at progress 1; for example, ivScaleX
                // 0.5 at progress 0.5 gives 0.75.
                ivBig.scaleX = ivScaleX+(1f-ivScaleX)*(1f-multiple)
                ivBig.scaleY = ivScaleY+(1f-ivScaleY)*(1f-multiple)
                ivBig.translationX = -multiple * ivTranslationX - multiple*ivXDifference
                // Adding distance cancels the scroll offset, so ivBig keeps its place on screen
                // rather than moving with the content.
                ivBig.translationY = -multiple * ivTranslationY + distance - multiple*ivYDifference
                // Text size falls from tvSize+tvSizeMultiple to tvSize; it only matches tvBigSize
                // at progress 0 when tvSizeMultiple equals tvBigSize minus tvSize.
                tvBig.setTextSize(TypedValue.COMPLEX_UNIT_PX,tvSize+tvSizeMultiple*(1f-multiple))
                tvBig.translationX = -multiple * tvTranslationX+ multiple*tvXDifference
                tvBig.translationY = -multiple * tvTranslationY + distance - multiple*tvYDifference
            }
        }
    }
}
