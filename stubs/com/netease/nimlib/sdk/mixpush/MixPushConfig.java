// Stand-in for the NetEase NIM SDK MixPushConfig: the app's vendor-push settings handed over in SDKOptions (a push
// service: the in-process IM client keeps them and registers with no vendor).
package com.netease.nimlib.sdk.mixpush;

public class MixPushConfig {
    public String fcmCertificateName;
    public String hwAppId;
    public String hwCertificateName;
    public String xmAppId;
    public String xmAppKey;
    public String xmCertificateName;
    public String mzAppId;
    public String mzAppKey;
    public String mzCertificateName;
    public String vivoCertificateName;
    public String oppoAppId;
    public String oppoAppKey;
    public String oppoAppSercet;
    public String oppoCertificateName;
}
