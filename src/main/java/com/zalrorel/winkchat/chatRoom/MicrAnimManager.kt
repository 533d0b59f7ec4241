package com.zalrorel.winkchat.chatRoom

import android.app.Activity
import android.widget.TextView
import com.zalrorel.winkchat.chatRoom.bean.MicrGiftFaceAnimBean
import com.zalrorel.winkchat.chatRoom.bean.MicrShaiZiBean
import com.opensource.svgaplayer.SVGAImageView

/**
 * Plays the gift, animoji and dice animations over the seats of a room. Each user on a seat has one
 * gift/face queue and one dice player, bound to the views of the seat the user sits on.
 */
class MicrAnimManager(private val activity: Activity) {

    enum class AnimType {
        Gift, Animoji, ShaiZi
    }

    class AnimBean {
        var animType: AnimType = AnimType.Gift
        var url: String = ""
        var num: Int = 0
        var resultRes: String = ""
        var type: Int = 0
    }

    private val giftFaceAnims = HashMap<String, MicrGiftFaceAnimBean>()
    private val shaiZiAnims = HashMap<String, MicrShaiZiBean>()

    /**
     * Binds the owner seat's views to the user sitting there.
     */
    fun initSeat0(uid: String, emojiView: SVGAImageView, giftNumView: TextView, shaiZiView: SVGAImageView, pluginAnimView: TextView) {
        bindSeat(uid, emojiView, giftNumView, shaiZiView, pluginAnimView)
    }

    /**
     * Binds the vice seat's views to the user sitting there.
     */
    fun initViceSeat(uid: String, emojiView: SVGAImageView, giftNumView: TextView, shaiZiView: SVGAImageView, pluginAnimView: TextView) {
        bindSeat(uid, emojiView, giftNumView, shaiZiView, pluginAnimView)
    }

    private fun bindSeat(uid: String, emojiView: SVGAImageView, giftNumView: TextView, shaiZiView: SVGAImageView, pluginAnimView: TextView) {
        if (uid.isEmpty()) return
        giftFaceAnim(uid, emojiView, giftNumView)
        shaiZiAnim(uid, shaiZiView, pluginAnimView)
    }

    /**
     * Queues an animation for the user uid on the given seat views: dice go to the dice player, gifts
     * and animoji to the gift/face queue.
     */
    fun addAnim(uid: String, iv: SVGAImageView, tv: TextView, bean: AnimBean) {
        if (bean.animType == AnimType.ShaiZi) {
            shaiZiAnim(uid, iv, tv).add(bean)
        } else {
            giftFaceAnim(uid, iv, tv).add(bean)
        }
    }

    /**
     * The user's queue on these views; a queue left on other views (the user changed seats) is
     * stopped and replaced.
     */
    private fun giftFaceAnim(uid: String, iv: SVGAImageView, tv: TextView): MicrGiftFaceAnimBean {
        val old = giftFaceAnims[uid]
        if (old != null && old.iv == iv && old.tv == tv) return old
        old?.clear()
        return MicrGiftFaceAnimBean(uid, iv, tv, activity).also { giftFaceAnims[uid] = it }
    }

    private fun shaiZiAnim(uid: String, iv: SVGAImageView, tv: TextView): MicrShaiZiBean {
        val old = shaiZiAnims[uid]
        if (old != null && old.iv == iv) return old
        old?.clear()
        return MicrShaiZiBean(uid, iv, tv, activity).also { shaiZiAnims[uid] = it }
    }

    /**
     * Stops and forgets the animations of a user who left the seat.
     */
    fun remove(uid: String) {
        giftFaceAnims.remove(uid)?.clear()
        shaiZiAnims.remove(uid)?.clear()
    }

    /**
     * Stops and forgets every animation, when the room closes.
     */
    fun clear() {
        giftFaceAnims.values.forEach { it.clear() }
        shaiZiAnims.values.forEach { it.clear() }
        giftFaceAnims.clear()
        shaiZiAnims.clear()
    }
}
