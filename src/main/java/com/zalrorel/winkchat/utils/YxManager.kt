/*
 * Holds IM helpers: the account of the open P2P session, decoding of custom messages framed as
 * %!…!% JSON, and building the extra payload handed to third-party push for an outgoing chat
 * message.
 */
package com.zalrorel.winkchat.utils

import android.content.Intent
import android.net.Uri
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.bugly.crashreport.CrashReport

object YxManager {

    /**
     * The account of the P2P chat open on screen, set by the chat page.
     */
    var sessionId: String? = null

    /**
     * 解析自定义消息类型是文本消息
     */
    fun parseCustomTextMsg(content:String): JSONObject? {
        // Only text wrapped in both markers is decoded, so %!{"k":1}!% becomes the JSON object
        // {"k":1}, and any other text returns null.
        if (content.startsWith("%!") && content.endsWith("!%")) {
            val realContent = content.substring(2, content.length - 2)
            try {
                return JSON.parseObject(realContent)
            } catch (t: Throwable) {
                // Malformed JSON is reported to Bugly and then falls through to return null.
                CrashReport.postCatchedException(t)
            }
        }
        return null
    }

    //发送消息 往第三方推送平台传递的参数 type固定写chat
    fun getPushPayload(chatId:String,chatName:String,chatType: SessionTypeEnum,message: IMMessage): HashMap<String,Any> {
        // Maps the session ID and name, the session type's enum name and the fixed "chat" type,
        // plus a hwField entry holding the click action.
        val payload = hashMapOf<String, Any>()
        payload["sessionID"] = chatId
        payload["sessionName"] = chatName
        payload["chat_type"] = chatType.name
        payload["type"] = "chat"

        //华为推送点击通知时的跳转参数
        val actionValue = JSONObject()
        actionValue["type"] = 1
        // Builds a VIEW intent on the deeplink, with the session ID and name passed through
        // Uri.encode so characters such as & cannot split the query, then flattens the intent to
        // an intent-scheme URI string.
        actionValue["intent"] = Intent("android.intent.action.VIEW").apply {
            data = Uri.parse("pushscheme://com.huawei.codelabpush/deeplink?sessionID=${Uri.encode(chatId)}&type=chat&sessionName=${Uri.encode(chatName)}")
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }.toUri(Intent.URI_INTENT_SCHEME)

        val click_action = JSONObject()
        click_action["click_action"] = actionValue

        payload["hwField"] = click_action

        return payload
    }

}
