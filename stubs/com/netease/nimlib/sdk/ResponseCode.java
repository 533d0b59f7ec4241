// Result codes used by the in-process stand-in of the NetEase NIM SDK (com.netease.nimlib.local).
package com.netease.nimlib.sdk;

public final class ResponseCode {
    public static final int RES_SUCCESS = 200;
    public static final int RES_EUNAUTHORIZED = 302;
    /** The client is not logged in. */
    public static final int RES_UNLOGIN = 401;
    public static final int RES_FORBIDDEN = 403;
    public static final int RES_ENONEXIST = 404;
    public static final int RES_EPARAM = 414;
    public static final int RES_EXCEPTION = 1000;
    /** The one-to-one recipient has put the sender on its black list. */
    public static final int RES_IN_BLACK_LIST = 7101;
    /** The member is muted in the chat room. */
    public static final int RES_CHATROOM_MUTED = 13004;

    private ResponseCode() {
    }
}
