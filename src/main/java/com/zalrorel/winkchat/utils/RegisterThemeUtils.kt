/*
 * Subscribes or unsubscribes the device from a Firebase Cloud Messaging topic picked by the
 * current user's VIP flag and the app language, and records the state in the preference key
 * firemessage. Only English, Arabic and Indonesian map to topics; with any other language no
 * request is made. Requests are asynchronous, and only a successful result changes the stored
 * flag.
 */
package com.zalrorel.winkchat.utils

import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.zalrorel.winkchat.manager.UserManager
import com.luck.picture.lib.tools.SPUtils

object RegisterThemeUtils {
    @JvmStatic
    fun checkThemeRegister() {
        // Does nothing until user info is loaded; the first matching language check decides the
        // topic.
        if (UserManager.getInstance().userInfo != null) {
            if (UserManager.getInstance().userInfo.vip) {
                if (LanguageManager.isEnglish()) {
                    registerThemeMethod("VIP_SIGN_en")
                } else if (LanguageManager.isAr()) {
                    registerThemeMethod("VIP_SIGN_ar")
                } else if (LanguageManager.isIndonesia()) {
                    registerThemeMethod("VIP_SIGN_id")
                }
            } else {
                if (LanguageManager.isEnglish()) {
                    registerThemeMethod("UnVIP_SIGN_en")
                } else if (LanguageManager.isAr()) {
                    registerThemeMethod("UnVIP_SIGN_ar")
                } else if (LanguageManager.isIndonesia()) {
                    registerThemeMethod("UnVIP_SIGN_id")
                }
            }
        }
    }


    /**
     * A null topic throws NullPointerException at the !! before any request; a failed subscription
     * leaves firemessage unchanged.
     */
    fun registerThemeMethod(languageStrg: String?) {
        FirebaseMessaging.getInstance().subscribeToTopic(languageStrg!!)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    SPUtils.getInstance().put("firemessage", true)
                }
            }
    }

    @JvmStatic
    fun cancleRegisterTheme() {
        // Reads userInfo without a null check, so callers must have user info loaded; the topic is
        // chosen the same way as when subscribing.
        if (UserManager.getInstance().userInfo.vip) {
            if (LanguageManager.isEnglish()) {
                unRegisterThemeMethod("VIP_SIGN_en")
            } else if (LanguageManager.isAr()) {
                unRegisterThemeMethod("VIP_SIGN_ar")
            } else if (LanguageManager.isIndonesia()) {
                unRegisterThemeMethod("VIP_SIGN_id")
            }
        } else {
            if (LanguageManager.isEnglish()) {
                unRegisterThemeMethod("UnVIP_SIGN_en")
            } else if (LanguageManager.isAr()) {
                unRegisterThemeMethod("UnVIP_SIGN_ar")
            } else if (LanguageManager.isIndonesia()) {
                unRegisterThemeMethod("UnVIP_SIGN_id")
            }
        }
    }

    fun unRegisterThemeMethod(languageStrg: String?) {
        // Same null rule as registerThemeMethod; on success the flag is set back to false.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(languageStrg!!)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.i("info", "取消訂閱")
                    SPUtils.getInstance().put("firemessage", false)
                }
            }
    }
}
