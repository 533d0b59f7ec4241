/*
 * Asks the user to confirm joining a game, showing the ante and the ante scaled by one minus the
 * room's turn_fee_ratio. The ante travels in the fragment arguments, but the OK callback is kept
 * in a companion field set by createInstance, so createInstance must run before the dialog is
 * shown. Pressing OK saves the "no alert" toggle, dismisses the dialog, then invokes the callback.
 */
package com.zalrorel.winkchat.chatRoom.plate

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseDialogFragment

class JoinAlertDialog : BaseDialogFragment() {

    companion object {
        /**
         * A lambda cannot go into a Bundle, so it lives here; every instance shares it, and a
         * later createInstance replaces it for any dialog still open.
         */
        private var clickListener: ((BaseDialogFragment, View) -> Unit)? = null

        fun createInstance(
            ante: Int,
            okClickListener: (BaseDialogFragment, View) -> Unit
        ): JoinAlertDialog {
            this.clickListener = okClickListener
            val instance = JoinAlertDialog()
            val bundle = Bundle()
            bundle.putInt("ante", ante)
            instance.arguments = bundle
            return instance
        }
    }

    override fun getLayoutId() = R.layout.dialog_join_alert

    override fun onDestroy() {
        super.onDestroy()
        // A fragment recreated after rotation reads this same field, so the callback is cleared
        // only on a real destroy.
        if (activity?.isChangingConfigurations != true) {
            clickListener = null
        }
    }

    override fun initView(rootView: View) {
        // With ante 100 and turn_fee_ratio 0.25, the text gets 100 and (100 * 0.75).toInt() = 75;
        // toInt truncates any fraction. A missing config or room throws here.
        val winRateBonus = 1 - Config.getConfigValue()!!.room!!.turn_fee_ratio
        // Missing arguments give an ante of 0.
        val ante = arguments?.getInt("ante") ?: 0

        requireView().findViewById<TextView>(R.id.content).text = getString(
            R.string.WheelFortune_JoinGameTip,
            ante.toString(),
            (ante * winRateBonus).toInt().toString()
        )

        requireView().findViewById<TextView>(R.id.cancel).setOnClickListener(object :
            OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                dismiss()
            }
        })

        requireView().findViewById<TextView>(R.id.ok).setOnClickListener(object :
            OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // The toggle is saved only on OK; cancel leaves the cached flag unchanged.
                CacheManager.putBoolean(
                    "turn_game_join_coin_alert",
                    requireView().findViewById<TextView>(R.id.noAlert).isSelected
                )
                dismiss()
                clickListener?.invoke(this@JoinAlertDialog, requireView().findViewById<TextView>(R.id.ok))
            }
        })

        requireView().findViewById<TextView>(R.id.noAlert).setOnClickListener(object :
            OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // The selected state acts as the checkbox value that OK reads.
                requireView().findViewById<TextView>(R.id.noAlert).isSelected =
                    !requireView().findViewById<TextView>(R.id.noAlert).isSelected
            }
        })
    }
}
