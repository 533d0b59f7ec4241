/*
 * Ignores every MotionEvent; fills a (MotionEvent) -> Unit listener slot that must do nothing.
 */
package com.zalrorel.winkchat.utils.extend

import android.view.MotionEvent

object TouchMoveNoOpListener1 : Function1<MotionEvent, Unit> {
    override fun invoke(motionEvent: MotionEvent) {
        //NO_OP
    }
}
