/*
 * Shows the room's animated emotes and sends the one the user taps. Each tap builds a
 * DynamicExpressionBean from the chosen emote. If the user is logged in and is not on the room's
 * mute list, the bean is sent to the room and the picker closes. The same message is then passed
 * to the local message handler and played on the activity's own screen, so the sender sees it as
 * others do. When the user is not logged in, the tap does nothing and the picker stays open.
 */
package com.zalrorel.winkchat.view.audio.room.adapter

import android.util.Pair
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.AudienceAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.AppRoomEvent
import com.zalrorel.winkchat.view.audio.room.model.DynamicExpressionBean
import com.zalrorel.winkchat.view.audio.room.model.SimpleUser
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.synthetic.main.item_dynamic_expression.*

class DynamicExpressionAdapter(
    list: MutableList<Config.result.RoomBean.EmotionsBean>,
    val manager: AudienceAudioRoomActivity,
) :
    BaseAdapterOneType<Config.result.RoomBean.EmotionsBean>(list, R.layout.item_dynamic_expression) {
    override fun setData(
        v: ViewFind,
        b: Config.result.RoomBean.EmotionsBean,
        i: Int,
        h: BaseLtViewHolder,
    ) {
        v.iv.loadUrlNew(b.icon?.small_url)
        v.tv.text = b.name
        setViewClick(h) {
            // Reads the entry at the clicked position from the adapter's list rather than using
            // the bound item.
            val emotionsBean = list[it]
            // Type 1 sends only the gif; other types also send a random frame as the still image
            val diyMsg = if (emotionsBean.type == 1) {
                DynamicExpressionBean("", emotionsBean.gif.url, emotionsBean.type)
            } else {
                // The frame index comes from nextInt(size), so it lies between 0 and size minus 1
                // (with 4 frames, 0 to 3). The list must therefore hold at least one frame.
                DynamicExpressionBean(
                    emotionsBean.frames[manager.random.nextInt(emotionsBean.frames.size)].small_url,
                    emotionsBean.gif.url,
                    emotionsBean.type,
                )
            }
            if (UserManager.getInstance().loginState == UserManager.LoginState.LOGINED) {
                // Matches the current user by wrapping their id in a SimpleUser. A null manager or
                // mute list counts as not muted.
                if (RoomInfoManager.getInstance()?.muteList
                        ?.contains(SimpleUser(UserManager.getInstance().userId)) == true
                ) {

                    (manager as BaseActivity).showCustomToast(R.string.Live_MemberBeMute.toText())
                    // A muted user gets a toast, and the picker stays open.
                    return@setViewClick
                }
                RoomInfoManager.getInstance()?.roomMessageManager?.sendDiyMsg(diyMsg)
                manager.dynamicExpressionDialog?.tryDismiss()
                // Feeds the message back into the local handler as a JSON object paired with the
                // sender's profile, since the sent copy is not shown to the sender.
                RoomInfoManager.getInstance()?.roomMessageManager?.handlerMsg(
                    AppRoomEvent.expression,
                    Pair(JSONObject.parseObject(diyMsg.toJson()), UserManager.getInstance().userInfo)
                )
                // Plays the emote's gif and still image on this screen with the user's own
                // profile. The final argument is 0.
                manager.handlerRoomExpression(diyMsg.data.gifUrl, diyMsg.data.imageUrl, UserManager.getInstance().userInfo, 0)
            }
        }

    }
}
