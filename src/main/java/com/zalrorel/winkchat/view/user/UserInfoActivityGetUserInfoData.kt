/*
 * Loads the profile of curAccount through a suspending request and, on success, fills
 * UserInfoActivity's views: the name row, avatar, fan and follow counts, the distance and online
 * line, the follow button and the voice-room entry. It then passes the data to the first fragment
 * and stores it in userInfo. If the result is null, userInfo is cleared and no view is touched.
 * userInfo is assigned only after every view has been filled.
 */
package com.zalrorel.winkchat.view.user

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.VoiceRoomEnterUtil
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.StringUtil
import com.zalrorel.winkchat.utils.showZoomImg
import com.zalrorel.winkchat.utils.ToastUtil
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.fragment.UserInfoFragment
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.zalrorel.winkchat.view.iwidget.UserInfoView

/**
 * 获取用户信息
 */
@SuppressLint("SetTextI18n")
internal suspend fun UserInfoActivity.getUserInfoData(){
    // A null response, or a null result from checkAndGet, ends the method at the next check.
    val info = iPost.rxGetUserInfo(curAccount,"")?.checkAndGet()
    if (info == null) {
        // With userInfo null, the follow listener's follow_state update has nothing to change.
        userInfo = null
        return
    }
    findViewById<TextView>(R.id.title_nickname).text = info.name
    findViewById<UserInfoView>(R.id.nick_name).setUserNameAndLevel(
        info.name,
        info.coinlv,
        info.charmlv,
        info.viplvl,
        info.vip
    )
    info.photo?.apply {
        findViewById<ImageView>(R.id.title_avatar).loadUrlNew(small_url, false, "true")
        // A missing effect_map or avatar frame falls back to 0.
        findViewById<HeaderView>(R.id.avatar).setHeadUrl(info.photo!!.small_url ?: "") {}
            .setFrameUrl(info.effect_map?.avatar ?: 0)
        // Tapping the avatar opens its small image in the zoom viewer at index 0. A null url
        // becomes an empty string.
        findViewById<HeaderView>(R.id.avatar).click(500){
            showZoomImg(arrayListOf(info.photo!!.small_url ?: ""), 0)
        }
        findViewById<TextView>(R.id.tv_ml).text = info.charm
    }

    if (info.vip) {
        findViewById<UserInfoView>(R.id.nick_name).setNameTextColor(Color.parseColor("#F4BD2A"))
        findViewById<TextView>(R.id.title_nickname).setTextColor(Color.parseColor("#F4BD2A"))
        findViewById<ImageView>(R.id.title_avatar).setBackgroundResource(R.drawable.me_avatar_vip)
    } else {
        findViewById<ImageView>(R.id.title_avatar).setBackgroundColor(Color.TRANSPARENT)
    }
    findViewById<TextView>(R.id.tvFansNum).text = info.fans_num.toString() + ""
    findViewById<TextView>(R.id.tvFollowNum).text = info.follow_num.toString() + ""


    // For VIP users this repeats the gold name colour with explicit full alpha. Other users get
    // color333.
    if (info.vip) {
        findViewById<UserInfoView>(R.id.nick_name).setNameTextColor(Color.parseColor("#FFF4BD2A"))
    } else {
        findViewById<UserInfoView>(R.id.nick_name).setNameTextColor(resources.getColor(R.color.color333))
    }
    // Without a virtual distance, a real distance above 0 gives "<formatted distance> · <online>".
    // Otherwise the text is a single space followed by the online part. With a virtual distance,
    // the text is "<virtual_distance> · <online>". The online part is Chat_Online, or
    // formatTime(od) when the user is offline.
    var desc = if (info.virtual_distance.isNullOrEmpty()) {
        val sb = StringBuilder()
        val distance = if (info.distance > 0) {
            StringUtil.formatDistance(info.distance) + " · "
        } else {
            " "
        }
        val online = if (info.online) {
            getString(R.string.Chat_Online)
        } else {
            StringUtil.formatTime(info.od)
        }
        sb.append(distance).append(online).toString()
    } else {
        val sb = StringBuilder()
        val online = if (info.online) {
            getString(R.string.Chat_Online)
        } else {
            StringUtil.formatTime(info.od)
        }
        sb.append(info.virtual_distance).append(" · ").append(online).toString()
    }
    // The same text goes to both the body and the title bar.
    findViewById<TextView>(R.id.desc).text = desc
    findViewById<TextView>(R.id.title_desc).text = desc
    (fragments[0] as UserInfoFragment).refreshUserInfo(info)
    // The official label is only switched on here, never off.
    if (info.is_official) {
        findViewById<UserInfoView>(R.id.nick_name).setOfficialLabelVisible(true)
    }
    // The follow button exists only for other users and is hidden once FollowUtil reports a follow
    // state.
    if (!isSelf) {
        findViewById<LinearLayout>(R.id.llAttention).visibility =
            if (FollowUtil.isFollow(info.follow_state)) View.GONE else View.VISIBLE
    }
    findViewById<LinearLayout>(R.id.llAudioRoom).run {
        // A roomid of 0 means there is no room, so the row is hidden.
        if(info.roomid!=0){
            this@getUserInfoData.findViewById<ImageView>(R.id.ivGif).loadUrlNew(R.drawable.yinbo, false, "", -1)
            visibility= View.VISIBLE
        }else{
            visibility= View.GONE
        }

        click(500) {
            // On success the fetched room info is passed to enterPrivacyRoom. On failure a
            // network-error toast is shown.
            if(info.roomid!=0){

                //请求数据
                iPost.getPubRoomInfo(info.roomid.toString())
                    .checkAndGet ({
                        VoiceRoomEnterUtil.enterPrivacyRoom(this@getUserInfoData,it,this@getUserInfoData)
                    },{
                        //错误
                        ToastUtil.toastShort(getString(R.string.toast_error_network))
                    })

            }


        }
    }
    // The top image loads the same small url, which may be null when there is no photo.
    findViewById<ImageView>(R.id.topImageView).loadUrlNew(info.photo?.small_url)

    userInfo = info
}
