/*
 * Extends LtRefreshLayout with an image-view refresh indicator that plays the same pull and
 * loading frame sequences. onProgress is driven by the pull offset: it picks a pull frame and
 * positions both the image and noItemView. onState starts a HandlerPool runnable that steps
 * through the loading frames every 30 ms, and tears it down on any state other than refreshing or
 * finished. The loop field doubles as the stop flag, because the runnable re-posts itself only
 * while loop is non-null, and rIndex carries the current loading frame across posts.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.HandlerPool
import com.lt.ltviewsx.lt_recyclerview.LtRefreshLayout

class NewWinkChatRefreshLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : LtRefreshLayout(context, attributeSet, defStyle) {
    override fun createRefreshView(): View {
        // The image view created here is what refreshView later returns and iv casts.
        return AppCompatImageView(context)
    }

    /**
     * Casts refreshView once, on first use, and depends on createRefreshView returning an
     * ImageView.
     */
    private val iv: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        refreshView as ImageView
    }

    override fun onProgress(y: Float) {

        if (state == RefreshStates.STATE_REFRESH_DOWN
            || state == RefreshStates.STATE_REFRESH_RELEASE
        ) {
            // Example with threshold 200 and y = 60: since 60 < 100, frame 0 is shown, the image
            // moves 120, noItemView moves 60, and the method returns early.
            if (y < refreshThreshold / 2) {
                iv.setImageResource(dimgs[0])
                iv.translationY = y * 2
                noItemView?.translationY = y
                return
            }
            // Example with threshold 200: y = 150 gives (150 - 100) / 200 = 0.25, and 0.25 * 14 =
            // 3.5 truncates to frame 3, while y = 300 reaches 1 and shows frame 14.
            var p = (y - refreshThreshold / 2) / refreshThreshold
            if (p >= 1) {
                p = 1f
            } else if (p <= 0) p = 0f
            iv.setImageResource(dimgs[(p * (dimgs.size - 1)).toInt()])
        }
        noItemView?.translationY = y
        // At zero or negative offset the image translation is left unchanged.
        if (y.toInt() <= 0) return
        // Finish follows the offset, back hides the image above by its height, and any other state
        // holds it at its own height.
        iv.translationY = when (state) {
            RefreshStates.STATE_REFRESH_FINISH -> {
                y
            }
            RefreshStates.STATE_BACK -> {
                -this.refreshViewHeight.toFloat()
            }
            else -> {
                iv.height.toFloat()
            }
        }

    }

    var loop: Runnable? = null
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing loop stops the runnable from re-posting on its next tick.
        loop = null
    }

    override fun onState(state: RefreshStates) {
        // The null check keeps repeated refreshing states from stacking several loops.
        if (state == RefreshStates.STATE_REFRESHING && loop == null) {
            startLoop()
        } else if (state != RefreshStates.STATE_REFRESH_FINISH && state != RefreshStates.STATE_REFRESHING) {
            rIndex = 0
            HandlerPool.removeAt(loop)
            loop = null
        }
    }

    // 每30ms切换一帧刷新动画，loop置空后停止
    private fun startLoop() {
        // Declared first as nullable so the lambda can refer to itself when it re-posts.
        var runnable: Runnable? = null
        runnable = Runnable {
            // Wraps back to frame 0 after frame 24.
            if (rIndex >= rimgs.size) {
                rIndex = 0
            }
            iv.setImageResource(rimgs[rIndex++])
            if (loop != null) {
                HandlerPool.postDelayed(30, runnable!!, "default")
            }
        }
        HandlerPool.postDelayed(30, runnable, "default")
        // loop is the handle later passed to removeAt and the flag the runnable checks.
        loop = runnable
    }

    /**
     * Index of the next loading frame, reset to 0 whenever the loop is torn down.
     */
    var rIndex = 0

    companion object {
        /**
         * Kept in the companion object, so all instances share these arrays.
         */
        private val dimgs = intArrayOf(
            R.mipmap.no1_00000,
            R.mipmap.no1_00001, R.mipmap.no1_00002, R.mipmap.no1_00003, R.mipmap.no1_00004,
            R.mipmap.no1_00005, R.mipmap.no1_00006, R.mipmap.no1_00007, R.mipmap.no1_00008,
            R.mipmap.no1_00009, R.mipmap.no1_00010, R.mipmap.no1_00011, R.mipmap.no1_00012,
            R.mipmap.no1_00013, R.mipmap.no1_00014
        )

        internal val rimgs = intArrayOf(
            R.mipmap.no2_00000, R.mipmap.no2_00001, R.mipmap.no2_00002, R.mipmap.no2_00003,
            R.mipmap.no2_00004, R.mipmap.no2_00005, R.mipmap.no2_00006, R.mipmap.no2_00007,
            R.mipmap.no2_00008, R.mipmap.no2_00009, R.mipmap.no2_00010, R.mipmap.no2_00011,
            R.mipmap.no2_00012, R.mipmap.no2_00013, R.mipmap.no2_00014, R.mipmap.no2_00015,
            R.mipmap.no2_00016, R.mipmap.no2_00017, R.mipmap.no2_00018, R.mipmap.no2_00019,
            R.mipmap.no2_00020, R.mipmap.no2_00021, R.mipmap.no2_00022, R.mipmap.no2_00023,
            R.mipmap.no2_00024
        )
    }
}
