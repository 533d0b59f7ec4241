/*
 * Toggles the chat screen's "other" panel (rvOther) when its button is pressed, and fills that
 * panel with its item grid on first use. Each click first pins the message list to a fixed pixel
 * height, which lets animators resize it. Opening the panel collapses the emoji panel if it is
 * showing, grows rvOther from 0 to fragment.dp216, shrinks the message list by the same amount and
 * hides the keyboard. Closing the panel collapses rvOther and reopens the keyboard. The panel's
 * items act through the fragment: photo picking and gift sending.
 */
package com.zalrorel.winkchat.view.msg

import android.animation.ValueAnimator
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.module.gift.GiftDialog
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.theHeight
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.setListener
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

import kotlinx.android.extensions.LayoutContainer

class P2POtherClickListener(private val v: View, private val time: Int, delay: Int, val fragment: P2PChatFragment) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        // A null clicked view is only reported. The code below reads views from the fragment, not
        // from v, so it runs in both cases.
        if (v == null) uploadNullPointerException()
        fragment.requireView().findViewById<ImageView>(R.id.ivP2pEmoji).setImageResource(R.mipmap.icon_emoji)
        fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).layoutParams.apply {
            (this as LinearLayout.LayoutParams).weight = 0f
            // fragment.vHeight stores the list's full height from the first click and is kept
            // after that. Later targets are measured from it, so repeated toggles do not keep
            // shrinking the list.
            height = if (fragment.vHeight == 0) {
                fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).height.also { fragment.vHeight = it }
            } else fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).height
        }.also { fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).layoutParams = it }
        fragment.requireView().findViewById<RecyclerView>(R.id.rvOther).apply {
            // A height of 0 for rvOther means the panel is closed, so this branch opens it. Any
            // other height closes it.
            if (theHeight == 0) {
                // The emoji panel and this panel share the same space. When flEmoji still has
                // height, it is collapsed in parallel so the two panels never show together.
                if (fragment.requireView().findViewById<FrameLayout>(R.id.flEmoji).height > 0) {
                    // collapse the emoji panel
                    ValueAnimator.ofInt(fragment.dp216, 0).apply {
                        // Each update listener checks fragment.isAlive() before it touches the
                        // view. An animation that is still running after the fragment goes away
                        // then makes no change.
                        setDuration(300L).addUpdateListener {
                            (it.animatedValue as? Int)?.let { it2 ->
                                if (fragment.isAlive()) fragment.requireView().findViewById<FrameLayout>(R.id.flEmoji).theHeight = it2
                            }
                        }
                        setListener(null).start()
                    }
                }
                ValueAnimator.ofInt(0, fragment.dp216).apply {
                    setDuration(300L).addUpdateListener {
                        (it.animatedValue as? Int)?.let { it2 ->
                            if (fragment.isAlive()) fragment.requireView().findViewById<RecyclerView>(R.id.rvOther).theHeight = it2
                        }
                    }
                    setListener(null).start()
                }
                // The list animates from its current height down to vHeight minus dp216. For
                // example, with vHeight 1200 and dp216 500, it shrinks from 1200 to 700 while
                // rvOther grows from 0 to 500.
                ValueAnimator.ofInt(fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).height, fragment.vHeight - fragment.dp216).let { animator ->
                    animator.setDuration(300L).addUpdateListener {
                        (it.animatedValue as? Int)?.let { it2 ->
                            if (fragment.isAlive()) {
                                // Each frame scrolls far down, which keeps the newest messages in
                                // view as the list gets shorter.
                                fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).recyclerView.scrollBy(0, 99999)
                                fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).theHeight = it2
                            }
                        }
                    }
                    animator.setListener(null).start()
                }
                KeyBoardUtil.HideKeyboard(fragment.requireView().findViewById<EditText>(R.id.chat_input))
            } else {
                // The close path animates only rvOther back to 0. The message list keeps its
                // pinned height here.
                ValueAnimator.ofInt(fragment.dp216, 0).apply {
                    setDuration(300L).addUpdateListener {
                        (it.animatedValue as? Int)?.let { it2 ->
                            if (fragment.isAlive()) fragment.requireView().findViewById<RecyclerView>(R.id.rvOther).theHeight = it2
                        }
                    }
                    setListener(null).start()
                }
                // When the fragment is detached and has no context, the application instance is
                // used instead.
                KeyBoardUtil.openKeybord(fragment.requireView().findViewById<EditText>(R.id.chat_input), fragment.context ?: SampleApplicationLike.getApp())
            }
            // The adapter is built only once, on the first click. Later clicks reuse it, along
            // with the list that the click lambda captured.
            if (this@apply.adapter == null) {
                // When getIsService() is true, the panel shows only the photo item. Otherwise it
                // also shows the gift item.
                val list = if (fragment.getIsService()) {
                    mutableListOf<Pair<Int, String>>(Pair(R.mipmap.icon_photo, toText(R.string.Publish_Shoot_Photo)))
                } else {
                    mutableListOf<Pair<Int, String>>(Pair(R.mipmap.icon_photo, toText(R.string.Publish_Shoot_Photo)), Pair(R.mipmap.icon_gift3, toText(R.string.Mall_Gift)))
                }
                setOrientationAdapter(object :
                        BaseAdapterOneType<Pair<Int, String>>(list,R.layout.item_p2p_other) {
                    override fun setData(v: ViewFind, bean: Pair<Int, String>, index: Int, h: BaseLtViewHolder) {
                        (v as LayoutContainer).containerView!!.findViewById<ImageView>(R.id.ivItemP2pOther).setImageResource(bean.first)
                        v.containerView.findViewById<TextView>(R.id.tvItemP2pOther).text = bean.second
                        setViewClick(h) {
                            fragment.closeOther()
                            // The action is chosen by icon resource rather than by position,
                            // because the gift item exists only in the non-service list. The index
                            // it is valid in both lists.
                            when (list[it].first) {
                                // The gift dialog opens through checkIsBlackOfDialog, which
                                // receives the session id together with the title and message
                                // strings for the block case.
                                R.mipmap.icon_gift3 -> YxUtil.getInstance().checkIsBlackOfDialog(fragment.activity,fragment.sessionId,fragment.resources.getString(R.string.VIP_GiveVip),fragment.resources.getString(R.string.IM_RemoveBlockAndSendGift)){
                                    fragment.activity?.let {
                                        GiftDialog.otherShow(it as BaseActivity, fragment.emoticonListener, 21)
                                    }

                                }
                                // Photo selection passes through the same block check, with
                                // message-specific strings.
                                R.mipmap.icon_photo -> YxUtil.getInstance().checkIsBlackOfDialog(fragment.activity,fragment.sessionId,fragment.resources.getString(R.string.Black_SendMessageTitle),fragment.resources.getString(R.string.IM_RemoveBlockAndSendMessage)) { fragment.selectSystemPhoto() }
                            }

                        }
                    }
                },4)
            }
        }

    }

}
