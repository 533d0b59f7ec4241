// Stand-in for the NetEase NIM SDK SDKOptions: settings handed to NIMClient.init of the in-process IM client.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

public class SDKOptions {
    public String appKey;
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public String sdkStorageRootPath;
    public boolean preloadAttach = true;
    public int thumbnailSize;
    public UserInfoProvider userInfoProvider;
    public MixPushConfig mixPushConfig;
    public NosTokenSceneConfig mNosTokenSceneConfig;
}
