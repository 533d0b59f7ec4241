/*
 * Attachment of type "diyEmoji" whose id lives only in memory: parseData ignores its input and
 * packData returns an empty object.
 */
package com.zalrorel.winkchat.model.extension

import com.alibaba.fastjson.JSONObject

class EmojiAttachment(val id: String) : CustomAttachment("diyEmoji") {
    override fun parseData(data: JSONObject?) {
    }

    override fun packData(): JSONObject {
        return JSONObject()
    }
}
