/*
 * Opens or closes the emoji panel in TeamChatFragment. Each click first fixes the message list to
 * an explicit pixel height, then starts 300 ms ValueAnimators whose frames the EmojiToggle update
 * listeners apply through this object's fragment. The fragment's vHeight and dp216 fields are
 * shared state: vHeight holds the list's full height, taken when it is still 0, and dp216 is the
 * height flEmoji and rvOther animate to or from. Whether the panel is open is not stored; it is
 * read from flEmoji's current height on each click.
 */
package com.zalrorel.winkchat.chatgroup.fragment

import android.animation.ValueAnimator
import android.view.View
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

/**
 * Opens or closes the emoji panel, resizing the message list and toggling the keyboard.
 */
class EmojiToggleClickListener(val view: View, val time: Int, interval: Int,val fragment: TeamChatFragment) : OnPreventRepeatedClickListener(
    interval
) {
    override fun onPreventClick(v: View?) {
        if (v==null){
            uploadNullPointerException()
        }
        // The layout params are changed in place and assigned back below, so the list's height
        // comes from params.height rather than from its weight.
        val params = fragment. requireView().findViewById<P2PRecyclerView>(R.id.msgListView).layoutParams as LinearLayout.LayoutParams
        // Weight 0 makes LinearLayout size the list from params.height alone, so the heights the
        // animators set are not spread out by weight.
        params.weight = 0f
        // A vHeight of 0 means no full height is recorded yet, so the list's current height, for
        // example 1200 px, becomes the full height for this and later opens.
        if (fragment.vHeight==0) {
            fragment.vHeight = fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgListView).height
            params.height = fragment.vHeight
        }else{
            // Otherwise the list keeps its current height, which an earlier open may already have
            // reduced, and vHeight is left unchanged.
            params.height = fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgListView).height
        }
        fragment. requireView().findViewById<P2PRecyclerView>(R.id.msgListView).layoutParams = params

        // A zero flEmoji height counts as closed, so this branch opens the panel. Any nonzero
        // height, including one partway through an animation, takes the close branch.
        if (fragment. requireView().findViewById<FrameLayout>(R.id.flEmoji).getTheHeight() == 0) {
            fragment. requireView().findViewById<ImageView>(R.id.ivP2pEmoji).setImageResource(R.mipmap.icon_emoji_s1);
            // rvOther is collapsed from dp216 to 0 only when it is showing, and this runs
            // alongside the emoji open.
            if(fragment. requireView().findViewById<RecyclerView>(R.id.rvOther).height>0) {
                ValueAnimator.ofInt(fragment.dp216, 0).apply {
                    duration = 300
                    addUpdateListener(EmojiToggleRvOtherListener(300,null,this@EmojiToggleClickListener))
                    setListener(null)
                }.start()
            }
            ValueAnimator.ofInt(0, fragment.dp216).apply {
                duration = 300
                addUpdateListener(EmojiToggleFlEmojiListener(300,null,this@EmojiToggleClickListener))
                setListener(null)
            }.start()
            // The list shrinks to vHeight - dp216, so list and panel together fill the recorded
            // height. For example, with vHeight 1200 and dp216 648 the list ends at 552.
            ValueAnimator.ofInt(fragment. requireView().findViewById<P2PRecyclerView>(R.id.msgListView).height.toInt(), fragment.vHeight - fragment.dp216).apply {
                duration = 300
                addUpdateListener(EmojiToggleMsgListListener(300,null,this@EmojiToggleClickListener))
                setListener(null)
            }.start()
            KeyBoardUtil.HideKeyboard(fragment. requireView().findViewById(R.id.chat_input));
        } else {
            fragment. requireView().findViewById<ImageView>(R.id.ivP2pEmoji).setImageResource(R.mipmap.icon_emoji);
            // Closing animates only flEmoji back to 0. The list keeps the pinned height and weight
            // 0 set above.
            ValueAnimator.ofInt(fragment.dp216, 0).apply {
                duration = 300
                addUpdateListener(EmojiToggleFlEmojiCloseListener(300,null,this@EmojiToggleClickListener))
                setListener(null)
            }.start()
            // Falls back to the application object when the fragment has no context.
            KeyBoardUtil.openKeybord(fragment. requireView().findViewById(R.id.chat_input),fragment.context?:SampleApplicationLike.getApp());
        }
    }
}
