/*
 * An invocable action that sets the SVGA view's image to the resource id held in the pair's second
 * element.
 */
package com.zalrorel.winkchat.view

import com.opensource.svgaplayer.SVGAImageView

class SetTabImageAction(
		private val svgaView: SVGAImageView,
		private val svgaName: Pair<String, Int>
) : () -> Unit {
	override fun invoke() {
		svgaView.setImageResource(svgaName.second)
	}
}
