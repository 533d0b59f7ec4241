/*
 * Plays a gift animation in an audio room. The gift's small cover image loads off the main thread,
 * then fades in and moves to just below the microphone list. One copy per receiver then flies to
 * that receiver's microphone, fades out and is removed. Each stage awaits its animators before the
 * next begins, and the job is checked between stages.
 */
package com.zalrorel.winkchat.view.audio.room

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.graphics.drawable.Drawable

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.zalrorel.winkchat.chatRoom.MicrophoneListView
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.utils.awaitToEnd
import com.zalrorel.winkchat.utils.checkCoroutineState
import com.zalrorel.winkchat.utils.startAnimator
import com.zalrorel.winkchat.utils.withIO
import com.opensource.svgaplayer.SVGAImageView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job

private suspend fun CoroutineScope.runSimpleGiftAnimation(
    activity: BaseAudioRoomActivity,
    gift: Gift,
    iv: AppCompatImageView,
    rootLayout: ConstraintLayout,
    microList: MicrophoneListView,
    dp60: Int,
    userIds: List<String>,
    svgaImageView: SVGAImageView,
) {
    var drawable: Drawable? = null
    // Glide's submit().get() blocks until the image is ready, so the load runs in withIO; any
    // exception, or a gift with no video cover, leaves drawable null.
    withIO {
        drawable = try {
            Glide
                .with(activity)
                .asDrawable()
                .load(
                    when {//加载gift封面的small_url
                        gift.video == null -> null
                        gift.video!!.cover == null -> null
                        else -> gift.video!!.cover!!.small_url
                    }
                )
                .submit()
                .get()
        } catch (ex: Exception) {
            null
        }
    }
    // Without a cover nothing is shown, not even for the receivers.
    if (drawable == null) return
    iv.setImageDrawable(drawable)
    rootLayout.addView(iv)
    iv.startAnimator("alpha", 200L, iv.alpha, 1f)
    // For scale, below 0.8 the output is input/0.6, so 0.6 gives 1.0 and 0.79 about 1.32, an
    // overshoot; from 0.8 it is (1-input)/0.6+1, so 0.8 gives about 1.33 and 1.0 gives exactly
    // 1.0.
    val interpolator = TimeInterpolator { input ->
        if (input < 0.8f) {
            (input / 0.6f)
        } else {
            ((1f - input) / 0.6f + 1f)
        }
    }
    val set = AnimatorSet()
    val iv_scaleX = ObjectAnimator.ofFloat(iv, "scaleX", iv.scaleX, 1f)
    val iv_scaleY = ObjectAnimator.ofFloat(iv, "scaleY", iv.scaleY, 1f)
    // The target is the vertical centre of the microphone list plus dp60.
    val iv_moveY =
        ObjectAnimator.ofFloat(iv, "translationY", iv.translationY, (microList.top + microList.bottom) / 2f + dp60)
    iv_scaleX.interpolator = interpolator
    iv_scaleY.interpolator = interpolator
    // Movement completes at 80% of the 700 ms, about 560 ms, while the scale is still bouncing
    // back.
    iv_moveY.interpolator = TimeInterpolator { input ->
        if (input < 0.8f) (input / 0.8f) else 1f
    }
    set.playTogether(iv_moveY, iv_scaleX, iv_scaleY)
    set.duration = 700L
    set.start()
    set.awaitToEnd()

    // This job is checked after each awaited animation before any view is touched again.
    val job = coroutineContext.job
    job.checkCoroutineState()

    if (userIds.isNullOrEmpty()) return


    // The same buffer goes to every getMicrCenterXY call, so x and y are read out straight away in
    // each pass.
    val mktm = IntArray(2)
    //数据量与userIds一致
    val mk2AniSetlist = ArrayList<Pair<AppCompatImageView, AnimatorSet>>(userIds.size)


    userIds.forEachIndexed { index, toUserId ->

        val iv_temp = if (index == 0) {
            iv
        } else {
            // Each copy starts at iv's final translation, where the shared image now sits.
            AppCompatImageView(activity).apply {
                activity.setSimpleGiftIVLP(this)
                setImageDrawable(drawable)
                translationX = iv.translationX
                translationY = iv.translationY
                rootLayout.addView(this)
            }
        }

        //to same mk_tm
        val mk_tm = activity.getMicrCenterXY(
            toUserId,
            microList,
            svgaImageView,
            mktm
        )
        val x = mk_tm[0]
        val y = mk_tm[1]
        val set = AnimatorSet()
        val scaleX = ObjectAnimator.ofFloat(iv_temp, "scaleX", iv_temp.scaleX, 0.8f)
        val scaleY = ObjectAnimator.ofFloat(iv_temp, "scaleY", iv_temp.scaleY, 0.8f)
        val moveX =
            ObjectAnimator.ofFloat(iv_temp, "translationX", iv_temp.translationX, x.toFloat() + dp60)
        val moveY =
            ObjectAnimator.ofFloat(iv_temp, "translationY", iv_temp.translationY, y.toFloat() + dp60 / 2)
        set.playTogether(scaleX, scaleY, moveX, moveY)
        set.duration = 1000L
        // Flights are only started here and awaited after the loop, so all receivers animate at
        // once.
        set.start()
        mk2AniSetlist.add(Pair(iv_temp, set))
    }

    //隐藏 receiver head iv anim list
    val iv_ani_setlist =
        ArrayList<Pair<AppCompatImageView, ObjectAnimator>>(mk2AniSetlist.size)
    // Flights are awaited in list order, then each view fades to 0 over 200 ms.
    mk2AniSetlist.forEach { (iv_temp, anima) ->
        anima.awaitToEnd()

        job.checkCoroutineState()

        val alphaIvAnimatr = iv_temp.startAnimator("alpha", 200L, iv_temp.alpha, 0F)
        //add this array list
        iv_ani_setlist.add(Pair(iv_temp, alphaIvAnimatr))

    }

    //rm head iv
    iv_ani_setlist.forEach { (iv_temp, imatr) ->
        imatr.awaitToEnd()
        job.checkCoroutineState()

        // Every view is removed once its fade ends, the passed-in iv included.
        rootLayout.removeView(iv_temp)
    }

}
