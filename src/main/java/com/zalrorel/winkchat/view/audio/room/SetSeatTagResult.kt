/*
 * A NetResult subscriber for a seat-tag request; its onSuccess takes no action, and observer is
 * passed to the NetResult base.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult

internal class SetSeatTagResult(
    private val `observable`: INetObserver,
    observer: INetObserver
) :
    NetResult<Boolean>(observer) {
    override fun onSuccess(result: Boolean) {
    }
}
