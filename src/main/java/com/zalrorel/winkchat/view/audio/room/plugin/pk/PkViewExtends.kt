package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.view.View
import android.widget.ImageView
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.showSvga
import com.opensource.svgaplayer.SVGAImageView

/**
 * The user's avatar picture: the small url of photo.
 */
val UserInfo.icon: String?
    get() = photo?.small_url

/**
 * Loads an avatar url into the view, round.
 */
fun ImageView.loadAvatar(url: String?) = loadUrlNew(url, false, "true")

/**
 * Runs one block once the view has been laid out: the left one when the view's centre lies left
 * of its parent's centre, the right one when it lies right of it, else (centred, or no parent
 * laid out) the block given to showDelay.
 */
class ShowDelay(private val view: View, private val block: () -> Unit) {
    private var leftBlock: (() -> Unit)? = null
    private var rightBlock: (() -> Unit)? = null

    init {
        view.post { run() }
    }

    infix fun left(onLeft: () -> Unit): ShowDelay = apply { leftBlock = onLeft }

    infix fun right(onRight: () -> Unit): ShowDelay = apply { rightBlock = onRight }

    private fun run() {
        val parentWidth = (view.parent as? View)?.width ?: 0
        val centre = view.left + view.width / 2
        when {
            parentWidth > 0 && centre * 2 < parentWidth -> (leftBlock ?: block)()
            parentWidth > 0 && centre * 2 > parentWidth -> (rightBlock ?: block)()
            else -> block()
        }
    }
}

fun View.showDelay(block: () -> Unit): ShowDelay = ShowDelay(this, block)

/**
 * Plays the svga at least [minLoops] times when minLoops is given; 0 loops (endless) stays so.
 */
fun SVGAImageView.showSvga(name: String, loops: Int, minLoops: Int?) {
    showSvga(name, if (minLoops == null || loops <= 0) loops else maxOf(loops, minLoops), finishListener = null)
}
