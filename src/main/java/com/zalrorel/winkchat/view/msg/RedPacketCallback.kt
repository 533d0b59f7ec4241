/*
 * Handles the response to picking a red packet in a one-to-one chat. Every parsed body builds a
 * new `HomeRedPackageDialog`, stores it on the fragment and shows it; which setters run depends on
 * whether the pick succeeded or on the server's description. Each dialog redraws the fragment's
 * chat list when dismissed. A transport failure only shows a retry toast.
 */
package com.zalrorel.winkchat.view.msg

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.PickedRedpacket
import com.zalrorel.winkchat.utils.extend.showDebugToast
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.alert.HomeRedPackageDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RedPacketCallback(private val fragment: P2PChatFragment, private val pickId: Long) :
    Callback<BaseBean<PickedRedpacket>> {

    override fun onResponse(
        call: Call<BaseBean<PickedRedpacket>>,
        response: Response<BaseBean<PickedRedpacket>>
    ){
        // A detached fragment has no context; this check is what makes the later `context!!` calls
        // hold.
        if (fragment.context == null) return
        // Retrofit gives a null body for non-2xx responses, so no dialog is shown then.
        response.body()?.let {
            // Success with data: the dialog gets the picked packet and the id of the packet
            // picked.
            if (it.isOk && it.result != null) {
                fragment.homeRedPackageDialog = HomeRedPackageDialog(fragment.context!!)
                fragment.homeRedPackageDialog!!.setRedpacket(it.result)
                fragment.homeRedPackageDialog!!.setRedId(pickId)
                // Redraws the whole adapter after the dialog closes, not just one row.
                fragment.homeRedPackageDialog?.setOnDismissListener { dialog ->
                    fragment.adapter.notifyDataSetChanged()
                }
                fragment.homeRedPackageDialog!!.show()
            } else {
                // Matched ignoring case; this dialog gets only the id and no packet data.
                if ("REDPACKET_UNPICKED".equals(it.description, true)) {
                    fragment.homeRedPackageDialog = HomeRedPackageDialog(fragment.context!!)
                    fragment.homeRedPackageDialog!!.setRedId(pickId)
                    fragment.homeRedPackageDialog?.setOnDismissListener { dialog ->
                        fragment.adapter.notifyDataSetChanged()
                    }
                    fragment.homeRedPackageDialog!!.show()
                } else if ("REDPACKET_EXPIRED" == it.description) {
                    fragment.homeRedPackageDialog = HomeRedPackageDialog(fragment.context!!)
                    fragment.homeRedPackageDialog!!.setRedId(pickId)
                    fragment.homeRedPackageDialog!!.setExpired()
                    fragment.homeRedPackageDialog?.setOnDismissListener { dialog ->
                        fragment.adapter.notifyDataSetChanged()
                    }
                    fragment.homeRedPackageDialog!!.show()
                } else {
                    // Any other description still shows a dialog with whatever `result` holds,
                    // which may be null, and also shows the description as a debug toast.
                    fragment.homeRedPackageDialog = HomeRedPackageDialog(fragment.context!!)
                    fragment.homeRedPackageDialog!!.setRedpacket(it.result)
                    fragment.homeRedPackageDialog!!.setRedId(pickId)
                    fragment.homeRedPackageDialog?.setOnDismissListener { dialog ->
                        fragment.adapter.notifyDataSetChanged()
                    }
                    fragment.homeRedPackageDialog!!.show()
                    it.description.showDebugToast()
                }
            }
        }

    }

    /**
     * Runs on network errors or when the response cannot be converted; no dialog is created.
     */
    override fun onFailure(call: Call<BaseBean<PickedRedpacket>>, t: Throwable) {
        if (fragment.context == null) return
        showToast(fragment.getString(R.string.Chat_GetRedpacketDataFailedTryAgain))
    }

}
