// Part of the in-process stand-in for the NetEase NIM SDK: a user profile kept by LocalStore. An account gets
// one when it logs in; entering a chat room with a nick and avatar fills those in.
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

final class LocalUserInfo implements NimUserInfo {
    private final String account;
    String name;
    String avatar;
    GenderEnum gender = GenderEnum.UNKNOWN;
    String extension;
    String birthday;

    LocalUserInfo(String account) {
        this.account = account;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public GenderEnum getGenderEnum() {
        return gender;
    }

    @Override
    public String getExtension() {
        return extension;
    }

    @Override
    public java.util.Map<String, Object> getExtensionMap() {
        if (extension == null || extension.isEmpty()) return null;
        try {
            org.json.JSONObject json = new org.json.JSONObject(extension);
            java.util.Map<String, Object> map = new java.util.HashMap<>();
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
            return map;
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    @Override
    public String getBirthday() {
        return birthday;
    }
}
