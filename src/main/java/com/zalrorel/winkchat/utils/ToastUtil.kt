package com.zalrorel.winkchat.utils

import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.view.toast.IToast

/**
 * Short toasts that need no context at hand.
 */
object ToastUtil {

    @JvmStatic
    fun toastShort(text: String) {
        IToast.show(SampleApplicationLike.getApp(), text)
    }
}
