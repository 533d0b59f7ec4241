/*
 * Handles the create button. A game is requested only while MicrListManager reports LINKED; in any
 * other link state the take-mic dialog is shown instead and nothing is created.
 */
package com.zalrorel.winkchat.chatRoom.ludo

import android.view.View
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.model.LinkState

class CreateClickListener(
    val v: View, val time: Int, delayTime: Int,
    val fragment: LudoCreateFragment
) : OnPreventRepeatedClickListener(delayTime) {

    override fun onPreventClick(clickView: View?) {
        (clickView ?: v.also { uploadNullPointerException() }).let {

            if (MicrListManager.linkState != LinkState.LINKED) {
                fragment.showTakeMicDialog()
                return
            }
            fragment.createGame()
        }
    }
}
