/*
 * Applies a team mute status fetched over the network to the TeamChatFragment's chat input. On
 * success it first cancels any running mute countdown. When nobody is muted it re-enables the
 * input and hides the disable overlay. Otherwise it clears and disables the input, shows the
 * overlay and picks a hint for whole-team mute or for a mute with no end, or hands a timed mute to
 * startMuteTimer.
 */
package com.zalrorel.winkchat.chatgroup.fragment

import android.view.View
import android.widget.EditText
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatgroup.beans.TeamMute
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.extend.toText

class MuteStatusResult(
        private val observable: INetObserver,
        observer: INetObserver,
        private val fragment: TeamChatFragment
) : NetResult<TeamMute>(observer) {

    override fun onSuccess(result: TeamMute) {
        // Cancelled up front so a countdown from an earlier status never runs alongside the new
        // state.
        fragment.muteTimeCount?.cancel()
        // Unmuted needs both no whole-team flag and a personal duration of exactly 0; any other
        // duration counts as muted.
        if (!result.all && result.dur == 0L) {
            fragment.requireView().findViewById<EditText>(R.id.chat_input).hint = R.string.qnxzsrg_sdsm.toText()
            fragment.requireView().findViewById<EditText>(R.id.chat_input).setText("")
            fragment.requireView().findViewById<EditText>(R.id.chat_input).isEnabled = true
            fragment.requireView().findViewById<View>(R.id.disableInput).visibility = View.GONE
        } else {
            fragment.closeInput()
            fragment.requireView().findViewById<EditText>(R.id.chat_input).setText("")
            fragment.requireView().findViewById<EditText>(R.id.chat_input).isEnabled = false
            fragment.requireView().findViewById<View>(R.id.disableInput).visibility = View.VISIBLE
            // A whole-team mute takes priority, so its hint is shown regardless of dur.
            if (result.all) {
                fragment.requireView().findViewById<EditText>(R.id.chat_input).hint = R.string.qnxzsrg_qyjyz.toText()
            } else {
                // -1 marks a mute with no end, so no timer starts; any other non-zero value, e.g.
                // 60, is passed to startMuteTimer.
                if (result.dur == -1L) {
                    fragment.requireView().findViewById<EditText>(R.id.chat_input).hint = R.string.qnxzsrg_jyzsyscyj.toText()
                } else {
                    fragment.startMuteTimer(result.dur, result.all)
                }
            }
        }
    }
}
