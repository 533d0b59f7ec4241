/*
 * Toggles the emoji panel flEmoji on the chat screen and resizes the message list around it. A
 * click first pins msgRecyclerView to an explicit pixel height. It then either opens the panel,
 * collapsing rvOther if it is showing, shrinking the list and hiding the keyboard, or closes the
 * panel and reopens the keyboard. Every height change runs as a 300 ms ValueAnimator, and updater
 * classes apply its frames by reaching the fragment through this listener's fragment field.
 */
package com.zalrorel.winkchat.view.msg

import android.animation.ValueAnimator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getTheHeight
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.setListener
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView
import android.view.View

/**
 * 唤起/隐藏表情事件
 */
class EmojiClickListener(v: View,private val time: Int,private val delay: Int, val fragment: P2PChatFragment): OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        val param = fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).layoutParams as LinearLayout.LayoutParams
        // Clearing the weight makes LinearLayout use the explicit height set below instead of
        // sharing spare space, so the animators can drive the height directly.
        param.weight = 0f
        // A vHeight of 0 means the full list height has not been captured yet. It is recorded
        // once, so later shrink targets start from the unshrunk height.
        if (fragment.vHeight == 0) {
            fragment.vHeight = fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).height
            param.height = fragment.vHeight
        } else {
            param.height = fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).height
        }
        fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).setLayoutParams(param)
        //如果表情列表的高度为0，则展开表情列表
        if (fragment.requireView().findViewById<FrameLayout>(R.id.flEmoji).getTheHeight() == 0) {
            //改变表情图标
            fragment.requireView().findViewById<ImageView>(R.id.ivP2pEmoji).setImageResource(R.mipmap.icon_emoji_s1)
            //如果rvOther没有关  就先关掉它
            val rvOther = fragment.requireView().findViewById<RecyclerView>(R.id.rvOther)
            // A height above 0 means rvOther is open, so it is animated from dp216 down to 0
            // before the emoji panel opens.
            if (rvOther.height > 0) {
                val otherAnimator = ValueAnimator.ofInt(fragment.dp216, 0)
                otherAnimator.setDuration(300).addUpdateListener(RvOtherHeightUpdater(300,null,this))
                otherAnimator.setListener(null).start()
            }
            //打开表情列表
            val showAnimator = ValueAnimator.ofInt(0, fragment.dp216)
            showAnimator.setDuration(300).addUpdateListener(EmojiShowHeightUpdater(300,null,this))
            showAnimator.setListener(null).start()
            //msgRecyclerView的高度缩小
            val msgAnimator = ValueAnimator.ofInt(fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).height, fragment.vHeight - fragment.dp216)
            msgAnimator.setDuration(300).addUpdateListener(MsgRecyclerHeightUpdater(300,null,this))
            msgAnimator.setListener(null).start()
            //隐藏键盘
            KeyBoardUtil.HideKeyboard(fragment.requireView().findViewById(R.id.chat_input))
        } else {
            //改变表情图标
            fragment.requireView().findViewById<ImageView>(R.id.ivP2pEmoji).setImageResource(R.mipmap.icon_emoji)
            val hideAnimator = ValueAnimator.ofInt(fragment.dp216, 0)
            hideAnimator.setDuration(300).addUpdateListener(
                EmojiHideHeightUpdater(300,null,this))
            hideAnimator.setListener(null).start()
            //唤起键盘
            KeyBoardUtil.openKeybord(fragment.requireView().findViewById(R.id.chat_input),fragment.context?:SampleApplicationLike.getApp())
        }
    }

}
