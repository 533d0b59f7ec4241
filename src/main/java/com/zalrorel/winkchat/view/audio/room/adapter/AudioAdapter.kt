/*
 * Binds the room's sound clips into a grid and plays one when it is tapped. Two fields, playIndex
 * and isPlaying, drive every bind: the tapped row swaps its cover and name for a looping wave
 * animation, and while anything plays, all covers turn grey and their rows are disabled. A tap
 * sets both fields, redraws the whole list, starts playback through AudioManager and closes the
 * dialog. The completion callback clears both fields and redraws again, so the grid returns to its
 * idle look. Taps only play when the activity's microAndSpeakerStatus is at least 2.
 */
package com.zalrorel.winkchat.view.audio.room.adapter

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.loadGif
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setModeColor
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.view.audio.room.AudienceAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.manager.AudioManager
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.synthetic.main.item_dynamic_expression.*

class AudioAdapter(list: MutableList<Config.result.RoomBean.SoundsBean>, val manager: AudienceAudioRoomActivity) :
    BaseAdapterOneType<Config.result.RoomBean.SoundsBean>(list, R.layout.item_dynamic_expression) {

    // One rounded dark shape built once with the activity as context and reused as the animation's
    // backdrop on whichever row is playing.
    val background = ShapeAndSelectUtil.createShape(manager, "#121212")
    // Adapter position of the clip now playing; -1 means none, so no row matches it.
    var playIndex = -1
    // True from a tap until AudioManager reports the end of playback; it is read on every bind for
    // the grey filter and the enabled state.
    var isPlaying = false
    override fun setData(
        v: ViewFind,
        b: Config.result.RoomBean.SoundsBean,
        i: Int,
        h: BaseLtViewHolder,
    ) {
        // Both branches set all three views, because recycled holders keep whatever visibility
        // their last bind left.
        if (playIndex == i) {
            v.iv2.background = background
            v.iv2.run {
                // A loop count of -1 keeps the animation running until the row is rebound.
                loadGif(
                    R.drawable.yinbo,
                    gifLoopCount = -1
                )
            }
            v.iv2.setModeColor(R.color.color_ff50e3c2.toColor())
            v.iv.setShow(false)
            v.tv.setShow(false)
            v.iv2.setShow(true)
        } else {
            v.iv.setShow(true)
            v.tv.setShow(true)
            v.iv2.setShow(false)
        }
        // The cover loads even on the playing row, where it stays hidden, so it is ready once
        // playback ends.
        v.iv.loadUrlNew(b.sound?.cover?.small_url)
        // Grey out the covers while a sound is playing
        if (isPlaying) {
            // Drawing the view through a hardware layer whose paint has saturation 0 turns the
            // whole cover to grayscale without changing the loaded image.
            val cm = ColorMatrix()
            val saturation = 0f
            cm.setSaturation(saturation)
            val paint = Paint()
            paint.colorFilter = ColorMatrixColorFilter(cm)
            v.iv.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } else {
            // Saturation 1 undoes the grey filter on recycled holders; without this branch, covers
            // would stay grey after playback.
            v.iv.setLayerType(View.LAYER_TYPE_HARDWARE, Paint().also {
                it.colorFilter = ColorMatrixColorFilter(ColorMatrix().also {
                    it.setSaturation(1f)
                })
            });
        }
        v.tv.text = b.name
        // Disabling the row's view stops a second clip from starting while one plays.
        v.view.isEnabled = !isPlaying
        setViewClick(h, isTheClick = true) {
            // Below 2, the tap only closes the dialog and nothing plays.
            if (manager.microAndSpeakerStatus < 2) {
                manager.dynamicExpressionDialog?.tryDismiss()
                return@setViewClick
            }
            isPlaying = true
            playIndex = it
            // The first redraw shows the animation on the tapped row and greys the rest before the
            // audio starts.
            notifyDataSetChanged()
            val bean = list[it]
            AudioManager.playAudio(bean) {
                // Runs when playback ends and resets the grid to its idle state.
                isPlaying = false
                playIndex = -1
                notifyDataSetChanged()
            }
            manager.dynamicExpressionDialog?.tryDismiss()
        }

    }
}
