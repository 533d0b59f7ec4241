// Stand-in for the NetEase NIM SDK FCMTokenService (a push service, plain stand-in): takes the FCM token the app
// is given and keeps it; the in-process IM client registers it with no server.
package com.netease.nimlib.mixpush.fcm;

public class FCMTokenService {
    private static volatile String token;

    public void onNewToken(String newToken) {
        token = newToken;
    }
}
