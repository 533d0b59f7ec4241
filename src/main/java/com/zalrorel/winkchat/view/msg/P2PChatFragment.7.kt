package com.zalrorel.winkchat.view.msg

import android.widget.TextView
import android.widget.Toast
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.FamilyInviteAttachment
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.YxManager
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView
import com.zalrorel.winkchat.view.msg.item.P2PItemType
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.netease.nimlib.sdk.msg.model.IMMessage
import java.io.File

class P2PChatFragment: NewBaseFragment(), OnLongClickListener, OnUpAndDownListener {
    lateinit var adapter : P2PMessageAdaper
    var sessionId: String = ""

    private var sessionName: String = ""

    val msgList: MutableList<Msg> = ArrayList()
    var messageList: MutableList<IMMessage> = ArrayList()
    //延时刷新列表
    val notifyRunnable: Runnable = Runnable { adapter.notifyDataSetChanged() }


    private fun updateInviteStatus(msg: Msg){
        val att = msg.customData as FamilyInviteAttachment
        //专门处理邀请邀请中的消息  来获取最新的状态
        att.data?.let {
            // Only invites still at status 0 are checked with the server; any other status is
            // treated as final and never re-queried.
            if(it.status != 0) return
            main {
                val response = getIPost().getInviteStatus(it.invite_id).checkAndGet()
                if(response !=null){
                    // If the server reports the same status, nothing in the list or the local
                    // store is touched.
                    if(response.status == it.status) return@main
                    val index = msgList.size
                    for(i in 0 until index){
                        if(msgList[i].uuid == msg.uuid){
                            it.status = response.status
                            att.data = it
                            msg.customData = att
                            msgList[i] = msg
                            adapter.notifyDataSetChanged()
                            //更新消息本地数据
                            val imMessage = msg.imMsg
                            // The attachment is written back onto the IMMessage before
                            // updateIMMessageStatus so the locally stored copy keeps the new
                            // invite status, not just the row in msgList.
                            imMessage.attachment = msg.customData as MsgAttachment
                            NIMClient.getService(MsgService::class.java).updateIMMessageStatus(msg.imMsg)
                            break
                        }
                    }
                }
            }
        }
    }

    internal fun doSendText(text: String){
        //创建文本消息
        val emailMsg = MessageBuilder.createTextMessage(sessionId, SessionTypeEnum.P2P,text)
        //判断消息发送对象是否是关注
        val remoteExt: MutableMap<String?, Any?> = HashMap()
        // isFriend is "1" whenever tvFriend shows anything other than the IM_Attention label, and
        // "0" when it shows that label.
        remoteExt["isFriend"] = if(requireView().findViewById<TextView>(R.id.tvFriend).text != toText(
                R.string.IM_Attention)) "1" else "0"
        emailMsg.remoteExtension = remoteExt
        messageList.add(emailMsg)

        // The uuid is what the send callbacks use to find this row again and update its status.
        val msg = Msg(uuid = emailMsg.uuid, imMsg = emailMsg, msgDirectionEnum = MsgDirectionEnum.Out)
        msg.time = emailMsg.time
        msg.showContent = text
        msg.itemType = P2PItemType.righttextmsg
        msg.msgStatus = emailMsg.status
        msgList.add(msg)

        //发送消息到服务器
        startSendMessage(emailMsg,false)

        adapter.notifyItemInserted(msgList.size-1)

        // Removing before posting collapses a burst of sends into one full refresh, 3000 ms after
        // the last send. Three sends at 0 s, 1 s and 2 s give one refresh at 5 s.
        HandlerPool.removeAt(notifyRunnable)
        HandlerPool.postDelayed(3000, notifyRunnable)
        // The list scrolls to the newest row only when the adapter has at least one item.
        if(adapter.itemCount > 0)requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).recyclerView.scrollToPosition(adapter.itemCount - 1)
    }

    private fun doSendImage(filePath: String,emojiId: String? = null){
        main {
            val imageMessage = MessageBuilder.createImageMessage(sessionId, SessionTypeEnum.P2P, File(filePath))
            //表情图片带上表情id
            if (emojiId != null) {
                val remoteExt: MutableMap<String?, Any?> = HashMap()
                remoteExt["emojiId"] = emojiId
                imageMessage.remoteExtension = remoteExt
            }
            messageList.add(imageMessage)

            val msg = Msg(uuid = imageMessage.uuid, imMsg = imageMessage, msgDirectionEnum = MsgDirectionEnum.Out)
            msg.time = imageMessage.time
            msg.itemType = if (emojiId == null) P2PItemType.rightimagemsg else P2PItemType.rightDiyEmojiMsg
            msg.msgStatus = imageMessage.status
            msgList.add(msg)

            startSendMessage(imageMessage, false)

            adapter.notifyItemInserted(msgList.size - 1)
        }
    }

    internal fun startSendMessage(msg: IMMessage, isReSend: Boolean){

        // The push payload is rebuilt on every call, including resends.
        msg.pushPayload = YxManager.getPushPayload(sessionId,sessionName,SessionTypeEnum.P2P,msg)

        //发送消息到服务器
        NIMClient.getService(MsgService::class.java).sendMessage(msg, isReSend).setCallback(object: RequestCallback<Void> {
            override fun onSuccess(param: Void?) {
                // Callbacks can arrive after the fragment is gone, so the list and adapter are
                // left alone then.
                if(!isAlive)return
                for(i in 0 until msgList.size){
                    if(msgList[i].uuid == msg.uuid){
                        val thisMsg = msgList[i]
                        thisMsg.msgStatus = MsgStatusEnum.success
                        //图片和表情消息不在此刷新列表
                        when(thisMsg.itemType){
                            P2PItemType.leftDiyEmojiMsg, P2PItemType.rightDiyEmojiMsg,
                            P2PItemType.leftimagemsg,P2PItemType.rightimagemsg-> return
                            else ->{
                            }
                        }
                        break
                    }
                }

                adapter.notifyDataSetChanged()

                val pos = msgList.size - 1
                view?.findViewById<P2PRecyclerView>(R.id.msgRecyclerView)?.recyclerView?.smoothScrollToPosition(pos)
            }

            override fun onFailed(code: Int) {
                if(!isAlive)return
                // When the config has a tip for this code, a local tip message is saved and the
                // row is only marked failed. The local extension is not changed and
                // updateIMMessage is not called.
                if(handlerErrorCode(code)){
                    // The search runs from the end, where a just-sent message sits.
                    for(i in msgList.size -1 downTo 0){
                        if(msgList[i].uuid === msg.uuid){
                            msgList[i].msgStatus = MsgStatusEnum.fail
                            break
                        }
                    }
                    adapter.notifyDataSetChanged()
                    return
                }
                // An existing local extension is reused so keys saved earlier stay on the message.
                val localExt: MutableMap<String, Any?> = msg.localExtension as MutableMap<String, Any?>? ?: mutableMapOf()
                //保存本地消息
                val isHasShowBlackWomanTip = localExt.containsKey("isBlack")
                var isBlack = false
                if(isHasShowBlackWomanTip){
                    isBlack = localExt["isBlack"] as Boolean
                }
                // Every failure that reaches this point is flagged isFail. It is stored on the
                // message only in the 403 and 7101 branches.
                localExt["isFail"] = true
                if(code == 403){
                    msg.localExtension = localExt

                }else if(code == 7101){
                    localExt["isBlack"] = true
                    msg.localExtension = localExt
                    //加提示消息
                    if(!isReSend){
                        addBlackTip()
                    }

                }else if(code == 404){
                    Toast.makeText(context, R.string.IM_NoVipMessageLimit, Toast.LENGTH_LONG).show()
                }
               NIMClient.getService(MsgService::class.java).updateIMMessage(msg)
                for(i in 0 until msgList.size){
                    if(msgList[i].uuid === msg.uuid){
                        msgList[i].msgStatus = MsgStatusEnum.fail
                        break
                    }
                }
                adapter.notifyDataSetChanged()
            }

            override fun onException(exception: Throwable?) {
                Toast.makeText(context, R.string.Chat_MessageException, Toast.LENGTH_LONG).show()
                for(i in 0 until msgList.size){
                    if(msgList[i].uuid === msg.uuid){
                        msgList[i].msgStatus = MsgStatusEnum.fail
                        adapter.notifyDataSetChanged()
                        break
                    }
                }
            }
        })
    }

    /**
     * Returns true only when chat_tips holds an entry whose code equals errorCode. A missing list
     * or no match returns false, so the caller falls back to its own per-code handling.
     */
    private fun handlerErrorCode(errorCode: Int): Boolean {
        val config = Config.getConfigValue()
        val chat_tips = config?.chat_tips
        if(chat_tips != null){
            for (t in chat_tips) e(t.rich_text + ";" + t.target,this)

            var retIndex = -1
            for(i in chat_tips.indices){
                if(chat_tips[i].code == errorCode){
                    retIndex = i
                    break
                }
            }
            if(retIndex == -1){
                return false
            }
            val chatTip = chat_tips[retIndex]
            val tipMessage = MessageBuilder.createTipMessage(sessionId,SessionTypeEnum.P2P)
            tipMessage.fromAccount = UserManager.getInstance().getUserId()
            val config = CustomMessageConfig()
            // The tip is excluded from the unread count and stored as already successful so it is
            // not shown as pending.
            config.enableUnreadCount = false
            tipMessage.config = config
            tipMessage.status = MsgStatusEnum.success
            tipMessage.content = chatTip.rich_text
            val map = HashMap<String,Any>()
            map["target"] = chatTip.target ?: ""
            tipMessage.localExtension = map
            NIMClient.getService(MsgService::class.java).saveMessageToLocalEx(tipMessage, true, System.currentTimeMillis())

            return true
        }else{
            return false
        }
    }


    internal fun removeMsgListOfIndex(index: Int, isFail: Boolean): Msg {
        // When the row at index is a received gift followed by its giftinform row, the giftinform
        // row at index + 1 is removed instead. For [gift, inform] with index 0, index 1 is
        // removed. The size check keeps index + 1 in range.
        if (msgList.size > index + 1 && (msgList[index].itemType == P2PItemType.leftgiftdonte || msgList[index].itemType.value == P2PItemType.leftgiftdonte.value)
            && (msgList[index + 1].itemType.value == P2PItemType.giftinform.value)
        )
            return msgList.removeAt(index + 1)
        return msgList.removeAt(index)
    }

    internal fun revokeMsgListOfIndex(index: Int, isOut: Boolean) {
        // An index past the end is ignored.
        if(msgList.size > index){
            if(isOut){
                val msg = msgList[index]
                msg.itemType = P2PItemType.systemtip
                val s = String.format(
                    resources.getString(R.string.Chat_Revoke),
                    resources.getString(R.string.Chat_You)
                )
                msg.showContent = s
                // The tip is saved with the revoked message's own time, so it is placed where that
                // message was.
                saveRokeMsg(true, msg.time)
            }else{
                val msg = msgList[index]
                msg.itemType = P2PItemType.systemtip
                val s = String.format(
                    resources.getString(R.string.Chat_Revoke),
                    resources.getString(R.string.Chat_Other)
                )
                msg.showContent = s
                saveRokeMsg(false, msg.time)
            }
        }
    }

    private fun saveRokeMsg(isOut: Boolean,time: Long) { //保存一条消息到本地
        val tipMessage = MessageBuilder.createTipMessage(sessionId, SessionTypeEnum.P2P);
        if(isOut) tipMessage.fromAccount = UserManager.getInstance().getUserId() else tipMessage.fromAccount = sessionId
        if(isOut){
            tipMessage.content = String.format(
                resources.getString(R.string.Chat_Revoke),
                resources.getString(R.string.Chat_You)
            )
        }else{
            tipMessage.content = String.format(
                resources.getString(R.string.Chat_Revoke),
                resources.getString(R.string.Chat_Other)
            )
        }
        val config = CustomMessageConfig()
        config.enableUnreadCount = false
        tipMessage.config = config

        tipMessage.status = MsgStatusEnum.success
        NIMClient.getService(MsgService::class.java).saveMessageToLocalEx(tipMessage, false, time)
    }

}
