/*
 * Lets a dialog's content be dragged down to close it. onInterceptTouchEvent takes the gesture
 * once a move goes down more than sideways, and onTouchEvent then moves the layout with the finger
 * through translationY. firstY holds the last raw y seen and moveY the total downward offset. On
 * release, dialog is dismissed past a third of the height; otherwise the layout animates back to
 * 0.
 */
package com.zalrorel.winkchat.view.iwidget

import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import com.zalrorel.winkchat.utils.startAnimator
import kotlin.math.abs

class DownMoveConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var firstX = 0f
    private var firstY = 0f

    private var moveY = 0f

    private var isFirst = true

    var dialog: Dialog? = null

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                firstX = event.rawX
                firstY = event.rawY
                isFirst = true
                moveY = 0f
            }
            MotionEvent.ACTION_MOVE -> {
                val diffY = firstY - event.rawY
                // Upward or purely sideways motion is never intercepted and stays with the
                // children.
                if (diffY >= 0) return false
                val diffX = firstX - event.rawX
                val h = abs(diffY) > abs(diffX)
                if (h) {
                    // The offset and firstY are set here, so onTouchEvent measures later deltas
                    // from this point.
                    moveY = -diffY
                    firstY = event.rawY
                    translationY = moveY
                }
                return h
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
            }

            MotionEvent.ACTION_MOVE -> {
                if (isFirst) {
                    isFirst = false
                    return true
                }

                moveY += (event.rawY - firstY)
                firstY = event.rawY

                // Clamped at 0 so the layout never rises above its resting place.
                if (moveY <= 0) moveY = 0f
                translationY = moveY
            }

            MotionEvent.ACTION_UP -> {
                // Integer division: a 900 px layout closes once dragged past 300 px.
                if (moveY > height / 3) {

                    dialog?.tryDismiss()
                } else {
                    startAnimator("translationY", 200, moveY, 0f)
                }
            }

            else -> return false
        }
        return true
    }
}
