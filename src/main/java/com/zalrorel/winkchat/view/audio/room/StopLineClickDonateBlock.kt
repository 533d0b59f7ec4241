/*
 * Announces a finished gift combo to the room and records it locally for one recipient. It builds
 * a "room.imShowGift" custom message carrying the sender, recipient, gift and combo count. The
 * recipient's UserInfo comes from RoomMessageManager's userMap, or it is fetched from the server
 * and cached there when missing. The message is sent with the recipient as a JSON string, and a
 * GiftContent copy holding the UserInfo object is added to the local gift records.
 */
package com.zalrorel.winkchat.view.audio.room

import com.alibaba.fastjson.JSON
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.DiyBean
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.beans.Video
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.manager.RoomMessageManager
import com.zalrorel.winkchat.view.audio.room.model.GiftContent
import com.zalrorel.winkchat.view.audio.room.model.GiftDonateContent
import kotlinx.coroutines.launch

/**
 * 发送送礼消息，并在本地显示送礼记录
 */
private fun BaseAudioRoomActivity.stopLineClickDonate(giftId : Int, giftName : String, giftImg : Video?, micUser : MicrUserInfo, giftAnim : Video?, hitNum : Int) {
  mainScope.launch {
    val msg = DiyBean<GiftDonateContent>()
    msg.action = "room.imShowGift"
    msg.data = GiftDonateContent()
    msg.data.fromName = UserManager.getInstance().userInfo.name
    msg.data.fromId = UserManager.getInstance().userInfo.id
    msg.data.toName = micUser.username
    msg.data.giftName = giftName
    msg.data.num = hitNum
    msg.data.giftImg = giftImg
    // The cache is keyed by the recipient's userid, and a null manager or map counts as a cache
    // miss.
    var toUser: UserInfo? = RoomMessageManager.getInstance()?.userMap?.get(micUser.userid)
    if (toUser == null) {
      //本地没有缓存时从服务器获取并缓存
      toUser = iPost.rxGetUserInfo(micUser.userid, "").checkAndGet(this@stopLineClickDonate)
      // The fetched user is cached so later gifts to the same user skip the request.
      RoomMessageManager.getInstance()?.userMap?.put(micUser.userid, toUser)
    }
    // The outgoing message carries the recipient as fastjson text, while the local record keeps
    // the object itself.
    msg.data.to = JSON.toJSONString(toUser)
    RoomInfoManager.getInstance()?.roomMessageManager?.sendDiyMsg(msg)
    // The local record copies the sent message's fields, so both show the same gift and count.
    val giftContent = GiftContent()
    giftContent.fromName = msg.data.fromName
    giftContent.fromId = msg.data.fromId
    giftContent.toName = msg.data.toName
    giftContent.giftName = msg.data.giftName
    giftContent.giftNum = msg.data.num
    giftContent.giftImg = msg.data.giftImg
    giftContent.to = toUser
    RoomInfoManager.getInstance()?.roomMessageManager?.addGiftMsg(giftContent, UserManager.getInstance().userInfo)
  }
}

/**
 * The block BaseAudioRoomActivity.stopLineClickDonate runs for each recipient of a finished combo:
 * the gift message with the combo count, and the local gift record.
 */
internal fun stopLineClickDonateBlock(micUser: MicrUserInfo, hitNum: Int, activity: BaseAudioRoomActivity, giftName: String, video: Video?) =
  activity.stopLineClickDonate(activity.curGift, giftName, video, micUser, video, hitNum)
