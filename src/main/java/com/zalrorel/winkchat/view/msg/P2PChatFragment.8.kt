package com.zalrorel.winkchat.view.msg

import android.app.Dialog
import android.graphics.Rect

import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.listener.RepostCallbackListener
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.ShowPhoto
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.DonatedCallback
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.beans.RCallback
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.model.extension.GiftPresenterAttachment
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.model.http.retrofit.ResponseType
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.SelectPhotoUtil
import com.zalrorel.winkchat.utils.YxManager
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.alertDialog as sharedAlertDialog
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.selectPhotoByPermissionsCameraAndSd
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView
import com.zalrorel.winkchat.view.msg.item.P2PItemType
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class P2PChatFragment : NewBaseFragment(), OnLongClickListener, OnUpAndDownListener {

    internal lateinit var adapter: P2PMessageAdaper
    private var alertDialog: Dialog? = null
    internal var sessionId: String = ""
    private var sessionName = ""

    /**
     * This also holds local tip items with an empty uuid, so its positions do not line up with
     * messageList.
     */
    private val msgList = mutableListOf<Msg>()//adapter数据内容
    internal var messageList = mutableListOf<IMMessage>()//当前聊天真正信息
    private var userInfo: NimUserInfo? = null
    internal var isShowGiftTip = false

    //延迟刷新列表
    private val notifyRunnable = Runnable { adapter.notifyDataSetChanged() }


    fun startDonateGift(gift: Gift, number: Int) {
        if (gift is StaticConfig.Fudai) {
            main {
                // The server call always asks for one lucky bag. The chat message below carries
                // the caller's number.
                val fudaiResult = iPost.donateFudai(sessionId, gift.id, 1, "", "chat", 0)
                    .checkAndGet()

                UserManager.getInstance().userInfo.coin = fudaiResult.coin.toString()
                sendGiftDonateMessage(fudaiResult.gift_id, number)
                DialogGiftCenterShow.showSVGA(
                    activity,
                    (gift.id shl 16) + fudaiResult.gift_id
                )

            }

        } else {
            iPost.giftDonate(sessionId, gift.id, number, false, 1, "", "chat", 0, gift.isPackage)
                .enqueue(object : Callback<DonatedCallback> {
                    override fun onFailure(call: Call<DonatedCallback>, t: Throwable) {

                    }

                    override fun onResponse(
                        call: Call<DonatedCallback>,
                        response: Response<DonatedCallback>
                    ) {
                        // The callback can arrive after the fragment is gone, so stop before
                        // touching views or resources.
                        if (!isAlive()) {
                            return
                        }


                        val result = response.body()

                        // This is checked before the result, so a low bag shows a toast and sends
                        // no message and does not update the coins.
                        if (result?.description == "SLOT_LOW") {
                            showCustomToast(getString(com.zalrorel.winkchat.R.string.Mall_GiftsInBagIsLow))
                            return
                        }


                        // A null body or null result, like onFailure, ends silently with no coin
                        // update and no message.
                        if (result?.result != null) {
                            UserManager.getInstance().userInfo.coin = "${result.result.coin}"
                            sendGiftDonateMessage(gift.id, number)
                            DialogGiftCenterShow.showSVGA(
                                activity,
                                gift.id
                            )
                        }


                    }

                })
        }
    }


    /**
     * 发送赠送自定义消息
     */
    fun sendGiftDonateMessage(giftId: Int, giftNum: Int) {
        val gift = Gift.getGiftOfConfig(giftId)
        //创建自定义消息
        val attachment = GiftPresenterAttachment()
        attachment.fromUserID = UserManager.getInstance().userId
        attachment.fromUserName = UserManager.getInstance().userInfo.name
        attachment.giftID = giftId
        // This throws if giftId is not in the gift config.
        attachment.giftName = gift!!.name
        // The count sent in giftNumStr is always 1. The real quantity goes in amount.
        attachment.giftNumStr = 1
        attachment.giftPhoto = gift.video.cover.small_url
        attachment.giftPrice = gift.coin
        attachment.toUserID = sessionId
        attachment.toUserName = sessionName
        attachment.amount = giftNum//特殊数量
        val message = MessageBuilder.createCustomMessage(
            sessionId,
            SessionTypeEnum.P2P,
            getString(com.zalrorel.winkchat.R.string.Chat_ReceiveOneGift),
            attachment
        )
        //设置推送内容
        message.pushPayload = YxManager.getPushPayload(
            sessionId,
            sessionName,
            SessionTypeEnum.P2P,
            message
        )
        //发送消息
        NIMClient.getService(
            MsgService::class.java
        )
            .sendMessage(
                message,
                false
            )//把消息发送给此聊天ID对应的用户
        //把自定义消息转换成Msg类型
        val msg = Msg(
            message.uuid,
            message,
            message.direct
        )
        //设置标题
        msg.title = getString(
            com.zalrorel.winkchat.R.string.Live_GiveSomeGifts,
            1,
            attachment.giftName
        )
        msg.showContent = attachment.giftPrice + getString(com.zalrorel.winkchat.R.string.Common_Coin)
        msg.itemType = P2PItemType.rightgiftdonte
        msg.customData = attachment
        msg.thumb = attachment.giftPhoto
        msgList.add(msg)
        adapter.notifyItemInserted(msgList.size - 1)
        HandlerPool.removeAt(notifyRunnable)
        // Cancelling the pending refresh first means a burst of gifts causes one full refresh, 3
        // seconds after the last insert.
        HandlerPool.postDelayed(3000L, notifyRunnable)
        // Guards against scrolling to position -1 on an empty list.
        if (adapter.itemCount > 0) {
            // requireView throws if the fragment has no view at this point.
            requireView().findViewById<P2PRecyclerView>(com.zalrorel.winkchat.R.id.msgRecyclerView).recyclerView
                .scrollToPosition(adapter.itemCount - 1)
        }
    }


    internal fun selectSystemPhoto() {
        val activity = activity as? BaseActivity
        activity ?: return
        selectPhotoByPermissionsCameraAndSd(
            activity,
            1,
            false
        ) { result ->
            val path = result[0]
            // An empty path means nothing usable was picked. result[0] assumes the list has at
            // least one entry.
            if ("" == path) {
                return@selectPhotoByPermissionsCameraAndSd
            }
            doSendImage(path)
        }
    }

    internal var repostListener: RepostCallbackListener? = null

    /**
     * 查看图片
     * 用于查看已显示的图片大图
     */
    private fun openBrowseImg(uuid: String) {
        val urls = mutableListOf<ShowPhoto>()
        urls.clear()

        // Stays -1 when uuid matches no image message, and is passed on unchanged.
        var index = -1
        for (msg in msgList) {
            if (msg.msgType == MsgTypeEnum.image) {
                val bounds = Rect()
                val photo = ShowPhoto(msg.thumb)
                photo.bounds = bounds
                urls.add(photo)
                if (msg.uuid == uuid) {
                    index = urls.size - 1
                }
            }
        }


        SelectPhotoUtil.showPhoto(index, urls.map { it.url })
    }

    //关闭并清除全局弹窗
    private fun clearAlertDialog() {
        // This clears the global dialog imported as sharedAlertDialog, not this fragment's own
        // alertDialog field.
        if (sharedAlertDialog != null) {
            sharedAlertDialog?.let { DialogUtilKt.tryDismiss(it) }
            sharedAlertDialog = null
        }
    }

    /**
     * 添加黑名单聊天室子弹信息
     */
    private fun addBlackTip() {
        // A local placeholder with no IM message behind it. The caller must notify the adapter.
        val msg = Msg("", null, MsgDirectionEnum.In)
        msg.itemType = P2PItemType.systemtip
        msg.showContent = resources.getString(com.zalrorel.winkchat.R.string.IM_OtherBlockedYou)
        msgList.add(msg)
    }

    /**
     * 增加礼物提示消息信息
     */
    private fun addGiftTipMsg(index: Int = 0) {
        if (!isShowGiftTip) {

            // The flag is set before adding, so the tip is inserted at most once while the flag
            // stays true.
            isShowGiftTip = true

            val msg = Msg("", null, MsgDirectionEnum.In)
            msg.itemType = P2PItemType.giftgettip
            // An index of 0 or less appends to the end rather than inserting at the front.
            if (index > 0) {
                msgList.add(index, msg)
            } else {
                msgList.add(msg)
            }
        }
    }


    internal fun showBlackAskAlart() {
        startBlackAccount()
    }


    internal fun startBlackAccount() {
        FollowUtil.blackAccountBlock(sessionId, true, this@P2PChatFragment)

    }


    /**
     * 查看翻译
     */
    internal fun startTranslate(index: Int) {

        for (msg in messageList) {
            val mm = msgList[index]
            if (msg.uuid == mm.uuid) {
                if ("" != msg.content) {
                    val Language = LanguageManager.getCode()
                    // Only the first two letters of the code are used. For example, "zh-CN"
                    // becomes "zh" and "ar-SA" becomes "ar", which is then sent as "ara".
                    var TranslateLanguage = Language.take(2)
                    if (TranslateLanguage == "ar") {
                        TranslateLanguage = "ara"
                    }
                    PostRequest.translate(
                        msg.content,
                        TranslateLanguage,
                        object : PostRequest.onCallbackListener {

                            override fun onResponse(
                                type: ResponseType.type?,
                                tag: String?,
                                result: RCallback?
                            ) {
                                if (!isAlive()) {
                                    return
                                }

                                // The cast is unchecked and throws if the result is not a
                                // BaseBean.
                                val s = (result as BaseBean<String>).result
                                // The translation is kept as a local extension under "translate".
                                // clearTranslate removes the same key.
                                YxUtil.getInstance()
                                    .addMsgLocalExtension(msg, "translate", s)
                                mm.translate = s
                                adapter.notifyItemChanged(index)
                                val rl = view?.findViewById<P2PRecyclerView>(
                                    com.zalrorel.winkchat.R.id.msgRecyclerView
                                )
                                    ?.recyclerView

                                rl?.smoothScrollToPosition(index)
                            }
                        })
                    // Only the first matching message with content is translated per call.
                    break
                }
            }
        }
    }

    /**
     * 清除翻译
     */
    internal fun clearTranslate(index: Int) {
        for (msg in messageList) {
            // This uses the same match rule as startTranslate: same uuid and non-empty content.
            if (msg.uuid == msgList[index].uuid && "" != msg.content) {
                YxUtil.getInstance()
                    .removeMsgLocalExtension(msg, "translate")
                msgList[index].translate = null
                adapter.notifyItemChanged(index)
                break
            }
        }
    }

}
