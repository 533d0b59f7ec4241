/*
 * Gives callers a single static entry point for third-party login, callable from Java through
 * @JvmStatic, and delegates straight to OtherLoginActivity.startActivity, so a call made while a
 * login page is open is silently ignored.
 */
package com.zalrorel.winkchat.view.login

import android.app.Activity
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlin.jvm.JvmStatic

class OtherLoginUtil {

    companion object {
        /**
         * 获取其他平台的登录信息
         * @param activity 用于打开登录页的activity
         * @param media 指定哪个平台
         * @param listener 登录成功后返回的数据：token、token secret（没有时为空串）、userId。
         * 失败时只提示，不回调
         */
        @JvmStatic
        fun login(
            activity: Activity,
            media: SHARE_MEDIA,
            listener: (t: String, ts: String, userId: String) -> Unit
        ) {
            OtherLoginActivity.startActivity(activity, media, listener)
        }
    }
}
