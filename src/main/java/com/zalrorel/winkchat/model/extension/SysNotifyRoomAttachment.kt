/*
 * Carries a room-established notice: packData writes roomId and user under "roomid" and "user",
 * and parseData reads the same keys back, so both must keep the key names in step.
 */
package com.zalrorel.winkchat.model.extension

import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.model.beans.UserInfo

class SysNotifyRoomAttachment : CustomAttachment(ACTION_TYPE){

    companion object {
        @JvmStatic
        val ACTION_TYPE = "room.established"

    }
    var roomId: Int? = null
    var user: UserInfo? = null

    /**
     * 发送数据打包，也就是创建jsonData数据
     */
    override fun packData(): JSONObject {
        val obj = JSONObject()
        obj["roomid"] = roomId
        obj["user"] = user
        return obj
    }

    /**
     * 数据解析
     * data就是收到的自定义字段
     */
    override fun parseData(data: JSONObject?) {
        // A null data leaves both fields null; a data without "roomid" gives 0 through
        // getIntValue.
        roomId = data?.getIntValue("roomid");
        user = data?.getObject("user",UserInfo::class.java)
    }
}
