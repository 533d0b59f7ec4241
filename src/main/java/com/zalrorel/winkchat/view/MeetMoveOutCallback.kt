/*
 * Handles the server reply to moving user uid out of the MeetFragment list. On success it removes
 * that user from fragment.meetList, makes the last remaining entry curUser, fetches more users
 * when five or fewer remain, and refreshes mAdatper. On a missing or failed body, a logged-in VIP
 * with enough coin sees MeetResetAlert, a VIP short of coin gets the pay alert, and anyone else
 * gets a VIPDialog. In the alert and dialog paths the entry is removed only when the alert or
 * dialog reports success.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.view.alert.MeetResetAlert
import com.zalrorel.winkchat.view.user.VIPDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MeetMoveOutCallback(private val fragment: MeetFragment, private val uid: String) :
    Callback<BaseBean<Boolean>> {
    override fun onFailure(call: Call<BaseBean<Boolean>>, t: Throwable) {

    }

    override fun onResponse(
        call: Call<BaseBean<Boolean>>,
        response: Response<BaseBean<Boolean>>
    ) {
        val body = response.body()
        if (body != null && body.isOk) {
            if (fragment.meetList.isNotEmpty()) {
                // Searches from the end and removes only the last entry whose id equals uid.
                for (index in fragment.meetList.size - 1 downTo 0) {
                    if (fragment.meetList.getOrNull(index)?.id == uid) {
                        fragment.meetList.removeAt(index)
                        break
                    }
                }
            }
            // The last entry becomes curUser; for example, three users left means index 2.
            if (fragment.meetList.isNotEmpty()) {
                fragment.curUser = fragment.meetList.get(fragment.meetList.size - 1)
            }
            // Five or fewer left triggers another fetch; for example, a removal that takes 6 down
            // to 5 does.
            if (fragment.meetList.size <= 5) {
                fragment.getMeetUsers()
            }
            fragment.mAdatper!!.notifyDataSetChanged()
        } else {
            if (UserManager.getInstance().loginState == UserManager.LoginState.LOGINED && UserManager.getInstance().userInfo.vip) {
                // Coin must reach the configured meet_price; a null config falls through to the
                // pay alert.
                if (Config.getConfig() != null && UserManager.getInstance().userInfo.coin.toInt() >= Config.getConfig().result.meet_price) {
                    MeetResetAlert.show(fragment, object : MeetResetAlert.ClickCallBack {
                        override fun backCall(status: Int) {
                            // A positive status removes the user; unlike the success path, this
                            // loop removes the first match, not the last.
                            if (status > 0) {
                                for (index in fragment.meetList.indices) {
                                    if (fragment.meetList.getOrNull(index)?.id == uid) {
                                        fragment.meetList.removeAt(index)
                                        break
                                    }
                                }
                            }
                            fragment.mAdatper!!.notifyDataSetChanged()
                        }
                    })
                } else {
                    fragment.showPayAlert()
                    fragment.mAdatper!!.notifyDataSetChanged()
                }
            } else {
                try {
                    // Returns early while a VIP dialog is already showing, so a second one never
                    // stacks.
                    if (fragment.show?.isShowing == true) {
                        return
                    }

                    val activity = fragment.activity as? BaseActivity ?: return
                    fragment.show = VIPDialog.show(activity, 14)
                    fragment.show!!.setOnDismissListener {
                        // Clearing fragment.show lets a later failed reply open a new dialog.
                        fragment.show = null
                        if (VIPDialog.isOpened) {
                            for (index in fragment.meetList.indices) {
                                if (fragment.meetList.getOrNull(index)?.id == uid) {
                                    fragment.meetList.removeAt(index)
                                    break
                                }
                            }
                        }
                        fragment.mAdatper!!.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                    LogUtil.e("cue", "MeetFragment.onResponse 466 : $e")
                }
            }
        }
    }

}
