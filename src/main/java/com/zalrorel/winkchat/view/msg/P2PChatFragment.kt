package com.zalrorel.winkchat.view.msg

import android.app.Dialog
import android.util.Log
import android.widget.PopupWindow
import com.zalrorel.winkchat.event.SoftKeyBoardListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.listener.RepostCallbackListener
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.beans.UserStatus
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.get
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.view.alert.HomeRedPackageDialog
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Fragment that shows a one-to-one chat.
class P2PChatFragment : NewBaseFragment(), OnLongClickListener,
    OnUpAndDownListener {

    private var getChatUserInfoing = false
    var IS_CS = false
    private var IS_ONLINES = false
    private var IS_VIP = false
    private var IS_OFFICIAL = false
    private var VIP_LVL = 0


    private var sessionId: String = ""
    private var sessionName = ""
    private var roomId = 0
    private var fromAudioPage = false


    private var userInfo: NimUserInfo? = null
    private var isShowGiftTip = false
    private var keyBoardListener: SoftKeyBoardListener? = null


    val msgList: MutableList<Msg> = mutableListOf()
    private lateinit var adapter: P2PMessageAdaper
    private var popupWindow: PopupWindow? = null


    private var messageList: MutableList<IMMessage?> = mutableListOf()
    private var curSelectIndex = -1
    val queryNum = 20

    private var repostListener: RepostCallbackListener? = null
    /**
     * Both a reply and an error clear the repost listener, so it is used for one report only.
     */
    private val reportReplyListener = object : com.zalrorel.winkchat.listener.RepostCallbackListener.ReportReplyListener() {
        override fun onReportReply() {
            setRepostListener(null)
        }

        override fun onReportError() {
            setRepostListener(null)
        }
    }


    var msgStartTime = 0L
    var msgEndTime = 0L

    var homeRedPackageDialog: HomeRedPackageDialog? = null
    val sessionType = SessionTypeEnum.P2P

    internal var alertDialog: Dialog? = null
    private var dialog: Dialog? = null
    var isReTurn = false
    var isFriend = false
    private var vHeight = 0

    /**
     * 216 dp and 26 dp converted to whole pixels once, truncating any fraction.
     */
    val dp216 = 216.dp().toInt()
    val dp26 = 26.dp().toInt()

    /**
     * Posted work may run after the fragment is gone, so the adapter is touched only while
     * isAlive() holds.
     */
    private val notifyRunnable = Runnable {
        if (isAlive()) {
            adapter.notifyDataSetChanged()
        }
    }

    // Updates the send status of outgoing image messages
    private var statusObserver: Observer<IMMessage> = Observer { message ->
        if (message.direct == MsgDirectionEnum.In) {
            return@Observer
        }
        // The list is matched by uuid, and only image messages take the new status; the first
        // match ends the scan.
        for (i in msgList.indices) {
            if (msgList[i].uuid == message.uuid) {
                if (message.msgType.value == MsgTypeEnum.image.value) {
                    msgList[i].msgStatus = message.status
                    adapter.notifyDataSetChanged()
                    return@Observer
                }
            }
        }
    }

    internal var revokeMessageObserver: Observer<RevokeMsgNotification> = Observer { notification ->
        if (notification == null) {
            return@Observer
        }
        // Only revocations by this chat's peer are handled; notifications for any other account
        // are dropped.
        if (notification.revokeAccount != sessionId) {
            return@Observer
        }
        val message = notification.message
        if (message != null) {
            for (i in msgList.indices) {
                if (msgList[i].uuid == message.uuid) {
                    // The flag passed is true when the revoked item was sent by us.
                    revokeMsgListOfIndex(i, msgList[i].type == MsgDirectionEnum.Out)
                    break
                }
            }
        }
        // The adapter is refreshed even when no item matched the revoked uuid.
        adapter.notifyDataSetChanged()
    }


    private fun parseIntent() {
        val args = arguments
        if (args != null) {
            args.getString("sessionId")?.let {
                sessionId = it
            } ?: activity?.onBackPressed()
            roomId = args.getInt("roomId", 0)
            sessionName = args.getString("sessionName") ?: ""
            IS_CS = args.getBoolean("IS_CS", false)

            if (args.containsKey("is_online")) {
                // The argument is a string, so only the exact text "true" marks the user online.
                IS_ONLINES = "true" == args.getString("is_online")
            } else {
                // Ask the server whether the user is online
                var uList: MutableList<String> = mutableListOf<String>()
                uList.add(sessionId)
                iPost.userState(uList.toJson()).enqueue(object : Callback<BaseBean> {
                    override fun onResponse(
                        call: Call<BaseBean>,
                        response: Response<BaseBean>
                    ) {
                        val result = response.body()
                        // Null entries are dropped; an empty or missing body returns early and
                        // leaves IS_ONLINES unchanged, as does a failed call.
                        val data = (result?.result as List<UserStatus?>?)?.filterNotNull()
                        if (result == null || data.isNullOrEmpty()) {
                            return
                        }
                        for (i in data.indices) {
                            if (data[i].user_id == sessionId) {
                                IS_ONLINES = data[i].isOnline
                                refreshViewUserInfo()
                                break
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseBean>, t: Throwable) {
                    }
                })
            }
        }

        // The locally cached profile may be null; the fetchUserInfo call below refreshes it from
        // the server either way.
        userInfo = NIMClient.getService(UserService::class.java).getUserInfo(sessionId)
        userInfo?.let {
            sessionName = userInfo?.name ?: ""
            userInfo?.extensionMap?.let { map ->
                if (map.containsKey("cs")) {
                    // Each extension value is cast to Boolean; the flags are only ever switched on
                    // here, never cleared.
                    if (map["cs"] as Boolean) {
                        IS_CS = true
                    }
                }
                if (map.containsKey("vip")) {
                    if (map["vip"] as Boolean) {
                        IS_VIP = true
                    }
                }
                if (map.containsKey("viplvl")) {
                    // The level is read through toString, so a number or numeric text works;
                    // anything else gives 0.
                    VIP_LVL = map["viplvl"]?.toString()?.toIntOrNull() ?: 0
                }
                if (map.containsKey("is_official")) {
                    if (map["is_official"] as Boolean) {
                        IS_OFFICIAL = true
                    }
                }
            }
            refreshViewUserInfo()
        }
        // A profile with no avatar is filled in from the app's own backend instead.
        if (isEmpty(userInfo?.avatar)) {
            iPost.rxGetUserInfo(
                sessionId,
                null
            ).get(this as INetObserver) {
                setUserEntityInfo(it)
            }
        }


        val accounts: MutableList<String> = mutableListOf()
        accounts.add(sessionId)
        NIMClient.getService(UserService::class.java).fetchUserInfo(accounts)
            .setCallback(object : RequestCallback<List<NimUserInfo?>?> {
                override fun onSuccess(param: List<NimUserInfo?>?) {
                    // The callback can arrive after the fragment is gone, so results are dropped
                    // then.
                    if (!isAlive())
                        return
                    if (param != null) {
                        if (param.size > 0) {
                            // Only one account was requested, so the first entry is the peer.
                            userInfo = param[0]
                            sessionName = userInfo?.name ?: ""
                            userInfo?.extensionMap?.let { map ->
                                if (map.containsKey("cs")) {
                                    if (map["cs"] as Boolean) {
                                        IS_CS = true
                                    }
                                }
                                if (map.containsKey("vip")) {
                                    if (map["vip"] as Boolean) {
                                        IS_VIP = true
                                    }
                                }
                                if (map.containsKey("viplvl")) {
                                    VIP_LVL = map["viplvl"]?.toString()?.toIntOrNull() ?: 0
                                }
                                if (map.containsKey("is_official")) {
                                    if (map["is_official"] as Boolean) {
                                        IS_OFFICIAL = true
                                    }
                                }
                            }
                            refreshViewUserInfo()
                            // showOrHideView runs only after the server profile arrives, not for
                            // the cached one.
                            showOrHideView()
                        }
                    }
                }

                override fun onFailed(code: Int) {
                    Log.d("SessionActivity", "onFailed: ${code}")
                }

                override fun onException(exception: Throwable) {

                }
            })

    }

}
