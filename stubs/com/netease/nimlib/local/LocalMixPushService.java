// Part of the in-process stand-in for the NetEase NIM SDK (push service, plain stand-in): an IM push delivered
// through FCM is taken to be an FCM intent (extra "google.message_id") carrying the payload JSON in the extra
// "payload".
package com.netease.nimlib.local;

import android.content.Intent;

import com.netease.nimlib.sdk.mixpush.MixPushService;

public final class LocalMixPushService implements MixPushService {
    static final String EXTRA_MESSAGE_ID = "google.message_id";
    static final String EXTRA_PAYLOAD = "payload";

    @Override
    public boolean isFCMIntent(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_MESSAGE_ID) && intent.getStringExtra(EXTRA_PAYLOAD) != null;
    }

    @Override
    public String parseFCMPayload(Intent intent) {
        return isFCMIntent(intent) ? intent.getStringExtra(EXTRA_PAYLOAD) : null;
    }
}
