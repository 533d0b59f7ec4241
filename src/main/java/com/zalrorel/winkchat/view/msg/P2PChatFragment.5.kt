package com.zalrorel.winkchat.view.msg

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.http.get
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.yes
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import kotlinx.android.synthetic.main.fragment_p2p_chat.*

class P2PChatFragment : NewBaseFragment(), OnLongClickListener, OnUpAndDownListener {
    internal lateinit var adapter: P2PMessageAdaper
    private var isReTurn = false
    private var msgEndTime = 0L
    private var userInfo: NimUserInfo? = null
    internal var sessionId = ""
    private var sessionName = ""
    internal val msgList: MutableList<Msg> = ArrayList()
    internal var messageList: MutableList<IMMessage> = ArrayList()
    private val sessionType = SessionTypeEnum.P2P

    override fun monResume() {
        super.monResume()
        showOrHideView()
        //设置聊天过程中所有接收到的消息均为已读
        NIMClient.getService(MsgService::class.java).setChattingAccount(sessionId, sessionType)

        if (isReTurn) {
            // The empty message only marks a time. Adding 1 moves the anchor past msgEndTime, and
            // QUERY_NEW then fetches up to queryNum messages after it.
            val anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, msgEndTime + 1)
            NIMClient.getService(MsgService::class.java)
                .queryMessageListEx(anchor, QueryDirectionEnum.QUERY_NEW, queryNum, true)
                .setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
                    override fun onResult(code: Int, messages: List<IMMessage>?, exception: Throwable?) {
                        // The result can arrive after the fragment is gone, when its views no
                        // longer exist.
                        if (!isAlive()) return
                        // Fewer than queryNum results means no more pages are left, so
                        // pull-to-refresh is turned off.
                        if (messages.nullSize() != queryNum) msgRecyclerView.refreshLayout.isEnabled = false

                        if (messages != null && messages.isNotEmpty()) {
                            updateMessageList(messages, false)
                        }
                    }
                })
            // Cleared as soon as the query is sent, not in the callback, so resuming again before
            // the result arrives does not start a second query.
            isReTurn = false
        }

        iPost.rxGetFollowPeerState(listOf(sessionId).toJson())
            .get(this) { if (it.checkCode()) it.data?.apply { if(!isNullOrEmpty()) {
                    try {
                        // Only one id was sent, so only the first state is used. The catch also
                        // covers an adapter that is not yet initialized.
                        adapter.followState = get(0).state
                        adapter.notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } } }
    }

    override fun monPause() {
        //离开聊天界面，清除当前聊天对象
        NIMClient.getService(MsgService::class.java).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None)
        super.monPause()
        // Set so the next resume fetches the messages that arrived while no chatting account was
        // set.
        isReTurn = true
    }

    override fun monDestroy() {
        // Clear this session's unread count before the global badge count is refreshed.
        NIMClient.getService(MsgService::class.java).clearUnreadCount(sessionId, SessionTypeEnum.P2P)
        YxUtil.getInstance().refreshMsgNum()
        super.monDestroy()
    }

    //**************************刷新会话****************************************************************************************************************************************************************************************************************************************************

    internal var IS_CS = false
    // System and customer-service sessions, and chats with one's own account, hide the right-hand
    // content.
    internal fun getIsService() = judgeSessionName() || IS_CS || sessionId == UserManager.getInstance().userId

    internal fun showOrHideView() {
        // INVISIBLE keeps the layout space. Nothing here makes the view visible again.
        if (getIsService()) right_content.visibility = View.INVISIBLE
    }

    internal fun judgeSessionName(): Boolean {
        return sessionName != null && "" != sessionName &&
                ("WinkChat系统账号" == sessionName ||
                        getString(R.string.IM_GiftMessage) == sessionName ||
                        getString(R.string.IM_SystemMessage) == sessionName ||
                        "WinkChat" == sessionName)
    }

    //**************************更多功能****************************************************************************************************************************************************************************************************************************************************
    private var IS_VIP = false

    private fun refreshViewUserInfo() {
        if (userInfo == null || !isAlive()) return
        adapter.otherUserIdAndPhotoUrl = Pair(sessionId, userInfo?.avatar)
        adapter.notifyDataSetChanged()
        (findViewById(R.id.title) as TextView).setTextColor(IS_VIP.yes("#F4BD2A".toColor()).no("#000000".toColor()))
        (findViewById(R.id.title) as TextView).text = sessionName
    }

    // Matches by uuid with a linear scan over messageList.
    private fun isGetMsgIn(m:IMMessage): Boolean {

        for (msg in messageList) {
            if(msg.uuid == m.uuid) {
                return true
            }
        }
        return false
    }

    // Returns true if any Msg already has this uuid.
    private fun checkMessageList(msgid: String): Boolean {
        var result = false;
        if (msgList.size > 0) {
            for (i in msgList.indices) { //校验消息唯一性
                if (msgList[i].uuid == msgid) {
                    return true
                }
            }
        }
        return result
    }
}
