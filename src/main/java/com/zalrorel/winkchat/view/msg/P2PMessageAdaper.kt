/*
 * Drives the one-to-one chat list on a RecyclerView. getItemViewType turns each Msg's
 * itemType.value into a view type. onCreateViewHolder maps that type to a layout and a
 * P2PViewHolder subclass. onBindViewHolder hands the holder the list and a position to fill in.
 * RecyclerView calls these in that order for each row. The adapter holds the caller's msgList by
 * reference and exposes otherUserIdAndPhotoUrl and followState as public fields. Each created
 * holder receives this adapter in its adapter property, so these fields and the list are reachable
 * from inside every holder.
 */
package com.zalrorel.winkchat.view.msg

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.view.msg.item.FollowMsgChatItem
import com.zalrorel.winkchat.view.msg.item.GiftTipItem
import com.zalrorel.winkchat.view.msg.item.GiveMsgChatItem
import com.zalrorel.winkchat.view.msg.item.LeftDiyEmojiItem
import com.zalrorel.winkchat.view.msg.item.LeftGiftItem
import com.zalrorel.winkchat.view.msg.item.LeftImageItem
import com.zalrorel.winkchat.view.msg.item.LeftInviteFamilyItem
import com.zalrorel.winkchat.view.msg.item.LeftReceiveGiftItem
import com.zalrorel.winkchat.view.msg.item.LeftSuggestedItem
import com.zalrorel.winkchat.view.msg.item.LeftTextItem
import com.zalrorel.winkchat.view.msg.item.NewUserInformItem
import com.zalrorel.winkchat.view.msg.item.NormalSysSendMsg
import com.zalrorel.winkchat.view.msg.item.P2PItemType
import com.zalrorel.winkchat.view.msg.item.P2PViewHolder
import com.zalrorel.winkchat.view.msg.item.RedpackItem
import com.zalrorel.winkchat.view.msg.item.RightDiyEmojiItem
import com.zalrorel.winkchat.view.msg.item.RightGiftItem
import com.zalrorel.winkchat.view.msg.item.RightImageItem
import com.zalrorel.winkchat.view.msg.item.RightInviteFamilyItem
import com.zalrorel.winkchat.view.msg.item.RightReceiveGiftItem
import com.zalrorel.winkchat.view.msg.item.RightTextItem
import com.zalrorel.winkchat.view.msg.item.RoomInviteMsgChatItem
import com.zalrorel.winkchat.view.msg.item.StartaAudioRoomItem
import com.zalrorel.winkchat.view.msg.item.SystemFeedInformItem
import com.zalrorel.winkchat.view.msg.item.SystemGiftInformItem
import com.zalrorel.winkchat.view.msg.item.SystemInformItem
import com.zalrorel.winkchat.view.msg.item.SystemTipItem
import com.zalrorel.winkchat.view.msg.item.VoucherItem

/**
 * Takes the message list, one item-click listener and one long-click listener, and passes both
 * listeners to every holder it creates. msgList is the same MutableList the caller passed in, not
 * a copy. After the caller adds, removes or reorders messages, RecyclerView needs the matching
 * notify call before its next layout pass. Otherwise getItemCount, getItemViewType and
 * onBindViewHolder would read a list that no longer matches the rows on screen.
 */
class P2PMessageAdaper(val context: Context, val msgList: MutableList<Msg>,
                       val onItemClickListener: OnBindingItemClickListener,
                       val onLongClickListener: OnLongClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * 记录对方用户的userid,和照片url
     */
    var otherUserIdAndPhotoUrl:Pair<String?,String?>?=null

    /**
     * Follow state between the user and the chat peer (follow_state of FollowStateBean), set when
     * the chat opens.
     */
    var followState = 0

    /****
     *  设置数据
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast always holds for holders made by this adapter, because onCreateViewHolder
        // declares P2PViewHolder as its return type in every branch.
        val viewHolder = holder as P2PViewHolder
        // The holder gets the whole list and the index rather than a single Msg, and finds its own
        // message from them. A position outside 0 until msgList.size would fail inside setData.
        viewHolder.setData(msgList, position)
    }

    /**
     *  返回该位置消息对应的ViewType
     */
    override fun getItemViewType(position: Int): Int {
        // The view type is only the numeric value of the message's itemType. All messages with
        // equal values therefore share one pool of recycled holders. For example, two lefttextmsg
        // messages at positions 3 and 7 can be bound to the same LeftTextItem instance at
        // different times. The value decides which branch of onCreateViewHolder builds the holder.
        return msgList[position].itemType.value
    }

    /***
     * 根据类型创建holder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): P2PViewHolder {
        // The branches are tested top to bottom, and the first match decides the layout and
        // holder. Every branch inflates with parent.context and attachToRoot false, so
        // RecyclerView attaches the view itself. The holder, by contrast, gets the context passed
        // to the adapter. startAudioRoom reuses the left text layout but binds through its own
        // StartaAudioRoomItem class.
        if (viewType == P2PItemType.startAudioRoom.value) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.p2p_left_text_item, parent, false)
            val viewHolder = StartaAudioRoomItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        } else if (viewType == P2PItemType.comment.value
                || viewType == P2PItemType.replyComment.value
                || viewType == P2PItemType.inviteaward.value
                || viewType == P2PItemType.unlockphoto.value
                || viewType == P2PItemType.lefttextmsg.value
                || viewType == P2PItemType.leftavchat.value
                || viewType == P2PItemType.likedinform.value
                || viewType == P2PItemType.likedinform.value) {
            // Eight type checks across seven distinct values all end in the same left-side text
            // layout and LeftTextItem.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.p2p_left_text_item, parent, false)
            val viewHolder = LeftTextItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        } else if (viewType == P2PItemType.righttextmsg.value || viewType == P2PItemType.rightavchat.value) {
            // Outgoing text and outgoing audio/video chat records both use the right-side text
            // bubble.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.p2p_right_text_item, parent, false)
            val viewHolder = RightTextItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        } else if (viewType == P2PItemType.leftimagemsg.value) {
            // Incoming images use the left image layout; outgoing images are handled in the next
            // branch with the right-side layout.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.p2p_left_image_item, parent, false)
            val viewHolder = LeftImageItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        } else if (viewType == P2PItemType.rightimagemsg.value) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.p2p_right_image_item, parent, false)
            val viewHolder = RightImageItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        } else if (viewType == P2PItemType.leftgiftdonte.value) {
            // leftgiftdonte and receive inflate the same p2p_left_gift_item layout but bind
            // through different holder classes, LeftGiftItem and LeftReceiveGiftItem.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.p2p_left_gift_item, parent, false)
            val viewHolder = LeftGiftItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        } else if (viewType == P2PItemType.receive.value) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.p2p_left_gift_item, parent, false)
            val viewHolder = LeftReceiveGiftItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        } else if (viewType == P2PItemType.rightReceive.value) {
            // Mirrors the left pair: rightReceive and rightgiftdonte share p2p_right_gift_item
            // while keeping separate holder classes.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.p2p_right_gift_item, parent, false)
            val viewHolder = RightReceiveGiftItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        } else if (viewType == P2PItemType.rightgiftdonte.value) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.p2p_right_gift_item, parent, false)
            val viewHolder = RightGiftItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        } else if (viewType == P2PItemType.newusersuggested.value) {
            // newusersuggested messages get their own suggested-item layout on the left side.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.p2p_left_suggested_item, parent, false)
            val viewHolder = LeftSuggestedItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        } else if (viewType == P2PItemType.mulikedinform.value || viewType == P2PItemType.systemtip.value) {
            // mulikedinform and systemtip map to one view type pool each, but both build
            // SystemTipItem on the same tip layout.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.p2p_system_tip_item, parent, false)
            val viewHolder = SystemTipItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        } else if (viewType == P2PItemType.giftgettip.value) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.p2p_gift_tip_item, parent, false)
            val viewHolder = GiftTipItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        } else if (viewType == P2PItemType.newuserinform.value) { // 新用户通知
            val view = LayoutInflater.from(parent.context).inflate(R.layout.p2p_user_inform_item, parent, false)
            val viewHolder = NewUserInformItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        } else if (viewType == P2PItemType.systeminform.value) {  // 系统通知
            val view = LayoutInflater.from(parent.context).inflate(R.layout.p2p_system_inform_item, parent, false)
            val viewHolder = SystemInformItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        } else if (viewType == P2PItemType.giftinform.value) { // 礼物通知
            val view = LayoutInflater.from(parent.context).inflate(R.layout.p2p_gift_inform_item, parent, false)
            val viewHolder = SystemGiftInformItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        } else if (viewType == P2PItemType.redpacket.value) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.p2p_redpacket_item, parent, false)
            val viewHolder = RedpackItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        } else if (viewType == P2PItemType.securitie.value) {
            // The securitie type is shown by VoucherItem with the p2p_securitie_item layout.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.p2p_securitie_item, parent, false)
            val viewHolder = VoucherItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder

        } else if (viewType == P2PItemType.feedlikedtip.value || viewType == P2PItemType.feedappliedtip.value) {
            // Both feed tip types, liked and applied, share SystemFeedInformItem and its layout.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.p2p_feed_inform_item, parent, false)
            val viewHolder = SystemFeedInformItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        } else if(viewType==P2PItemType.receiveGiveVip.value) {
            // receiveGiveVip and sendGiveVip use one holder class, GiveMsgChatItem, with different
            // layouts. Because their view type values differ, RecyclerView keeps separate pools
            // for them. A holder inflated with the receive layout is therefore never rebound to a
            // send message.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.receive_vip_msg_item, parent, false)
            val viewHolder = GiveMsgChatItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        }else if(viewType== P2PItemType.sendGiveVip.value){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.send_vip_msg_item, parent, false)
            val viewHolder = GiveMsgChatItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        }else if(viewType== P2PItemType.roomInvite.value){
            // Room invites follow the same pattern as the VIP pair: one RoomInviteMsgChatItem
            // class, with a separate layout for roomInvite and roomInviteright.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.room_invite_msg_item, parent, false)
            val viewHolder = RoomInviteMsgChatItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        }else if(viewType== P2PItemType.roomInviteright.value){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.room_invite_msg_item_right, parent, false)
            val viewHolder = RoomInviteMsgChatItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        }else if (viewType == P2PItemType.cpInvite.value|| viewType == P2PItemType.cpBreakUp.value
                ||viewType==P2PItemType.serverAlertMsg.value){
            // cpInvite, cpBreakUp and serverAlertMsg all render through NormalSysSendMsg on the
            // normal_sys_send_msg layout.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.normal_sys_send_msg, parent, false)
            val viewHolder = NormalSysSendMsg(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        }else if(viewType==P2PItemType.follow.value){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.follow_msg_item, parent, false)
            val viewHolder = FollowMsgChatItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        }else if(viewType==P2PItemType.leftDiyEmojiMsg.value){
            // Custom emoji messages are split by side, like text and images: left and right
            // layouts with their own holder classes.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.p2p_left_diy_emoji_item, parent, false)
            val viewHolder = LeftDiyEmojiItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        }else if(viewType==P2PItemType.rightDiyEmojiMsg.value){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.p2p_right_diy_emoji_item, parent, false)
            val viewHolder = RightDiyEmojiItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        }else if(viewType==P2PItemType.leftInviteFamilyMsg.value){
            // Family invitations are split by side as well, into LeftInviteFamilyItem and
            // RightInviteFamilyItem with their own layouts.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.invite_to_family_left_layout, parent, false)
            val viewHolder = LeftInviteFamilyItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        }else if(viewType==P2PItemType.rightInviteFamilyMsg.value){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.invite_to_family_right_layout, parent, false)
            val viewHolder = RightInviteFamilyItem(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        }else {
            // Any view type not matched above falls through to here. That includes a value no
            // branch lists. Such a message gets the base P2PViewHolder on the p2p_update_item
            // layout instead of causing a failure. A new itemType that needs its own look must get
            // a branch before this else.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.p2p_update_item, parent, false)
            val viewHolder = P2PViewHolder(context, view, onItemClickListener, onLongClickListener)
            viewHolder.adapter = this
            return viewHolder
        }
    }

    /**
     * The count is read straight from msgList, the same list getItemViewType and onBindViewHolder
     * index into. An empty list shows no rows and never calls the other two methods.
     */
    override fun getItemCount(): Int {
        return msgList.size
    }
}
