/*
 * Lists the tags handed back with each response, so a single onCallbackListener can tell which
 * request completed and branch on it.
 */
package com.zalrorel.winkchat.model.http.retrofit;

public class ResponseType {

    public enum type {
        GET_MOMENT,
        UPLOAD_SHOT,
        UPLOAD_BITMAP,
        GET_USER_INFO,
        GET_ORDER_INFO_BY_WX_PAY,
        GET_ORDER_INFO_BY_ALI_PAY,
        CHECK_ORDER_BY_ALI_PAY,
        CHECK_ORDER_BY_WX_PAY,
        GET_USER_FULL,
        GET_COIN,
        FORGOT_PASSWORD2,
        CHECK_GOOGLE_PAY,
        SHARE_OK,
        TRANSLATE,
        SET_LANGUAGE,
        REPORT_SCREEN_SHOT,
        HELP_REPORT,
        DEFAULT,
        ANDROID_ID
    }

}
