/*
 * Custom attachment of type "room.invitation" that carries a ChatRoomBean.
 */
package com.zalrorel.winkchat.model.extension

import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean

class RoomInviteAttachment : CustomAttachment(ACTION_TYPE) {


    companion object {
        @JvmStatic
        val ACTION_TYPE = "room.invitation"
    }
    var data: ChatRoomBean? = null

    /**
     * Serializes the ChatRoomBean itself as the top-level object, or returns an empty object when
     * data is null.
     */
    override fun packData(): JSONObject {
        return if (null == data) JSONObject() else JSONObject.parseObject(JSONObject.toJSONString(data))
    }

    /**
     * Reads the bean from the nested "room" object; a null payload or a missing "room" key leaves
     * data null.
     */
    override fun parseData(data: JSONObject?) {
        this.data = data?.getJSONObject("room")?.toJavaObject(ChatRoomBean::class.java)
    }
}
