/*
 * Sends a gift from an audio room after resetting the activity's combo-send state. All-room
 * recipient lists send no ids, while other lists become a JSON array of user ids, and the all-mic
 * type also sets sendAllMic. Fudai gifts go through donateFudaiFromRoom and all others through
 * roomDonate. The returned coin balance is stored and broadcast, then the audience activity shows
 * or stops the combo view.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.CoinBean
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.GiftDonateResult
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.gift.GiftDialog
import com.zalrorel.winkchat.utils.showBottomPayDialog
import java.util.Date

suspend fun BaseAudioRoomActivity.startDonate(
    gift: Gift,
    users: List<MicrUserInfo>,
    number: Int,
    audienceActivity: AudienceAudioRoomActivity,
) {
    giftLock.lock()
    hitNum = 1
    // The combo id is built from the user id and the current time in milliseconds, so each send
    // gets a fresh id that the request carries.
    curHitId = UserManager.getInstance().userId + Date().time
    curIsFudai = gift is StaticConfig.Fudai//是福袋
    curGift = gift.id
    curIsPackage = gift.isPackage
    if (users is GiftDialog.AllRoomUserList) {
        curDonateNames = GiftDialog.AllRoomUserList()
        curUserIds = ""
    } else if (users is GiftDialog.AllMicUserList) {
        sendAllMic = true
        curDonateNames = GiftDialog.AllMicUserList()
        val list: MutableList<Long> = ArrayList()
        for (user in users) {
            list.add(user.userid.toLong())
            curDonateNames.add(user)
        }
        // For users 7 and 12 this yields [7,12].
        curUserIds = Gson().toJson(list)
    } else {
        curDonateNames = ArrayList(users.size)
        val list: MutableList<Long> = ArrayList()
        for (user in users) {
            list.add(user.userid.toLong())
            curDonateNames.add(user)
        }
        curUserIds = Gson().toJson(list)
    }

    //开始送礼
    val giftResult: GiftDonateResult =
        if (gift !is StaticConfig.Fudai) iPost.roomDonate(
            chatRoomInfo.roomid,
            this.curUserIds,
            this.curGift,
            1,
            this.curHitId,
            false,
            gift.isPackage,
            number,
            sendAllMic
        ).checkAndGet(this) { code, _, _ ->
            when (code) {
                "COIN_LOW" -> {
                    // A low-coin response opens the pay dialog and the handler returns true; any
                    // other code returns false, and both paths then mark firstGiftResult false.
                    showBottomPayDialog(this, 32)
                    true
                }
                else -> false
            }.also { audienceActivity.firstGiftResult = false }
        }
        else iPost.donateFudaiFromRoom(
            this.curUserIds,
            this.curGift,
            1,
            this.curHitId,
            this.chatRoomInfo.roomid,
            false,
            sendAllMic,
        ).checkAndGet { code, _, _ ->
            when (code) {
                "COIN_LOW" -> {
                    showBottomPayDialog(this, 32)
                    true
                }
                else -> false
            }.also { audienceActivity.firstGiftResult = false }
        }
    // giftResult carries the balance after this send; it is written to the current user and posted
    // as a CoinBean on RxBus2.
    UserManager.getInstance().userInfo.coin = giftResult.coin.toString()
    RxBus2.getInstance().post(CoinBean(giftResult.coin))
    audienceActivity.firstGiftResult = true//赋值第一个结果
    if (audienceActivity.firstGiftResult) {//第一个连击结果回来
        // A single gift to chosen users shows the combo button; a count above 1 was sent as one
        // request, so hitNum takes that count and combo sending stops.
        if (number == 1 && !gift.sendAll) {//不是连击，不是全体
            audienceActivity.showLineClickView()
        } else if (number > 1) {//连击
            audienceActivity.hitNum = number
            audienceActivity.stopLineClickDonate()//连击停止赠送，只赠送一次
        }
    }

}
