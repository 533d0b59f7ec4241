/*
 * Click listener that does nothing, so a click on its view has no effect.
 */
package com.zalrorel.winkchat.view

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
	override fun onClick(v: View?) {}
}
