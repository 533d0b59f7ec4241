/*
 * Fetches the user's info, dismisses the loading indicator and sends a block request; a followed
 * user is blocked only after confirmation in a dialog when isShowDialog is true. After a
 * successful block, while the fragment is alive, a toast appears and the activity goes back 1.5
 * seconds later.
 */
package com.zalrorel.winkchat.view.msg

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.follow.FollowUtil

// Blocks the user; a followed user is confirmed in a dialog first when isShowDialog is set.
suspend fun P2PChatFragment.startBlackAccountBlock(userID:String,isShowDialog:Boolean){
    // The user info is fetched first because its follow_state decides whether confirmation is
    // needed.
    val userInfo: UserInfo = iPost.rxGetUserInfo(userID,"").checkAndGet()
    // Loading is dismissed before any dialog appears or request starts.
    dismissLoading()
    if(FollowUtil.isFollow(userInfo.follow_state)){
        if(isShowDialog){
            // Declared before assignment so the Sure listener can capture and dismiss this same
            // dialog.
            var dialog: Dialog? = null
            dialog = DialogUtil.createIosDialog(AppManager.getAppManager().currentActivity(),toText(R.string.IM_SureToBlock),
                format(toText(R.string.IM_SureToBlock_Tip),userInfo.name?:toText(R.string.Chat_Other)),
                toText(R.string.Common_Cancel),null,
                toText(R.string.Common_Sure),View.OnClickListener{
                    with(DialogUtilKt) { dialog?.tryDismiss() }
                    iPost.block(userID).startRequest {
                        // The response may arrive after the fragment is gone, so the toast and
                        // navigation run only while isAlive() holds.
                        if (isAlive()){
                            showCustomToast(getString(R.string.Privacy_BlockSuccess))
                            // The back press is posted 1500 ms later; activity may be null by
                            // then, hence the safe call.
                            HandlerPool.postDelayed(1500L){
                               activity?.onBackPressed()
                            }
                        }
                    }
                },true,true, R.color.main_color, R.color.main_color
            )
            // Cancel has a null listener, so only Sure sends the block request.
            dialog?.show()
        }else{
            iPost.block(userID).startRequest {
                if (isAlive()){
                    showCustomToast(getString(R.string.Privacy_BlockSuccess))
                    HandlerPool.postDelayed(1500L){
                        activity?.onBackPressed()
                    }
                }
            }
        }
    }else{
        // A user not followed is blocked without confirmation, whatever isShowDialog is.
        iPost.block(userID).startRequest {
            if (isAlive()){
                showCustomToast(getString(R.string.Privacy_BlockSuccess))
                HandlerPool.postDelayed(1500L){
                    activity?.onBackPressed()
                }
            }
        }
    }
}
