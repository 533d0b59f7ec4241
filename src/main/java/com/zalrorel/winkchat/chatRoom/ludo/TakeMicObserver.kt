/*
 * Observes the autoSit request started from the take-mic dialog. It takes no action on the result,
 * and its onComplete hides the loading dialog shown before the request.
 */
package com.zalrorel.winkchat.chatRoom.ludo

import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.dismissLoading

class TakeMicObserver(val observable: INetObserver, observer: INetObserver) : NetResult<Int>(observer) {

    /**
     * The result is converted with toInt() and the value is not used.
     */
    override fun onSuccess(t: Int) {
        t.toInt()
    }

    override fun onError(code: Int, throwable: Throwable): Boolean {
        super.onError(code, throwable)
        return false
    }

    override fun onComplete() {
        super.onComplete()
        dismissLoading()
    }

}
