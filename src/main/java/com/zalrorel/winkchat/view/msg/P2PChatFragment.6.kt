package com.zalrorel.winkchat.view.msg

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.AlertAttachment
import com.zalrorel.winkchat.model.extension.CPBreakUpAttachment
import com.zalrorel.winkchat.model.extension.CPInviteAttachment
import com.zalrorel.winkchat.model.extension.EmojiAttachment
import com.zalrorel.winkchat.model.extension.FamilyInviteAttachment
import com.zalrorel.winkchat.model.extension.FollowAttachment
import com.zalrorel.winkchat.model.extension.GiftPresenterAttachment
import com.zalrorel.winkchat.model.extension.GiftReceiveAttachment
import com.zalrorel.winkchat.model.extension.GiveVipAttachment
import com.zalrorel.winkchat.model.extension.MutualLikedAttachment
import com.zalrorel.winkchat.model.extension.RedpacketAttachment
import com.zalrorel.winkchat.model.extension.RoomInviteAttachment
import com.zalrorel.winkchat.model.extension.SystemDiscountMsgAttachment
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.YxManager
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView
import com.zalrorel.winkchat.view.msg.item.P2PItemType
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

class P2PChatFragment : NewBaseFragment(), OnLongClickListener, OnUpAndDownListener {
    var sessionId: String = "" //会话Id
    private lateinit var adapter: P2PMessageAdaper
    val msgList = mutableListOf<Msg>()
    var messageList = mutableListOf<IMMessage>()
    private var msgStartTime: Long = 0
    private var msgEndTime: Long = 0
    /**
     * A single shared instance, so a pending refresh can be cancelled and posted again.
     */
    private val notifyRunnable = Runnable { adapter.notifyDataSetChanged() }

    /**
     * Merges SDK messages into both lists. With isStart true each message is inserted at index 0
     * in loop order, so a batch [a, b, c] ends up as c, b, a at the front. Callers therefore pass
     * older history newest-first. Otherwise messages are appended.
     */
    private fun updateMessageList(messages: List<IMMessage>, isStart: Boolean) {
        // A detached fragment has no context, and getString and resources would fail.
        if (context == null) return

        if (messages.size < 1) {
            return
        }
        // Item count before the merge. The batch-size checks at the end compare against it.
        val size = msgList.size
        for (i in messages.indices) {
            val m = messages[i]
            // Messages from other sessions are ignored, so a shared receive stream can feed this
            // fragment.
            if (m.sessionId != sessionId) continue;

            if (isGetMsgIn(m)) continue

            // Skips uuids already merged, so overlapping history loads and live pushes do not
            // duplicate items.
            if (checkMessageList(m.uuid)) continue;

            // A value of 0 means unset. These track the oldest and newest merged message times,
            // including messages that produce no item.
            if (msgStartTime == 0L || m.time < msgStartTime) {
                msgStartTime = m.time
            }
            if (msgEndTime == 0L || m.time > msgEndTime) {
                msgEndTime = m.time
            }
            // messageList receives every message that passes the session and uuid filters, even
            // when no Msg item is built for it. The two lists can therefore differ in length.
            if (isStart) messageList.add(0, m) else messageList.add(m)

            val msg = Msg(m.uuid, m, m.direct)
            msg.imMsg = m;
            msg.time = m.time
            msg.msgStatus = m.status
            //拦截用户发送的消息并显示拦截tip
            var isFail = false
            var isBlack = false
            // isBlack is read only when isFail is true. It decides whether the blocked tip is
            // shown after an outgoing text or image.
            if (m.localExtension != null && m.localExtension.containsKey("isFail")) {
                isFail = m.localExtension["isFail"] as Boolean
                if (isFail) {
                    if (m.localExtension.containsKey("isBlack"))
                        isBlack = m.localExtension["isBlack"] as Boolean
                    msg.setMsgStatus(MsgStatusEnum.fail)
                }
            }

            when (m.msgType) {
                MsgTypeEnum.text -> {
                    val content = m.content
                    val json = YxManager.parseCustomTextMsg(content)
                    if (json != null) {
                        // Text that parses as custom JSON is shown only when its type is "avchat".
                        // Any other parsed type produces no item.
                        if (json.getString("type") == "avchat") {
                            msg.showContent = json.getString("content")
                            if (m.direct == MsgDirectionEnum.In) {
                                msg.itemType = P2PItemType.leftavchat
                            } else {
                                msg.itemType = P2PItemType.rightavchat
                            }
                            if (isStart) msgList.add(0, msg) else msgList.add(msg);
                        }

                    } else {
                        msg.setShowContent(m.content)
                        // Plain text with null or empty content produces no item and no read
                        // receipt.
                        if (msg.showContent != null && msg.showContent != "") {
                            if (m.direct == MsgDirectionEnum.In) {
                                msg.itemType = P2PItemType.lefttextmsg
                            } else {
                                msg.itemType = P2PItemType.righttextmsg
                            }
                            if (m.localExtension != null && m.localExtension.containsKey("translate")) {
                                msg.translate = m.localExtension["translate"] as String?
                            }

                            if (isStart) msgList.add(0, msg) else msgList.add(msg);

                            if (m.direct == MsgDirectionEnum.In) {

                                // Read receipts are sent only for incoming text that was actually
                                // shown.
                                NIMClient.getService(MsgService::class.java).sendMessageReceipt(m.sessionId, m)
                            } else if (m.direct == MsgDirectionEnum.Out && isFail && isBlack) {
                                addBlackTip()
                            }
                        }
                    }
                }

                MsgTypeEnum.custom -> {
                    if (m.attachment is GiftPresenterAttachment) {
                        val giftAtt = m.attachment as GiftPresenterAttachment
                        msg.setShowContent(
                            giftAtt?.giftName + "(" + giftAtt?.giftPrice + getString(R.string.Common_Coin) + ")"
                        )
                        if (m.direct == MsgDirectionEnum.In) {
                            msg.itemType = P2PItemType.leftgiftdonte
                        } else {
                            msg.itemType = P2PItemType.rightgiftdonte
                        }
                        msg.customData = giftAtt
                        msg.thumb = giftAtt!!.giftPhoto
                        if (isStart) {
                            msgList.add(0, msg)
                            if (m.direct == MsgDirectionEnum.In) {
                                addGiftTipMsg(1)
                            }
                        } else {
                            msgList.add(msg)
                            if (m.direct == MsgDirectionEnum.In) {
                                addGiftTipMsg()
                            }
                        }


                        NIMClient.getService(MsgService::class.java).sendMessageReceipt(m.sessionId, m)
                    } else if (m.attachment is SystemDiscountMsgAttachment) {
                        val systemDiscountMsgAttachment =
                            m.attachment as SystemDiscountMsgAttachment

                        msg.title = systemDiscountMsgAttachment.title
                        msg.setShowContent(systemDiscountMsgAttachment.content)
                        msg.customData = systemDiscountMsgAttachment
                        msg.itemType = P2PItemType.systeminform;
                        if (isStart) msgList.add(0, msg);
                        else msgList.add(msg);
                    } else if (m.attachment is MutualLikedAttachment) {
                        if (m.direct == MsgDirectionEnum.Out) {
                            // Outgoing mutual-like notices are deleted from local history and
                            // never shown. Only incoming ones produce the tip item.
                            NIMClient.getService(MsgService::class.java).deleteChattingHistory(m);
                        } else {
                            msg.setShowContent(resources.getString(R.string.IM_LikedEachOtherTip))
                            msg.itemType = P2PItemType.mulikedinform
                            if (isStart) msgList.add(0, msg);
                            else msgList.add(msg);
                        }
                    } else if (m.attachment is GiveVipAttachment) {
                        if (m.direct == MsgDirectionEnum.Out) {
                            msg.itemType = P2PItemType.sendGiveVip
                            msg.customData = m.getAttachment() as GiveVipAttachment
                            if (isStart) msgList.add(0, msg) else msgList.add(msg)
                        } else {
                            msg.itemType = P2PItemType.receiveGiveVip
                            msg.customData = m.getAttachment() as GiveVipAttachment
                            if (isStart) msgList.add(0, msg) else msgList.add(msg)
                        }
                    } else if (m.attachment is GiftReceiveAttachment) {
                        msg.itemType =
                            if (m.direct == MsgDirectionEnum.In) P2PItemType.receive else P2PItemType.rightReceive
                        msg.customData = m.getAttachment() as GiftReceiveAttachment
                        if (isStart) msgList.add(0, msg) else msgList.add(msg)
                    } else if (m.attachment is RoomInviteAttachment) {
                        msg.itemType =
                            if (m.direct == MsgDirectionEnum.In) P2PItemType.roomInvite else P2PItemType.roomInviteright
                        msg.customData = m.getAttachment() as RoomInviteAttachment
                        if (isStart) msgList.add(0, msg) else msgList.add(msg)
                    } else if (m.attachment is FamilyInviteAttachment) {
                        msg.itemType =
                            if (m.direct == MsgDirectionEnum.In) P2PItemType.leftInviteFamilyMsg else P2PItemType.rightInviteFamilyMsg
                        msg.customData = m.getAttachment() as FamilyInviteAttachment
                        if (isStart) msgList.add(0, msg) else msgList.add(msg)
                        updateInviteStatus(msg)
                    } else if (m.attachment is RedpacketAttachment) {
                        val redpacketAttachment = m.attachment as RedpacketAttachment
                        if (redpacketAttachment.txt.isEmpty()) {
                            // A red packet with no txt is dropped. This continue also skips the
                            // notify and scroll steps below for this message, although it is
                            // already in messageList.
                            continue
                        }
                        msg.showContent = "redpacket"
                        msg.itemType = P2PItemType.redpacket
                        msg.customData = redpacketAttachment
                        if (isStart) msgList.add(0, msg) else msgList.add(msg)
                    } else if (m.attachment is CPInviteAttachment) {
                        msg.itemType = P2PItemType.cpInvite
                        msg.customData = m.getAttachment() as CPInviteAttachment
                        msgList.add(msg)
                    } else if (m.attachment is CPBreakUpAttachment) {
                        msg.itemType = P2PItemType.cpBreakUp
                        msg.customData = m.getAttachment() as CPBreakUpAttachment
                        msgList.add(msg)
                    } else if (m.attachment is AlertAttachment) {
                        msg.itemType = P2PItemType.serverAlertMsg
                        msg.customData = m.getAttachment() as AlertAttachment
                        msgList.add(msg)
                    } else if (m.attachment is FollowAttachment) {
                        msg.itemType = P2PItemType.follow
                        msg.customData = m.getAttachment() as FollowAttachment
                        msgList.add(msg)
                    }
                }

                MsgTypeEnum.image -> {
                    // An image is shown immediately only once its attachment is transferred.
                    // Otherwise it is added from the download callback, after this loop has
                    // already notified. On failure it is never shown.
                    if (m.attachStatus == AttachStatusEnum.transferred) {
                        msg.setTime(m.time)
                        val imageAttachment = m.getAttachment() as ImageAttachment?
                        msg.setLocalImage(imageAttachment!!.url)
                        if (m.getRemoteExtension()?.get("isDiyEmoji") == "1") {
                            msg.customData =
                                EmojiAttachment(m.getRemoteExtension()?.get("diyEmojiId") as? String ?: "")
                            if (m.direct == MsgDirectionEnum.In) {
                                msg.itemType = P2PItemType.leftDiyEmojiMsg
                            } else {
                                msg.itemType = P2PItemType.rightDiyEmojiMsg
                            }
                        } else {
                            if (m.direct == MsgDirectionEnum.In) {
                                msg.itemType = P2PItemType.leftimagemsg
                            } else {
                                msg.itemType = P2PItemType.rightimagemsg
                            }
                        }
                        if (isStart) msgList.add(0, msg) else msgList.add(msg)
                        NIMClient.getService(MsgService::class.java).sendMessageReceipt(m.sessionId, m)
                    } else {
                        NIMClient.getService(MsgService::class.java).downloadAttachment(m, false)
                            .setCallback(object : RequestCallback<Any?> {
                                override fun onSuccess(param: Any?) {
                                    val msg = Msg(m.uuid, m, m.direct)
                                    msg.time = m.getTime()
                                    val imageAttachment = m.getAttachment() as ImageAttachment?
                                    msg.setLocalImage(imageAttachment!!.url)
                                    if (m.getRemoteExtension()?.get("isDiyEmoji") == "1") {
                                        if (m.direct == MsgDirectionEnum.In) {
                                            msg.itemType = P2PItemType.leftDiyEmojiMsg
                                        } else {
                                            msg.itemType = P2PItemType.rightDiyEmojiMsg
                                        }
                                    } else {
                                        if (m.direct == MsgDirectionEnum.In) {
                                            msg.itemType = P2PItemType.leftimagemsg
                                        } else {
                                            msg.itemType = P2PItemType.rightimagemsg
                                        }
                                    }

                                    // Because this runs after the download finishes, the item's
                                    // position follows download completion order, not its place in
                                    // the batch.
                                    if (isStart) msgList.add(0, msg) else msgList.add(msg)
                                    NIMClient.getService(MsgService::class.java)
                                        .sendMessageReceipt(m.sessionId, m)
                                    adapter.notifyDataSetChanged()
                                    if (!isStart) {
                                        view?.findViewById<P2PRecyclerView>(R.id.msgRecyclerView)?.recyclerView?.scrollToPosition(
                                            adapter.itemCount - 1
                                        )
                                    }
                                }

                                override fun onFailed(code: Int) {}
                                override fun onException(exception: Throwable) {}
                            })
                    }
                    // Runs whether or not the image was already transferred, so the tip does not
                    // wait for the download.
                    if (m.direct == MsgDirectionEnum.Out && isFail && isBlack) {
                        addBlackTip()
                    }
                }

                MsgTypeEnum.avchat -> {
                    val avchatAttachment = m.getAttachment() as AVChatAttachment?
                    if (AVChatRecordState.Success == avchatAttachment!!.state) {
                        msg.setShowContent(
                            getString(
                                R.string.IM_CallDuration,
                                DateUtils.longToTime(avchatAttachment.getDuration())
                            )
                        )
                        if (m.direct == MsgDirectionEnum.In) {
                            msg.itemType = P2PItemType.leftavchat
                        } else {
                            msg.itemType = P2PItemType.rightavchat
                        }
                        if (isStart) {
                            msgList.add(0, msg)
                        } else {
                            msgList.add(msg)
                        }
                    }
                }

                MsgTypeEnum.tip -> {
                    if (m.content != null) {
                        // Tips are always built as incoming, whatever the SDK direction, so they
                        // use one layout.
                        val tipMsg = Msg(m.uuid, m, MsgDirectionEnum.In)
                        tipMsg.itemType = P2PItemType.systemtip
                        tipMsg.time = m.time
                        tipMsg.setShowContent(m.content)
                        if (isStart) msgList.add(0, tipMsg) else msgList.add(tipMsg)
                    }
                }

                else -> {}
            }

            // A single message that produced exactly one item gets an insert notification instead
            // of a full refresh.
            if (messages.size == 1 && msgList.size - size == 1) {
                adapter.notifyItemInserted(msgList.size - 1)
                when (msg.itemType) {
                    P2PItemType.rightDiyEmojiMsg, P2PItemType.leftDiyEmojiMsg, P2PItemType.rightimagemsg, P2PItemType.leftimagemsg -> {
                        // image items skip the delayed refresh
                    }

                    else -> {
                        // Removing the pending runnable before posting makes the full refresh
                        // happen once, 3 s after the last single-message insert. Image items skip
                        // it.
                        HandlerPool.removeAt(notifyRunnable)
                        HandlerPool.postDelayed(3000L, notifyRunnable)
                    }
                }

            } else if (!isStart) {
                adapter.notifyDataSetChanged()
            }

            // Appends keep the view pinned to the newest item.
            if (!isStart) {
                if (adapter.itemCount > 0) view?.findViewById<P2PRecyclerView>(R.id.msgRecyclerView)
                    ?.recyclerView?.scrollToPosition(adapter.itemCount - 1)
            }
        }

        // Prepends are announced once for the whole batch. For example, 10 items before and 15
        // after gives notifyItemRangeInserted(0, 5). Images still downloading are not counted,
        // because they arrive later through the callback.
        if (isStart) {
            adapter.notifyItemRangeInserted(0, msgList.size - size)
            // The 500 ms delay lets the inserted range settle before reloading. Fewer than 50
            // messages in the session stops the refresh indicator.
            HandlerPool.postDelayed(500L) {
                YxManager.sessionId = sessionId
                getallMsg()
                if (imViewModel.sessionMessageCount(sessionId) < 50) {
                    refreshLayout.stopRefresh()
                }
            }
        }
    }

}
