/*
 * Long-click listener that passes its stored view to the callback, along with the last coordinates
 * held in two shared float refs. LongClickTouchListener fills those refs with raw screen
 * positions.
 */
package com.zalrorel.winkchat.utils.extend

import android.view.View
import kotlin.jvm.internal.Ref

class LongClickListener(private val longClick: (v: View, x: Float, y: Float) -> Unit,
                                private val v: View,
                                private val x: Ref.FloatRef,
                                private val y: Ref.FloatRef) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        this@LongClickListener.longClick(this@LongClickListener.v,
            this@LongClickListener.x.element,
            this@LongClickListener.y.element)
        // Returning true consumes the long press, so no ordinary click follows it.
        return true
    }
}
