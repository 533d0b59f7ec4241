/*
 * Sends the first gift of a combo from the audio room and reports success or failure to a
 * listener. It runs in a coroutine on the activity's mainScope and takes giftLock first. It then
 * resets the combo fields on the activity, which are hitNum, curHitId, curGift, curIsFudai,
 * curIsPackage, curDonateNames and curUserIds. Fudai gifts are posted to their own endpoint, and
 * other gifts go through roomDonate. On success it stores the returned coin balance and broadcasts
 * it on RxBus2.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.CoinBean
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.gift.GiftDialog
import kotlinx.coroutines.launch

import java.util.ArrayList
import java.util.Date

private fun BaseAudioRoomActivity.startDonate(gift : Gift, users : List<*>, listener : (isSuccess: Boolean) -> Unit, number : Int = 1) {
  mainScope.launch {
    // The failure handlers below unlock this lock.
    giftLock.lock()
    hitNum = 1
    // The combo id is the user id followed by the current epoch milliseconds, so user "42" at time
    // 5000 gives "425000".
    curHitId = UserManager.getInstance().userId + Date().time.toString()
    curIsFudai = gift is StaticConfig.Fudai
    curGift = gift.id
    curIsPackage = gift.isPackage
    when (users) {
      is GiftDialog.AllRoomUserList<*> -> {//全频道送
        // A whole-channel gift sends no user ids, and this list holds no recipients.
        curDonateNames = GiftDialog.AllRoomUserList<MicrUserInfo>()
        curUserIds = ""
      }
      is GiftDialog.AllMicUserList<*> -> {//全麦送
        sendAllMic = true
        curDonateNames = GiftDialog.AllMicUserList<MicrUserInfo>()
        // Recipient ids are serialized as a JSON string array, and each recipient is added to
        // curDonateNames at the same time.
        curUserIds = Gson().toJson(ArrayList<String>().apply { (users as List<MicrUserInfo>).forEach { add(it.userid); curDonateNames.add(it) } })
      }
      else -> {
        curDonateNames = ArrayList(users.count())
        curUserIds = Gson().toJson(ArrayList<String>().apply { (users as List<MicrUserInfo>).forEach { add(it.userid); curDonateNames.add(it) } })
      }
    }
    val result = if (gift !is StaticConfig.Fudai) {
      // The failure handler releases giftLock and calls listener(false), so the caller is told
      // even when the request fails.
      iPost.roomDonate(chatRoomInfo.roomid, curUserIds, curGift, 1, curHitId, false, gift.isPackage, number, sendAllMic).checkAndGet(this@startDonate) { _, _, _ ->
        giftLock.unlock()
        listener(false)
        false
      }
    } else {
      iPost.donateFudaiFromRoom(curUserIds, curGift, 1, curHitId, chatRoomInfo.roomid, false, sendAllMic).checkAndGet { _, _, _ ->
        giftLock.unlock()
        listener(false)
        false
      }
    }
    //扣除钻石
    UserManager.getInstance().userInfo.coin = result.coin.toString()
    RxBus2.getInstance().post(CoinBean(result.coin))

    listener(true)
  }
}

/**
 * The donate block BaseAudioRoomActivity.startDonate runs: sends the first gift of a combo.
 */
internal fun startDonateBlock(activity: BaseAudioRoomActivity, gift: Gift, users: List<*>, listener: (isSuccess: Boolean) -> Unit, number: Int) =
  activity.startDonate(gift, users, listener, number)
