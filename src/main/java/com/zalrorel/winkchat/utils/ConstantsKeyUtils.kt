package com.zalrorel.winkchat.utils

object ConstantsKeyUtils {
    /**
     * 是否是谷歌Pro
     */
    const val GOOGLE_PRO = "google_pro"

    /**
     * vip 签名 阿拉伯语版本
     */
    const val VIP_SIGN_AR = "VIP_SIGN_ar"

    /**
     * vip 签名 印尼语版本
     */
    const val VIP_SIGN_ID = "VIP_SIGN_id"

    /**
     * vip 签名 英语版本
     */
    const val VIP_SIGN_EN = "VIP_SIGN_en"

    /**
     * 非vip 签名 阿拉伯语版本
     */
    const val UNVIP_SIGN_AR = "UnVIP_SIGN_ar"

    /**
     * 非vip 签名 印尼语版本
     */
    const val UnVIP_SIGN_ID = "UnVIP_SIGN_id"

    /**
     * 非vip 签名 英语版本
     */
    const val UNVIP_SIGN_EN = "UnVIP_SIGN_en"
}
