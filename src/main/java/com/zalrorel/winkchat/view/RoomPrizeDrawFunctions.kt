package com.zalrorel.winkchat.view

import android.graphics.Rect
import android.media.AudioAttributes
import android.media.SoundPool
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.RoomWheelGrid
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.retrofit.IPostRequest
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.fragment.BaseActive
import kotlin.coroutines.coroutineContext

/**
 * The wheel's sound: one stream, loaded at once; [RoomPrizeDrawActivity.soundId] is set when the
 * sound has loaded, so playSound stays silent until then.
 */
internal fun createSoundPool(activity: RoomPrizeDrawActivity): SoundPool {
    val attr: AudioAttributes = AudioAttributes.Builder()
        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
        .setUsage(AudioAttributes.USAGE_MEDIA)
        .build()
    val soundPool = SoundPool.Builder().setMaxStreams(1).setAudioAttributes(attr).build()
    soundPool.setOnLoadCompleteListener { _, sampleId, status ->
        if (status == 0) activity.soundId = sampleId
    }
    soundPool.load(activity, R.raw.room_prize_draw, 1)
    return soundPool
}

/** Even gaps between the results of a many-draw, five to a row. */
internal fun createItemDecoration(): RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val space = 3.dp.toInt()
        outRect.set(space, space, space, space)
    }
}

/** Shows the text as a short toast. */
internal fun justToast(text: String?) = text.showToast()

/** The draw screen, as seen by the error handler of a draw made with the animation off. */
internal class RequestResultWithNotAnimatorCallback(val activity: RoomPrizeDrawActivity)

/**
 * The result of a draw made with the animation off. Must run in the draw screen's main scope: the
 * screen is taken from the coroutine context. A failure goes through RotateErrorHandler and
 * cancels the coroutine.
 */
internal suspend fun IPostRequest.turnWheelWithResult(roomid: Int, button: Int): ArrayList<RoomWheelGrid> {
    val activity = coroutineContext[BaseActive.CoroutineElementWithBaseActive]?.baseActive as RoomPrizeDrawActivity
    return turnWheel(roomid, button).checkAndGet(errorListener = RotateErrorHandler(RequestResultWithNotAnimatorCallback(activity)))
}
