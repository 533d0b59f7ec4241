package com.zalrorel.winkchat.event;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

/**
 * The config an online event carries for one client: JSON {"net_state": type, "online_state": code}
 * with the network type of NetworkUtil and the code of OnlineStateCode.
 */
public class OnlineStateEventConfig {
    public static final String KEY_NET_STATE = "net_state";
    public static final String KEY_ONLINE_STATE = "online_state";

    public static String buildConfig(int netState, int onlineState) {
        JSONObject json = new JSONObject();
        json.put(KEY_NET_STATE, netState);
        json.put(KEY_ONLINE_STATE, onlineState);
        return json.toJSONString();
    }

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
