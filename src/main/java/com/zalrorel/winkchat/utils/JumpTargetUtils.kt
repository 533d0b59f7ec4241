/*
 * Turns a target name into navigation from a BaseActivity. A known name opens a fixed screen or
 * shows the share dialog. The name "WatchAd" does nothing. Every other name goes to
 * JavaScriptParse.openActivity.
 */
package com.zalrorel.winkchat.utils

import android.content.Intent
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.chatRoom.ShareRoomDialog
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.settings.SettingAccountBindActivity
import com.zalrorel.winkchat.view.user.MyWalletActivity
import com.zalrorel.winkchat.view.user.UserInfoEditActivityNew
import com.zalrorel.winkchat.view.user.VIPActivity
import com.zalrorel.winkchat.view.web.JavaScriptParse

/**
 * 页面跳转目标
 */
class JumpTargetUtils {
    companion object {
        /**
         * 页面跳转目标
         */
        @JvmStatic
        fun jump(activity: BaseActivity, target: String, data: JSONObject?) {
            // Targets are matched by exact string, so a name with different spelling or case falls
            // through to JavaScriptParse.
            when (target) {
                //头像审核
                "UploadAvatar" -> {
                    val intent = Intent(activity, UserInfoEditActivityNew::class.java)
                    activity.startActivity(intent)
                }
                //首页房间
                "CreateRoom", "RoomOnMic", "RoomDonateGift", "RoomGotGift", "RoomGotGiftCoin", "EnterRoom", "EnterRoomDuration", "FollowUser" -> {
                    val intent = Intent(activity, MainHomeActivity::class.java)
                    // Room-related targets open MainHomeActivity with position 0, while feed and
                    // social targets use position 2.
                    intent.putExtra("position", 0)
                    activity.startActivity(intent)
                }
                //动态
                "FeedBeLiked", "Like", "MutualFollow", "openViewMessage", "CreateFeed", "CallFriend" -> {
                    val intent = Intent(activity, MainHomeActivity::class.java)
                    intent.putExtra("position", 2)
                    activity.startActivity(intent)
                }
                "WatchAd" -> {

                }
                //购买金币
                "Charge", "ChargeCoin" -> {
                    val intent = Intent(activity, MyWalletActivity::class.java)
                    // The charge targets require non-null data, because the !! throws a
                    // NullPointerException otherwise. A missing mId key yields 0 from getIntValue.
                    intent.putExtra("mId", data!!.getIntValue("mId"))
                    activity.startActivity(intent)
                }
                //购买VIP
                "ChargeVip" -> {
                    val intent = Intent(activity, VIPActivity::class.java)
                    // The same rule holds here: null data throws, and a missing mId is passed on
                    // as 0.
                    intent.putExtra("mId", data!!.getIntValue("mId"))
                    activity.startActivity(intent)

                }
                //分享
                "Share" -> {
                    ShareRoomDialog.showInviteShareDialog(activity, null)
                }
                //绑定手机号
                "BindPhone" -> {
                    val intent = Intent(activity, SettingAccountBindActivity::class.java)
                    activity.startActivity(intent)
                }
                else -> {
                    // Any name not matched above, including an empty string, is passed unchanged
                    // to JavaScriptParse.
                    val jp = JavaScriptParse(activity)
                    jp.openActivity(target)
                }
            }
        }
    }
}
