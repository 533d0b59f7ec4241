/*
 * Builds a pull-down refresh header for SmartRefreshLayout from one image view whose frame
 * resource is swapped. While the user drags, onMoving maps the clamped drag percent onto the 15
 * pull frames. Once refreshing starts, onStartAnimator launches an endless ValueAnimator that
 * cycles the 25 loading frames. onFinish or the RefreshFinish state cancels that animator, and the
 * PullDownToRefresh and None states reset the image to the last pull frame. The animator field is
 * the shared state that keeps a second loop from starting while one is running.
 */
package com.zalrorel.winkchat.view.iwidget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.zalrorel.winkchat.R
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.scwang.smart.refresh.layout.util.SmartUtil

class MyCustomHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), RefreshHeader {

    private var mProgressView: ImageView? = null
    /**
     * Holds the looping animator from onStartAnimator until it is cancelled, and is checked for
     * isRunning so only one loop runs at a time.
     */
    private var mValueAnimator: ValueAnimator? = null

    /**
     * Pull frames indexed by drag progress: index 0 at no drag, index 14 at full pull.
     */
    private val dimgs = intArrayOf(
        R.mipmap.no1_00000,
        R.mipmap.no1_00001, R.mipmap.no1_00002, R.mipmap.no1_00003, R.mipmap.no1_00004,
        R.mipmap.no1_00005, R.mipmap.no1_00006, R.mipmap.no1_00007, R.mipmap.no1_00008,
        R.mipmap.no1_00009, R.mipmap.no1_00010, R.mipmap.no1_00011, R.mipmap.no1_00012,
        R.mipmap.no1_00013, R.mipmap.no1_00014
    )
    /**
     * Loading frames that the animator cycles through during a refresh.
     */
    private val rimgs = intArrayOf(
        R.mipmap.no2_00000, R.mipmap.no2_00001, R.mipmap.no2_00002, R.mipmap.no2_00003,
        R.mipmap.no2_00004, R.mipmap.no2_00005, R.mipmap.no2_00006, R.mipmap.no2_00007,
        R.mipmap.no2_00008, R.mipmap.no2_00009, R.mipmap.no2_00010, R.mipmap.no2_00011,
        R.mipmap.no2_00012, R.mipmap.no2_00013, R.mipmap.no2_00014, R.mipmap.no2_00015,
        R.mipmap.no2_00016, R.mipmap.no2_00017, R.mipmap.no2_00018, R.mipmap.no2_00019,
        R.mipmap.no2_00020, R.mipmap.no2_00021, R.mipmap.no2_00022, R.mipmap.no2_00023,
        R.mipmap.no2_00024
    )

    init {
        this.initView(context)
    }

    private fun loadingAnim() {
        if (mValueAnimator == null || !mValueAnimator!!.isRunning) {
            // Animates indices 0 to 24 inclusive, so with 25 frames the duration is 25 * 30 = 750
            // ms, about 30 ms per frame.
            mValueAnimator = ValueAnimator.ofInt(0, rimgs.size - 1)
            mValueAnimator!!.duration = (rimgs.size * 30).toLong()
            mValueAnimator!!.repeatMode = ValueAnimator.RESTART
            mValueAnimator!!.repeatCount = ValueAnimator.INFINITE
            // A null interpolator makes ValueAnimator advance linearly, so each frame gets an
            // equal share of the cycle.
            mValueAnimator!!.interpolator = null
            mValueAnimator!!.addUpdateListener { animation ->
                val index = animation.animatedValue as Int
                // animatedValue is an Int because the animator was built with ofInt, so this cast
                // holds.
                mProgressView?.setImageResource(rimgs[index])
            }
            mValueAnimator!!.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {}

                // Clearing the listeners stops a cancelled animator from touching the image, and a
                // later loadingAnim sees it is not running and builds a fresh one with new
                // listeners.
                override fun onAnimationCancel(animation: Animator) {
                    mValueAnimator!!.removeAllUpdateListeners()
                    mValueAnimator!!.removeAllListeners()
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
            mValueAnimator!!.start()
        }
    }

    private fun initView(context: Context) {
        gravity = Gravity.CENTER
        // Reuses the existing image view if there is one, otherwise creates one and stores it.
        val ic = mProgressView ?: ImageView(context).also { mProgressView = it }
        addView(ic, LayoutParams(LayoutParams.MATCH_PARENT, SmartUtil.dp2px(80f)))
    }

    override fun getView(): MyCustomHeader {
        return this
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        // Translate style moves the header together with the content instead of keeping it fixed.
        return SpinnerStyle.Translate
    }

    override fun setPrimaryColors(vararg colors: Int) {}

    override fun onStartAnimator(layout: RefreshLayout, headHeight: Int, maxDragHeight: Int) {
        if (mValueAnimator == null || !mValueAnimator!!.isRunning) {
            loadingAnim()
        }
    }

    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        if (mValueAnimator != null && mValueAnimator!!.isRunning) {
            mValueAnimator?.cancel()
        }
        // The layout receives this as the finish delay in milliseconds before it collapses the
        // header.
        return 100
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {}

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {}

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        when (newState) {
            // Shows the last pull frame, and onMoving replaces it as dragging continues.
            RefreshState.PullDownToRefresh, RefreshState.None -> mProgressView?.setImageResource(R.mipmap.no1_00014)
            // Cancelling here as well as in onFinish is harmless, because cancelling an animator
            // that is not running does nothing.
            RefreshState.RefreshFinish -> mValueAnimator?.cancel()
            else -> {}
        }
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
        // 下拉百分比限制在0到1之间
        mProgressView?.let {
            var p = percent
            if (p > 1) {
                p = 1f
            } else if (p < 0) p = 0f

            // The index is truncated: percent 0.5 gives 0.5 * 14 = 7, frame 7, and percent 1 gives
            // frame 14.
            it.setImageResource(dimgs[(p * (dimgs.size-1)).toInt()])
        }
    }
}
