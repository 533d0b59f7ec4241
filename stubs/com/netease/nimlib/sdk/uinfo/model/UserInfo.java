// Stand-in for the NetEase NIM SDK UserInfo: the account, name and avatar of an IM user.
package com.netease.nimlib.sdk.uinfo.model;

import java.io.Serializable;

public interface UserInfo extends Serializable {
    String getAccount();

    String getName();

    String getAvatar();
}
