package com.zalrorel.winkchat.chatgroup.fragment

import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.netease.nimlib.sdk.msg.model.IMMessage

class TranslateTxtMsgResult(private val observable: INetObserver, observer: INetObserver, private val fragment: TeamChatFragment, private val msg: IMMessage, private val position: Int) : NetResult<String>(observer) {
    /**
     * The result is stored under "translate" in the local extension, keeping other keys, and then
     * the row is redrawn.
     */
    override fun onSuccess(result: String) {
        val map: MutableMap<String, Any> = if (msg.localExtension == null) mutableMapOf() else msg.localExtension
        map["translate"] = result
        msg.localExtension = map
        fragment.mAdapter.notifyItemChanged(position)
    }
}
