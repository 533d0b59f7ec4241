/*
 * Handles a debounced tap on the coin-unlock control for a Media item. Only when the login state
 * is LOGINED does it log an event and open the coin-unlock bottom dialog.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Media
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener

class GoldUnlockClickListener(private val view: View, private val time: Int, delay: Int, val outer: ActivePhotosPagerAdapter, val media: Media) :
        OnPreventRepeatedClickListener(delay) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        val login = UserManager.getInstance().judgeLoginAndShowDialog(outer.activity).first == UserManager.LoginState.LOGINED
        if (login) {
            outer.activity.actionEvent("click_gold_unlock_moment", "点击对象所在页面" - "首页图片视频预览页")
            // The dialog is stored on the activity so that GoldUnlockConfirmClickListener can
            // dismiss it. GoldUnlockDialogInit receives this listener so it can reach the adapter
            // and the media.
            outer.activity.dialog =
                    DialogUtil.showBottomDialog(outer.activity, R.layout.coins_unlock_ablum_dialog_layout, GoldUnlockDialogInit(this))
        }
    }
}
