/*
 * Draws rings centred in the view that grow and fade, one per queued wave. addWave queues a wave
 * with a capped end value. Each draw pass moves every wave on by 0.75, paints it with a pooled
 * Paint whose alpha shrinks as it grows, and drops it at its end. Drawing reschedules itself every
 * 20 ms until the queue is empty. setColorIsBlue recolours the pool and clears the queue.
 */
package com.zalrorel.winkchat.chatRoom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.view.iwidget.BaseView
import java.util.LinkedList
import kotlin.math.max
import kotlin.math.min

class WaveView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseView(context, attrs, defStyleAttr) {

    companion object {
        private val blueColor = "#61C4FF".toColor()
        private val redColor = "#FF5FAD".toColor()
    }

    private val waveList = LinkedList<WaveBean>()
    private val paints = arrayListOf<Paint>()
    private var paintIndex = 0

    private var color = blueColor

    fun setColorIsBlue(isBlue: Boolean) {
        if ((isBlue && color == blueColor) || (!isBlue && color == redColor)) {
            return
        }
        color = if (isBlue) {
            blueColor
        } else {
            redColor
        }
        paints.forEach {
            it.color = color
        }
        clear()
    }

    private var lastAddedTime = 0L

    fun addWave(endProgress: Int) {
        val curTime = System.currentTimeMillis()
        // Accepts at most one wave per second and none once 16 are queued, and lastAddedTime moves
        // only when a wave is accepted. Example: endProgress 5 gives an end of 40, while 13 or
        // more caps at 100.
        if (curTime - lastAddedTime < 1000) {
            return
        }
        if (waveList.size > 15) {
            return
        }
        lastAddedTime = curTime
        waveList.add(
                WaveBean(
                        0f,
                        min(100, endProgress * 8)
                )
        )
        invalidate()
    }

    fun clear() {
        waveList.clear()
        invalidate()
    }

    private fun getPaint(): Paint {
        var p = paints.getOrNull(paintIndex)
        if (p == null) {
            p = Paint()
            p.color = color
            // This is reached only when paintIndex equals the pool size, so the Paint is appended
            // and the pool grows to the most rings drawn in one pass.
            paints.add(paintIndex, p)
        }
        paintIndex++
        return p
    }


    override fun monDraw(canvas: Canvas?) {
        super.monDraw(canvas)
        canvas ?: return
        if (waveList.isEmpty()) {
            return
        }

        paintIndex = 0

        val w = width
        val h = height
        var max = min(h.toFloat(), w.toFloat()) / 2

        val it = waveList.iterator()
        while (it.hasNext()) {
            val current = it.next()
            if (current.progress > 0) {
                val p1 = min(current.progress / 100f, 1f)

                val paint = getPaint()

                // Alpha falls linearly towards 0 as progress nears the end: with an end of 40 at
                // progress 20, it is (0.4 - 0.2) * 255 = 51.
                val p2 = max(
                        0,
                        min(
                                255f,
                                (current.endProgress / 100f - p1) * 255
                        ).toInt()
                )
                paint.alpha = p2
                // The radius starts at max/1.5 and grows by up to 0.75*max. In a 300x200 view max
                // is 100, so it runs from about 66.7 up to 141.7.
                canvas.drawCircle(
                        w / 2f,
                        h / 2f,
                        max / 1.5f + p1 * max * .75f,
                        paint
                )
            }
            if (current.progress >= current.endProgress) {
                it.remove()
            }
            current.progress += .75f
        }

        // This is reached only while waves remain, so the redraw loop stops once the list is
        // empty.
        postInvalidateDelayed(20)
    }


    private class WaveBean(var progress: Float, val endProgress: Int)

}
