package com.zalrorel.winkchat.view.audio.room.callback

import android.util.Pair
import com.alibaba.fastjson.JSONObject
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.zalrorel.winkchat.model.beans.UserInfo

/**
 * A room event: its code, the message attachment and, for custom messages, the data and sender.
 */
interface RoomEventCallback {
    fun onEvent(eventCode: Int, attachment: MsgAttachment?, customMsgData: Pair<JSONObject, UserInfo>?)
}
