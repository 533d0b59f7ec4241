package com.zalrorel.winkchat.view.msg

import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.msg.item.P2PItemType
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import kotlinx.android.synthetic.main.nim_message_activity.*

class P2PChatFragment : NewBaseFragment(), OnLongClickListener, OnUpAndDownListener {
    // Set by onLongClick and cleared by clearPopupWindow.
    private var popupWindow: PopupWindow? = null
    // onLongClick reads this list by the pressed position, so its order must match the displayed
    // items.
    internal val msgList: MutableList<Msg> = java.util.ArrayList<Msg>()
    internal var curSelectIndex: Int = -1

    override val layoutId: Int
        get() = R.layout.nim_message_activity

    override fun onLongClick(view: View?, postion: Int, x: Float, y: Float) {
        // Starts at -1 until the first long press.
        curSelectIndex = postion

        val contentView = View.inflate(context, R.layout.popupwindow_item, null)
        (contentView.findViewById(R.id.popup_window_label1) as TextView).visibility = View.VISIBLE
        (contentView.findViewById(R.id.popup_window_label2) as TextView).visibility = View.VISIBLE
        (contentView.findViewById(R.id.popup_window_label3) as TextView).visibility = View.VISIBLE

        // Every entry only dismisses the popup here.
        contentView.findViewById<TextView>(R.id.popup_window_label1).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun noDoubleClick(v: View) {
                clearPopupWindow()
            }
        })

        contentView.findViewById<TextView>(R.id.popup_window_label2).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun noDoubleClick(v: View) {
                clearPopupWindow()
            }
        })

        contentView.findViewById<TextView>(R.id.popup_window_label3).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun noDoubleClick(v: View) {
                clearPopupWindow()
            }
        })

        contentView.findViewById<TextView>(R.id.popup_window_label4).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun noDoubleClick(v: View) {
                clearPopupWindow()
            }
        })

        contentView.findViewById<TextView>(R.id.popup_window_label5).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun noDoubleClick(v: View) {
                clearPopupWindow()
            }
        })

        contentView.findViewById<TextView>(R.id.popup_window_label6).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun noDoubleClick(v: View) {
                clearPopupWindow()
            }
        })

        contentView.findViewById<TextView>(R.id.popup_window_label7).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun noDoubleClick(v: View) {
                clearPopupWindow()
            }
        })

        // postion must be a valid index into msgList, or this throws. Label7 is hidden for every
        // type and shown again only for images and left custom emoji.
        val msg = msgList[postion]

        (contentView.findViewById(R.id.popup_window_label7) as TextView).visibility = View.GONE

        // && binds tighter than ||, so each half needs its own null check. A long press on a
        // translation area shows only labels 1, 5 and 6, whatever the message type.
        if (view != null && view.id == com.cuechat.voice.group.R.id.left_translate_layout || view != null && view.id == com.cuechat.voice.group.R.id.right_translate_layout) {//翻译文字
            (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg3)
            (contentView.findViewById(R.id.popup_window_label2) as TextView).visibility = View.GONE
            (contentView.findViewById(R.id.popup_window_label3) as TextView).visibility = View.GONE
            (contentView.findViewById(R.id.popup_window_label4) as TextView).visibility = View.GONE
            (contentView.findViewById(R.id.popup_window_label5) as TextView).visibility = View.VISIBLE
            (contentView.findViewById(R.id.popup_window_label6) as TextView).visibility = View.VISIBLE
        } else if (P2PItemType.lefttextmsg == msg.itemType || P2PItemType.righttextmsg == msg.itemType) {//文案
            // i counts the menu entries still visible, and the background is picked to match.
            // Labels 1 and 2 give 2; label3 raises it to 3; label4 adds one more.
            var i = 2
            // 2 * 60 * 1000 = 120000 ms, so only outgoing messages under two minutes old can keep
            // label3.
            if (MsgDirectionEnum.Out == msg.type && System.currentTimeMillis() - msg.time < 2 * 60 * 1000) {
                // A failed send keeps two entries: label3 is hidden even inside the two-minute
                // window.
                if (msg.msgStatus != null && MsgStatusEnum.fail == msg.msgStatus) {//发送失败
                    i = 2
                    (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg2)
                    (contentView.findViewById(R.id.popup_window_label3) as TextView).visibility = View.GONE
                } else {
                    i = 3
                    (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg3)
                }

            } else {
                // Incoming messages, or outgoing ones older than two minutes, never show label3.
                i = 2
                (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg2)
                (contentView.findViewById(R.id.popup_window_label3) as TextView).visibility = View.GONE
            }
            if (msg.translate == null) {
                (contentView.findViewById(R.id.popup_window_label4) as TextView).visibility = View.VISIBLE
                // With no translation yet, label4 is added, so i becomes 3 or 4 and the btn_bg3 or
                // btn_bg4 background fits that many entries.
                val index = ++i
                if (index == 3) {
                    (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg3)
                } else if (index == 4) {
                    (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg4)
                }
            }
        } else if (P2PItemType.leftimagemsg == msg.itemType || P2PItemType.rightimagemsg == msg.itemType) {//图片

            // A failed outgoing image under two minutes old keeps label3; every other image loses
            // both label1 and label3.
            if (MsgDirectionEnum.Out == msg.type && System.currentTimeMillis() - msg.time < 2 * 60 * 1000
                && msg.msgStatus != null && MsgStatusEnum.fail == msg.msgStatus) {//发送失败
                (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg2)
                (contentView.findViewById(R.id.popup_window_label1) as TextView).visibility = View.GONE
            } else {
                (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg1)
                (contentView.findViewById(R.id.popup_window_label1) as TextView).visibility = View.GONE
                (contentView.findViewById(R.id.popup_window_label3) as TextView).visibility = View.GONE
            }
            (contentView.findViewById(R.id.popup_window_label7) as TextView).visibility = View.VISIBLE
        } else if (P2PItemType.leftDiyEmojiMsg == msg.itemType) {//自定义表情

            (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg1)
            (contentView.findViewById(R.id.popup_window_label1) as TextView).visibility = View.GONE
            (contentView.findViewById(R.id.popup_window_label3) as TextView).visibility = View.GONE
            (contentView.findViewById(R.id.popup_window_label7) as TextView).visibility = View.VISIBLE
        } else if (P2PItemType.rightDiyEmojiMsg == msg.itemType) {//自定义表情

            // This branch measures age from imMsg.time, not msg.time. Label3 is hidden once that
            // age passes 120000 ms.
            if (System.currentTimeMillis() - msg.imMsg.time > 2 * 60 * 1000) {

                (contentView.findViewById(R.id.popup_window_label3) as TextView).visibility = View.GONE
            }
            (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg1)
            (contentView.findViewById(R.id.popup_window_label1) as TextView).visibility = View.GONE
        } else if (P2PItemType.leftgiftdonte == msg.itemType || P2PItemType.rightgiftdonte == msg.itemType) {

            (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg1)
            (contentView.findViewById(R.id.popup_window_label1) as TextView).visibility = View.GONE
            (contentView.findViewById(R.id.popup_window_label3) as TextView).visibility = View.GONE
        } else if (P2PItemType.giftinform == msg.itemType) {

            (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg1)
            (contentView.findViewById(R.id.popup_window_label1) as TextView).visibility = View.GONE
            (contentView.findViewById(R.id.popup_window_label3) as TextView).visibility = View.GONE
        } else if (P2PItemType.systeminform == msg.itemType) {

            (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg1)
            (contentView.findViewById(R.id.popup_window_label1) as TextView).visibility = View.GONE
            (contentView.findViewById(R.id.popup_window_label3) as TextView).visibility = View.GONE
        } else if (P2PItemType.leftavchat == msg.itemType || P2PItemType.rightgiftdonte == msg.itemType) {

            (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg1)
            (contentView.findViewById(R.id.popup_window_label1) as TextView).visibility = View.GONE
            (contentView.findViewById(R.id.popup_window_label3) as TextView).visibility = View.GONE
        }

        popupWindow = PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        if (popupWindow != null) {
            popupWindow!!.isOutsideTouchable = true
        }
        // location is reused. It first holds the pressed view's screen Y, then the list's. With a
        // null view, height0 stays 0.
        val location = intArrayOf(0, 0)
        var height0 = 0
        var height = 0
        if (view != null) {
            view.getLocationOnScreen(location)
        }
        height0 = location[1]

        msgRecyclerView.getLocationOnScreen(location)
        height = location[1]

        // offsetY is passed negated, so it lifts the popup: 45 dp by default.
        var offsetY = R.dimen.dp45.toDimenInt()

        // Pressed view lies at or below the list's top: move the popup above the view
        if (height0 >= height) {
            // showAsDropDown places the popup under the view's bottom edge. Adding the view's
            // height moves the 45 dp lift to start from the view's top.
            offsetY += view?.getHeight() ?: 0
        }


        // 12 * 1000 = 12 s. Older custom emoji messages shift the popup right by a quarter of the
        // view width, e.g. 200 px wide gives 50 px.
        if (msg.itemType == P2PItemType.rightDiyEmojiMsg && System.currentTimeMillis() - msg.time > 12 * 1000) {
            popupWindow?.showAsDropDown(view, (view?.width ?: 0) / 4, -offsetY)
        } else {
            popupWindow?.showAsDropDown(view, 0, -offsetY)
        }

    }

    // Does nothing when no popup is held. Otherwise it dismisses the popup and drops the
    // reference.
    fun clearPopupWindow() {
        if (popupWindow != null) {
            if (popupWindow != null) {
                popupWindow!!.dismiss()
            }
            popupWindow = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun up() {
    }
}
