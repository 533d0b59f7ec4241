/*
 * Binds team chat messages to row layouts, picking a layout per item type: time stamps,
 * notifications, invite prompts, and text, image and gift messages that each come in a sent and a
 * received version. The adapter gets the type from each TeamMsgItem, and convert sends the row to
 * one helper per type. Most message helpers first call setUserInfo for the avatar and nickname.
 * Sent text and image rows also call setSendStatus. Click and long-click targets are only
 * registered here; the code that handles them is outside this adapter.
 */
package com.zalrorel.winkchat.chatgroup.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatgroup.beans.TeamMsgItem
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.extension.GiftPresenterAttachment
import com.zalrorel.winkchat.model.extension.TeamNotificationAttachment
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.toChatTime
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.uinfo.UserService

class TeamChatAdapter (private val context: Context, var teamName: String, msgList: MutableList<TeamMsgItem>) : BaseMultiItemQuickAdapter<TeamMsgItem, BaseViewHolder>(msgList) {
    /**
     * Ten dp in pixels, computed on first use and used as the corner radius of image messages.
     */
    private val dp10: Int by lazy {10.dp.toInt()}

    private val color: Int by lazy {
        Color.parseColor("#00BBFF")
    }

    private val userService:UserService by lazy {
        NIMClient.getService(UserService::class.java)
    }

    /**
     * Each item type is paired with its layout; a type ending in 1 is the sent version and one
     * ending in 2 is the received version of the same message kind.
     */
    init {
        addItemType(999,R.layout.chat_unknow_msg)
        addItemType(1000,R.layout.team_msg_time_item)//时间
        addItemType(1001,R.layout.team_common_notification_msg)//通知消息
        addItemType(1002,R.layout.team_invite_friend_msg)//邀请好友

        addItemType(10031,R.layout.team_text_msg_send)
        addItemType(10032,R.layout.team_text_msg_receive)

        addItemType(10061,R.layout.team_img_msg_send)
        addItemType(10062,R.layout.team_img_msg_receive)

        addItemType(10071,R.layout.team_gift_msg_send)
        addItemType(10072,R.layout.team_gift_msg_receive)
    }

    override fun convert(helper: BaseViewHolder, item: TeamMsgItem) {
        when(helper.itemViewType){
            // Unknown types still bind the avatar and nickname, so their layout must contain those
            // views.
            999->setUserInfo(helper,item)
            1000->setTimeItem(helper,item.time)
            1001->setNotificationMsg(helper,item)
            1002->setInviteMsg(helper)
            // The sent type doubles as the out flag, so the helpers know whether to show send
            // status and which wording to use.
            10031,10032->setTextMsg(helper,helper.itemViewType==10031,item)
            10061,10062->setImgMsg(helper,helper.itemViewType == 10061,item)
            10071,10072->setGiftMsg(helper,helper.itemViewType == 10071,item)
        }
    }

    private fun setTimeItem(helper: BaseViewHolder, time: Long) {
        helper.setText(R.id.content,time.toChatTime(context))
    }

    private fun setNotificationMsg(helper: BaseViewHolder, teamMsg: TeamMsgItem){
        val view = helper.getView<TextView>(R.id.content)
        val attachment = teamMsg.imMsg!!.attachment as TeamNotificationAttachment
        view.text = attachment.getContent(teamName)
    }

    private fun setInviteMsg(helper: BaseViewHolder){
        helper.addOnClickListener(R.id.inviteFriend)
    }

    private fun setGiftMsg(helper: BaseViewHolder,out:Boolean, item: TeamMsgItem){
        setUserInfo(helper,item)
        val attachment = item.imMsg!!.attachment as GiftPresenterAttachment
        // Sent gifts read as the sender giving to toUserName; received gifts use a different
        // string when toUserID is the current user, and otherwise a third-party string naming both
        // users.
        helper.setText(R.id.giftDesc,if(out) context.getString(R.string.qnslw_sclw,attachment.amount,attachment.giftName,attachment.toUserName) else {
            if(UserManager.getInstance().isMe(attachment.toUserID)){
                context.getString(R.string.qnslw_sdlw,attachment.fromUserName,attachment.amount,attachment.giftName)
            }else context.getString(R.string.qnslw_lwxx,attachment.fromUserName,attachment.amount,attachment.giftName,attachment.toUserName)
        })
        Glide.with(context)
            .load(attachment.giftPhoto)
            .into(helper.getView(R.id.giftImg))
    }

    private fun setUserInfo(helper: BaseViewHolder,item: TeamMsgItem){
        val img = helper.getView<ImageView>(R.id.avatar)
        // The avatar is registered as a click target, so every row bound through here must have an
        // avatar view.
        helper.addOnClickListener(R.id.avatar)
        Glide.with(context)
            .load(item.avatar)
            .placeholder( R.drawable.glide_place_holder_f6f6f6_circle)
            .circleCrop()
            .into(img)

        // A null name shows as an empty string, which also clears any text left from a recycled
        // row.
        helper.setText(R.id.nickName, item.name?:"")
    }

    private fun setSendStatus(helper: BaseViewHolder,msg:IMMessage){
        val sendAnim = helper.getView<ImageView>(R.id.sendAnim)
        val sendFail = helper.getView<ImageView>(R.id.sendFail)
        // Statuses other than sending, success and fail leave both indicators as they were.
        when(msg.status){
            MsgStatusEnum.sending->{
                sendAnim.visibility = View.VISIBLE
                sendFail.visibility = View.GONE
            }
            MsgStatusEnum.success->{
                sendAnim.visibility = View.GONE
                sendFail.visibility = View.GONE
            }
            MsgStatusEnum.fail->{
                sendAnim.visibility = View.GONE
                sendFail.visibility = View.VISIBLE
            }
        }
        // The fail icon is registered as a click target whatever the status, but it can only be
        // tapped while it is visible.
        helper.addOnClickListener(R.id.sendFail)

    }

    private fun setTextMsg(helper: BaseViewHolder,out: Boolean,item: TeamMsgItem){
        setUserInfo(helper,item)
        if(out){
            setSendStatus(helper,item.imMsg!!)
        }

        val view = helper.getView<TextView>(R.id.content)
        val teamMsg = item.imMsg!!
        view.text = teamMsg.content
        helper.addOnLongClickListener(R.id.content)

        // With no local extension, the translation views are hidden and cleared.
        val extentionInfo=teamMsg.localExtension ?: emptyMap<String, Any>()
        extentionInfo?.let {
            var translate=it["translate"]
            // The translation shows only when the "translate" key holds a String; a missing key or
            // any other value hides and clears it, the same as having no extension.
            if (translate is String){
                helper.setGone(R.id.translateView,true)
                helper.setText(R.id.translate,translate)
            }
            else {
                helper.setGone(R.id.translateView,false)
                helper.setText(R.id.translate,"")
            }
        }
    }

    private fun setImgMsg(helper: BaseViewHolder,out: Boolean,item: TeamMsgItem){
        setUserInfo(helper,item)
        if(out){
            setSendStatus(helper,item.imMsg!!)
        }

        val attachment = item.imMsg!!.attachment as ImageAttachment
        // The source falls back from the local file, to the local thumbnail, to the remote
        // thumbnail URL, taking the first one that is not null or empty.
        var path = attachment.path
        if(path.isNullOrEmpty()){
            path = attachment.thumbPath
        }
        if(path.isNullOrEmpty()){
            path = attachment.thumbUrl
        }

        val width = attachment.width.toFloat()
        val height = attachment.height.toFloat()

        val ratio: String

        val imgMaxSize = 160f
        val imgMinSize = 90f
        val widthHeightLimit = 2f
        val imgWidth: Float
        val imgHeight: Float

        // A 400x100 image has a ratio of 4, which is at least 2, so it becomes 160dp wide and 80dp
        // high with ratio "2:1". A 100x400 image becomes 90dp by 180dp, "1:2". A 300x200 image
        // falls to the else branch and becomes 120dp by 80dp, "300:200".
        when{
            width/height >= widthHeightLimit->{
                imgWidth = imgMaxSize.dp
                imgHeight = imgWidth/widthHeightLimit
                ratio = "2:1"

            }

            height/width >= widthHeightLimit->{
                imgWidth = imgMinSize.dp
                imgHeight = imgWidth*widthHeightLimit
                ratio = "1:2"
            }

            else->{
                imgWidth = 120f.dp
                ratio = "${width.toInt()}:${height.toInt()}"
                imgHeight = imgWidth*height/width
            }
        }

        val img = helper.getView<ImageView>(R.id.img)
        val layoutParams = (img.layoutParams as ConstraintLayout.LayoutParams)
        layoutParams.width = imgWidth.toInt()
        val constraintWidth = layoutParams.width
        // The dimension ratio lets ConstraintLayout work out the height from the fixed width, so
        // only the width is written here.
        layoutParams.dimensionRatio = ratio
        img.layoutParams = layoutParams

        // The tag keeps the chosen path on the view, where a click handler can read it back.
        img.tag = path
        Glide.with(context)
            .load(path)
            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(),RoundedCorners(dp10))))
            .override(constraintWidth, imgHeight.toInt())
            .into(img)

        helper.addOnClickListener(R.id.img)
        helper.addOnLongClickListener(R.id.img)

    }



    /**
     * Returns false only for notification messages; every other message type counts as supported.
     */
    fun supportMsg(msg: IMMessage):Boolean{
        return msg.msgType!=MsgTypeEnum.notification
    }


}
