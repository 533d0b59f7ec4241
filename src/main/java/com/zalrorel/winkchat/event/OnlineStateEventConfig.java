package com.zalrorel.winkchat.event;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

/**
 * Reads the config an online event carries for one client: JSON {"online_state": code} with the
 * code of OnlineStateCode.
 */
public class OnlineStateEventConfig {
    public static final String KEY_ONLINE_STATE = "online_state";

    /**
     * The client's state, or null when it sent no config or none that can be read.
     */
    public static OnlineState parseConfig(String config, int clientType) {
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        try {
            JSONObject json = JSONObject.parseObject(config);
            if (json == null || !json.containsKey(KEY_ONLINE_STATE)) {
                return null;
            }
            OnlineStateCode code = OnlineStateCode.getOnlineStateCode(json.getIntValue(KEY_ONLINE_STATE));
            return code == null ? null : new OnlineState(clientType, code);
        } catch (Exception e) {
            return null;
        }
    }
}
