/*
 * Message content for a room expression. It carries the fixed action "room.expression" and a
 * nested DataBean holding the image URL, GIF URL and type given to the constructor.
 */
package com.zalrorel.winkchat.view.audio.room.model

class DynamicExpressionBean(imageUrl: String, gifUrl: String, type: Int) : MessageContent() {
    val action = "room.expression"
    var data: DataBean

    init {
        data= DataBean(imageUrl,gifUrl,type)
    }

    class DataBean(imageUrl: String, gifUrl: String, type: Int) {
        val imageUrl: String
        val gifUrl: String
        val type: Int

        init {
            this.imageUrl = imageUrl
            this.gifUrl = gifUrl
            this.type = type
        }
    }

}
