package com.zalrorel.winkchat.view.iwidget.alphavideoplayer

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.ss.ugc.android.alpha_player.IPlayerAction
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import java.io.File

/** Returns the "alphaVideoGift" directory inside the external cache dir, creating it if needed. */
val videoResourcePath: String get() {
    val path = SampleApplicationLike.getApp().externalCacheDir?.absolutePath + File.separator + "alphaVideoGift"
    val file = File(path)
    // mkdirs also creates any missing parent directories, so the gift folder is ready on first
    // use.
    if (!file.exists()) {
        file.mkdirs()
    }
    return file.absolutePath
}

/**
 * The view that plays a gift's transparent (alpha) video. The alpha-video renderer is a library
 * that is not available, so this is a plain stand-in: it fetches the video into the local gift
 * cache with VideoGiftDownloader, then reports the play as started and ended to the player
 * action, so callers waiting for the end go on. It draws nothing.
 */
class VideoGiftView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var playerAction: IPlayerAction? = null

    fun loadVideoByUrl(context: Context, owner: LifecycleOwner, url: String?, playerAction: IPlayerAction? = null) {
        this.playerAction = playerAction
        if (url.isNullOrEmpty()) return
        VideoGiftDownloader.videoDownLoader.loadVideoByUrl(url) {
            post {
                val action = this.playerAction
                if (action === playerAction && owner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                    action?.startAction()
                    action?.endAction()
                }
            }
        }
    }

    /** Stops reporting for the video being loaded. */
    fun detachView() {
        playerAction = null
    }

    fun releasePlayerController() {
        playerAction = null
    }
}
