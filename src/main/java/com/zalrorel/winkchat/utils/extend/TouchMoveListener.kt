/*
 * Drags the target view by adding each move's change in raw screen coordinates to its translation,
 * and passes down, move and up events to the matching callbacks.
 */
package com.zalrorel.winkchat.utils.extend

import android.view.MotionEvent
import android.view.View
import kotlin.jvm.internal.Ref

class TouchMoveListener(
    private val target: View,
    private val eventDownListener: (MotionEvent) -> Unit,
    private val lastX: Ref.FloatRef,
    private val lastY: Ref.FloatRef,
    private val eventMoveListener: (MotionEvent) -> Unit,
    private val eventUpListener: (MotionEvent) -> Unit
) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        val x = event.rawX
        val y = event.rawY

        when (event.action) {
            MotionEvent.ACTION_DOWN -> eventDownListener.invoke(event)

            MotionEvent.ACTION_MOVE -> {
                //由于getX（）方法获取的是它与父控件的左上角的相对距离，并不是针对于整个屏幕的
                target.translationX += x - lastX.element
                target.translationY += y - lastY.element
                eventMoveListener.invoke(event)
            }

            MotionEvent.ACTION_UP -> eventUpListener.invoke(event)
        }
        // The last position is stored after every event, including down, so the first move is
        // measured from where the finger touched; the refs come from the caller, who can read them
        // too.
        lastX.element = x
        lastY.element = y
        // Returning true consumes every event, so this view keeps receiving the rest of the
        // gesture.
        return true
    }

}
