// Stand-in for the NetEase NIM SDK NosTokenSceneConfig: expiry (days) of uploaded files per scene.
package com.netease.nimlib.sdk;

public class NosTokenSceneConfig {
    private int imSceneExpireTime;
    private int profileSceneExpireTime;

    public void updateDefaultIMSceneExpireTime(int expireTime) {
        imSceneExpireTime = expireTime;
    }

    public void updateDefaultProfileSceneExpireTime(int expireTime) {
        profileSceneExpireTime = expireTime;
    }
}
