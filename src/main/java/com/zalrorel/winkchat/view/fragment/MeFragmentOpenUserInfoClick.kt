/*
 * Opens the signed-in user's own profile, using UserManager's user id. From LOLLIPOP on, it calls
 * jumpToUserInfoActivity with the small avatar and nickname views. Older versions start
 * UserInfoActivity directly.
 */
package com.zalrorel.winkchat.view.fragment

import android.os.Build
import android.text.TextUtils
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.jumpToUserInfoActivity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.zalrorel.winkchat.view.user.UserInfoActivity
import android.content.Intent

/**
 * 避免快速多次点击的点击监听.
 */
class MeFragmentOpenUserInfoClick(
    private val view: View,
    private val time: Int,
    delay: Int,
    private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {
    /**
     * 点击时执行
     *
     * @param v 当前被点击的视图
     */
    override fun onPreventClick(v: View?) {
        // A null view is reported, and handling continues.
        if (v == null) {
            uploadNullPointerException()
        }
        // If the id is empty or null, the click does nothing.
        if (!TextUtils.isEmpty(UserManager.getInstance().userId)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // requireView throws IllegalStateException if the fragment's view has been
                // destroyed.
                fragment.jumpToUserInfoActivity(
                    UserManager.getInstance().userId,
                    fragment.requireView().findViewById<HeaderView>(R.id.avatar_small),
                    fragment.requireView().findViewById<UserInfoView>(R.id.nick_name)
                )
            } else {
                // The id is passed under the literal key "account_key", and the avatar and
                // nickname views are not used on this path.
                fragment.startActivity(Intent(fragment.context, UserInfoActivity::class.java).apply {
                    putExtra("account_key", UserManager.getInstance().userId)
                })
            }
        }
    }

}
