// Stand-in for the NetEase NIM SDK MixPushService: reads an IM push out of an intent delivered by FCM.
package com.netease.nimlib.sdk.mixpush;

import android.content.Intent;

public interface MixPushService {
    boolean isFCMIntent(Intent intent);

    String parseFCMPayload(Intent intent);
}
