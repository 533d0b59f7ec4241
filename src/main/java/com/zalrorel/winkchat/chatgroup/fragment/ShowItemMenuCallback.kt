/*
 * Handles a tap in the popup menu for one message row of TeamChatFragment. The menu is closed
 * first, and then the action index is read according to the message type. For text, 0 deletes, 1
 * copies the content through KeyBoardUtil and 2 asks the fragment to translate. For images only 0,
 * delete, is handled, and other types and indexes do nothing.
 */
package com.zalrorel.winkchat.chatgroup.fragment

import com.zalrorel.winkchat.chatgroup.ChatPopupMenu
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

internal class ShowItemMenuCallback(
    private val menu: ChatPopupMenu,
    private val fragment: TeamChatFragment,
    private val msg: IMMessage,
    private val position: Int
) : ChatPopupMenu.Callback {
    override fun onItemClick(action: Int) {
        menu.dismiss()
        when (msg.msgType) {
            MsgTypeEnum.text -> {
                when (action) {
                    0 -> {
                        // The row is removed by position and the message is deleted from history,
                        // so position must still point at msg in the adapter.
                        fragment.mAdapter.remove(position)
                        fragment.msgService.deleteChattingHistory(msg)
                    }
                    1 -> {
                        KeyBoardUtil.copy(fragment.requireContext(), msg.content)//复制文本内容
                    }
                    2 -> {
                        fragment.translateTxtMsg(msg, position)

                    }
                }
            }
            MsgTypeEnum.image -> {
                when (action) {
                    0 -> {
                        fragment.mAdapter.remove(position)
                        fragment.msgService.deleteChattingHistory(msg)
                    }
                }
            }
            else -> {}
        }
    }
}
