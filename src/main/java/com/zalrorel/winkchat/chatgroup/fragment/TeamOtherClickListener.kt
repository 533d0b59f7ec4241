/*
 * Toggles the rvOther panel under the chat input, trading it against the soft keyboard and the
 * emoji panel. On a click it first pins the message list to a fixed pixel height, storing the
 * measured height in fragment.vHeight while that is still 0. If rvOther has zero height, it
 * collapses a showing flEmoji, grows rvOther to dp216, shrinks the list by dp216 and hides the
 * keyboard. Otherwise it shrinks rvOther to 0 and opens the keyboard. All resizing uses 300 ms
 * ValueAnimators whose update listeners are built with this instance. On first use it also gives
 * rvOther a one-entry adapter that opens photo selection.
 */
package com.zalrorel.winkchat.chatgroup.fragment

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
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.theHeight
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.setListener
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

import kotlinx.android.extensions.LayoutContainer

class TeamOtherClickListener(
    private val view: View,
    private val time: Int,
    delay: Int,
    val fragment: TeamChatFragment
) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        // A null view is only reported, and handling continues because v is not used below.
        if (v == null) {
            uploadNullPointerException()
        }
        fragment.requireView().findViewById<ImageView>(R.id.ivP2pEmoji)
            .setImageResource(R.mipmap.icon_emoji)
        (fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgListView).layoutParams as LinearLayout.LayoutParams).apply {
            weight = 0f
            // vHeight is captured here only while it is still 0; on later clicks the list keeps
            // its current height and vHeight is left unchanged.
            if (fragment.vHeight == 0) {
                fragment.vHeight = fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgListView).height
                height = fragment.vHeight
            } else {
                height = fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgListView).height
            }
        }.run {
            fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgListView).layoutParams = this
        }
        if (fragment.requireView().findViewById<RecyclerView>(R.id.rvOther).theHeight == 0) {
            // 其他面板未展开：展开并隐藏键盘
            if (fragment.requireView().findViewById<FrameLayout>(R.id.flEmoji).height > 0) {
                // The emoji panel is animated from dp216 to 0 only when it has a height, so it
                // closes while the other panel opens.
                ValueAnimator.ofInt(fragment.dp216, 0).run {
                    setDuration(300L).addUpdateListener(
                        OtherToggleFlEmojiListener(
                            300L,
                            null,
                            this@TeamOtherClickListener
                        )
                    )
                    setListener(null).start()
                }
            }
            ValueAnimator.ofInt(0, fragment.dp216)
                .run {
                    setDuration(300L).addUpdateListener(
                        OtherToggleRvOtherListener(
                            300L,
                            null,
                            this@TeamOtherClickListener
                        )
                    )
                    setListener(null).start()
                }
            // Example: with vHeight 1000 and dp216 600, the list animates from its current height
            // to 400 while rvOther grows from 0 to 600.
            ValueAnimator.ofInt(
                fragment.requireView().findViewById<P2PRecyclerView>(R.id.msgListView).height,
                fragment.vHeight - fragment.dp216
            )
                .run {
                    setDuration(300L).addUpdateListener(
                        OtherToggleMsgListListener(
                            300L,
                            null,
                            this@TeamOtherClickListener
                        )
                    )
                    setListener(null).start()
                }
            KeyBoardUtil.HideKeyboard(fragment.requireView().findViewById<EditText>(R.id.chat_input))
        } else {
            // 其他面板已展开：收起并弹出键盘
            ValueAnimator.ofInt(fragment.dp216, 0).run {
                // Closing animates rvOther from dp216 back to 0, and the list keeps the fixed
                // height set above.
                setDuration(300L).addUpdateListener(
                    OtherToggleRvOtherCloseListener(
                        300L,
                        null,
                        this@TeamOtherClickListener
                    )
                )
                setListener(null).start()
            }
            // Falls back to the application context when the fragment has no context.
            KeyBoardUtil.openKeybord(
                fragment.requireView().findViewById<EditText>(R.id.chat_input),
                fragment.context ?: SampleApplicationLike.getApp()
            )
        }
        // The adapter is built on the first click and reused afterwards, since it is created only
        // while rvOther has none.
        if (fragment.requireView().findViewById<RecyclerView>(R.id.rvOther).adapter == null) {
            val list = mutableListOf(
                R.mipmap.icon_photo to R.string.Publish_Shoot_Photo.toText()
            )
            fragment.requireView().findViewById<RecyclerView>(R.id.rvOther).run {
                setOrientationAdapter(object : BaseAdapterOneType<Pair<Int, String>>(
                    list,
                    R.layout.item_p2p_other
                ) {
                    override fun setData(
                        v: ViewFind,
                        b: Pair<Int, String>,
                        position: Int,
                        h: BaseLtViewHolder
                    ) {
                        (v as LayoutContainer).containerView!!.findViewById<ImageView>(R.id.ivItemP2pOther)
                            .setImageResource(b.first)
                        v.containerView!!.findViewById<TextView>(R.id.tvItemP2pOther).text = b.second
                        // The handler looks up the entry by the clicked position, closes the panel
                        // first, and starts photo selection for the photo entry.
                        this.setViewClick(h) {
                            fragment.closeOther()
                            if (list[it].first == R.mipmap.icon_photo) {
                                // 相册选择照片
                                fragment.selectSystemPhoto()
                            }
                        }
                    }
                }, 4)
            }
        }
    }
}
