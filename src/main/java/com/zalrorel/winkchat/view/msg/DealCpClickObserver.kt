/*
 * Handles the server reply after the user acts on a CP invite in the private chat. The integer
 * result picks the next screen. Results 0 and 1 both open the ring screen as the receiving side,
 * carrying the invite's sender, proposal id, message and the chat message's uuid; 0 also marks it
 * as handled. Result 2 opens the current user's love space, and any other value opens nothing.
 */
package com.zalrorel.winkchat.view.msg

import android.content.Intent
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cp.LoveSpaceActivity
import com.zalrorel.winkchat.cp.SendRingActivity
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.CPInvite
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.showToast

class DealCpClickObserver(private val fragment:P2PChatFragment,private val data: CPInvite, private val msg: Msg,observer: INetObserver) :NetResult<Int>(observer) {
    override fun onSuccess(result: Int) {
        if (result == 0) {
            fragment.startActivity(
                Intent(fragment.context, SendRingActivity::class.java)
                    .putExtra("isReceive", true)
                    .putExtra("userId", data.from_id)
                    .putExtra("proposalId", data.proposal_id)
                    .putExtra("msg", data.message)
                    .putExtra("isHandle", true)
                    .putExtra("uuid", msg.imMsg.uuid)
                    .putExtra("isSelf", UserManager.getInstance().isMe(data.from_id)))
        } else if (result == 1) {
            fragment.startActivity(
                Intent(fragment.context, SendRingActivity::class.java)
                    .putExtra("isReceive", true)
                    .putExtra("userId", data.from_id)
                    .putExtra("proposalId", data.proposal_id)
                    .putExtra("msg", data.message)
                    .putExtra("uuid", msg.imMsg.uuid)
                    .putExtra("isSelf", UserManager.getInstance().isMe(data.from_id)))
        } else if (result == 2) {
            fragment.startActivity(
                Intent(fragment.context, LoveSpaceActivity::class.java)
                    .putExtra("userId",UserManager.getInstance().userId)
            )
        }
    }

    override fun onError(code: Int, error: Throwable): Boolean {
        super.onError(code, error)
        // An expired proposal arrives as an error whose message is PROPOSE_INVALID. It gets its
        // own toast, and true is returned to mark the error as handled; every other error returns
        // false.
        if (error.message == "PROPOSE_INVALID") {
            showToast(R.string.CP_ConfessionOverdue)
            return true
        }
        return false
    }

    override fun onComplete() {
        super.onComplete()
        // The loading indicator is dismissed once the request completes.
        dismissLoading()
    }
}
