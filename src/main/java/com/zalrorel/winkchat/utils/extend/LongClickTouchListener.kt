/*
 * Touch listener that writes the raw screen coordinates of each ACTION_DOWN into shared float
 * refs, which LongClickListener reads later.
 */
package com.zalrorel.winkchat.utils.extend

import android.view.MotionEvent
import android.view.View
import kotlin.jvm.internal.Ref

class LongClickTouchListener(private val x: Ref.FloatRef, private val y: Ref.FloatRef) : View.OnTouchListener {

    override fun onTouch(v: View,event: MotionEvent): Boolean {
        return when(event.action){
            MotionEvent.ACTION_DOWN->{
                this@LongClickTouchListener.x.element = event.rawX
                this@LongClickTouchListener.y.element = event.rawY
                // Returning false on every action lets the view's own click and long-click
                // handling still run.
                false
            }
            else->false
        }
    }
}
