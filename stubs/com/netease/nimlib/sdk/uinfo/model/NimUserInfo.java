// Stand-in for the NetEase NIM SDK NimUserInfo: a user profile kept by the in-process IM client.
package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;

public interface NimUserInfo extends UserInfo {
    GenderEnum getGenderEnum();

    /** Free JSON the app stores with the profile. */
    String getExtension();

    /** The extension read as a map of its JSON object's fields (null when there is none). */
    java.util.Map<String, Object> getExtensionMap();

    /** Birthday as "yyyy-MM-dd", or null when none is set. */
    String getBirthday();
}
