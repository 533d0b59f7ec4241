/*
 * Message content holding the sender and recipient names, a gift name and image, and a lucky bag
 * name, all initially null.
 */
package com.zalrorel.winkchat.view.audio.room.model

import com.zalrorel.winkchat.model.beans.Video

class FuDaiContent : MessageContent() {
    var fromName: String? = null
    var toName: String? = null
    var giftName: String? = null
    var giftImg: Video? = null
    var luckyBagName: String? = null
}
