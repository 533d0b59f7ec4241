// Stand-in for the NetEase NIM SDK NIMPushClient (a push service, plain stand-in): keeps the app's handler of
// push-notification taps.
package com.netease.nimlib.sdk.mixpush;

public final class NIMPushClient {
    private static MixPushMessageHandler handler;

    private NIMPushClient() {
    }

    public static void registerMixPushMessageHandler(MixPushMessageHandler messageHandler) {
        handler = messageHandler;
    }

}
