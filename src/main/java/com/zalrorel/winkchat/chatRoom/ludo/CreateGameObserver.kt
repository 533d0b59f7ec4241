/*
 * Receives the createLudo result on the main thread: true persists the chosen settings, while
 * false or any error hides the loading dialog.
 */
package com.zalrorel.winkchat.chatRoom.ludo

import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.dismissLoading

class CreateGameObserver(
    val observable: INetObserver, observer: INetObserver,
    val fragment: LudoCreateFragment, extraFragment: LudoCreateFragment
) : NetResult<Boolean>(observer) {

    override fun onSuccess(t: Boolean) {
        if (t) {
            fragment.saveCreateConfig()
        } else {
            dismissLoading()
        }
    }

    override fun onComplete() {
        super.onComplete()
    }

    override fun onError(code: Int, throwable: Throwable): Boolean {
        super.onError(code, throwable)

        dismissLoading()
        // Error code 0x01E0 opens the take-mic dialog again and returns true; every other code
        // returns false.
        return if (code == 0x01E0) {
            fragment.showTakeMicDialog()
            true
        } else {
            false
        }
    }
}
