/*
 * Wraps a view in a lambda that sets it as the given Window's content view.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.view.Window

/**
 * 用Lambda来设置ContentView
 */
fun getContentSetter(view: View): (window: Window) -> Unit
{
   return {
      it.setContentView(view)
   }
}
