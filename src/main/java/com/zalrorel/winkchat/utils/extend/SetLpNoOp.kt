/*
 * Holds a file-private function that takes a view and layout params and does nothing.
 */
package com.zalrorel.winkchat.utils.extend

import android.view.View
import android.view.ViewGroup

private val setLpNoOp: (View,ViewGroup.LayoutParams)->Unit = { _,_->}
