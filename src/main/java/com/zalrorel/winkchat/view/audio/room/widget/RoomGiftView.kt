/*
 * Shows one floating gift banner for a room. show() takes a GiftInfo, fills in the sender,
 * receiver, gift image and count, then either slides the banner in or, if it is already visible,
 * pulses the count. currShowId, currFromUser and currNum lock the banner to one sender and gift
 * until it hides. Each display arms a 2800 ms timer in HandlerPool under tag+index. When it fires,
 * goneAndShowNew resets that state, plays the exit animation and 300 ms later hides the view and
 * asks GiftShowManager for the next gift for this slot.
 */
package com.zalrorel.winkchat.view.audio.room.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.GiftInfo
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.audio.room.manager.GiftShowManager
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils

class RoomGiftView(context: Context, attrs: AttributeSet?): FrameLayout(context, attrs) {

    val tag = this.javaClass.simpleName

    // Slot index of this float item, used to build per-view handler keys
    private val index:Int by lazy {
        when(id){
            com.cuechat.voice.group.R.id.gift_float_item2 -> {
                1
            }
            com.cuechat.voice.group.R.id.gift_float_item3 -> {
                2
            }
            else -> 0
        }
    }
    /**
     * -1 and an empty sender mean the banner is free; goneAndShowNew restores these values.
     */
    var currShowId = -1
    var currNum = -1
    var currFromUser = ""

    init {
        LayoutInflater.from(context).inflate(R.layout.audio_room_gift, this, true)
    }

    fun show(giftInfo: GiftInfo) {
        // A gift is accepted only while the banner is free or comes from the sender already shown;
        // gifts from other senders are dropped here, not queued.
        if (TextUtils.isEmpty(currFromUser) || giftInfo.from.id == currFromUser) {
            // A different gift from the same sender is ignored while one is showing, e.g. with
            // currShowId 5 a gift_id of 7 returns.
            if (giftInfo.gift_id != currShowId && currShowId != -1) {
                return
            }
            if (currShowId == -1) {
                currShowId = giftInfo.gift_id
                currFromUser = giftInfo.from.id
            }
            // A repeat of the last hits value changes nothing, so it does not restart the
            // animations or the timer.
            if (currNum == giftInfo.hits) {
                return
            }
            val giftOfConfig = Gift.getGiftOfConfig(giftInfo.gift_id)
            if (giftOfConfig != null) {
                Glide.with(context).load(giftOfConfig.video?.cover?.small_url)
                    .placeholder(R.drawable.glide_place_holder_f6f6f6_circle).into(findViewById<ImageView>(R.id.gift_img))
            }
            val fromNick = findViewById<TextView>(R.id.from_nick)
            fromNick.text = giftInfo.from?.name  ?:   ""
            val toNick = findViewById<TextView>(R.id.to_nick)
            toNick.text =giftInfo.to?.name ?: ""

            // In Arabic, the receiver label for all mic members is shrunk to 8sp, together with
            // gift_temp.
            if (LanguageManager.isAr() && giftInfo.to?.name == toText(R.string.Live_MicAllMemmer)){
                findViewById<TextView>(R.id.to_nick).setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
                findViewById<TextView>(R.id.gift_temp).setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
            }

            val containerBg = findViewById<ImageView>(R.id.container_bg)
            containerBg.background?.setAutoMirrored(true)
            // A single hit shows the gift amount and more hits show the hit count: hits 1 with
            // amount 10 gives x10, while hits 3 gives x3.
            val finalNum = if (giftInfo.hits == 1) {
                giftInfo.amount
            } else {
                giftInfo.hits
            }
            (findViewById<TextView>(R.id.gift_num)).text = "x$finalNum"
            currNum = giftInfo.hits
            Glide.with(context).load(giftInfo.from?.photo?.small_url)
                .placeholder(R.drawable.glide_place_holder_f6f6f6_circle).circleCrop().into(findViewById<ImageView>(R.id.gift_avatar))
            // Clears both keys that postGoneAndShow and goneAndShowNew post under, so an arriving
            // hit stops the banner from hiding mid-update.
            HandlerPool.remove(tag + index)
            HandlerPool.remove(tag + "out" + index)
            // A hidden banner enters with an overshoot; a visible one only pulses its number.
            if (visibility == GONE) {
                visibility = VISIBLE
                val loadAnimation = AnimationUtils.loadAnimation(context, R.anim.room_gift_view_in)
                loadAnimation.interpolator = OvershootInterpolator(1.8f)
                startAnimation(loadAnimation)
                postGoneAndShow()
            } else {
                playNumberAnim(giftInfo)
            }
        }
    }

    private fun playNumberAnim(giftInfo: GiftInfo) {
        val loadAnimation = AnimationUtils.loadAnimation(context, R.anim.gift_num_scale)
        val giftNum = findViewById<TextView>(R.id.gift_num)
        giftNum.startAnimation(loadAnimation)
        loadAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {
            }

            override fun onAnimationStart(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                // Drops the hit just shown, so hitsList must still hold it at this point. Any
                // remaining entry becomes the next count and the animation replays, so a burst of
                // hits plays out one per pulse.
                giftInfo.hitsList.removeFirst()
                if (giftInfo.hitsList.size >= 1) {
                    giftInfo.hits = giftInfo.hitsList[0]
                    val finalNum = if (giftInfo.hits == 1) {
                        giftInfo.amount
                    } else {
                        giftInfo.hits
                    }
                    val giftNumText = findViewById<TextView>(R.id.gift_num)
                    giftNumText.text = "x$finalNum"
                    // Clears the hide key before the replayed pulse posts it again.
                    HandlerPool.remove(tag + index)
                    playNumberAnim(giftInfo)
                }
            }

        })
        // Each pulse re-arms the 2800 ms hide timer, so the banner stays up while hits keep
        // coming.
        postGoneAndShow();
    }

    private fun postGoneAndShow() {
        HandlerPool.postDelayed(2800, tag + index) {
            goneAndShowNew()
        }
    }

    private fun goneAndShowNew() {
        // Resetting first lets show() accept any sender while the exit animation runs; such a
        // show() also clears the pending out key.
        currFromUser = ""
        currShowId = -1
        currNum = -1
        val loadAnimation = AnimationUtils.loadAnimation(context, R.anim.room_gift_view_out)
        this.startAnimation(loadAnimation)
        HandlerPool.postDelayed(300, tag + "out" + index) {
            visibility = GONE
            // showNext runs only once GiftShowManager is initialized, and it receives this slot's
            // index.
            if (GiftShowManager.isInitialized) {
                GiftShowManager.showNext(index)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Clears the hide key so goneAndShowNew is not posted to run after the view leaves the
        // window.
        HandlerPool.remove(tag + index)
        super.onDetachedFromWindow()

    }

}
