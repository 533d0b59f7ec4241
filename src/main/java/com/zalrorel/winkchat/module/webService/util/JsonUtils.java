package com.zalrorel.winkchat.module.webService.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Type;

/**
 * JSON of the in-app web server. Every reply shares one envelope: isSuccess, errorCode, errorMsg
 * and, on success, data.
 */
public class JsonUtils {

    /** The envelope of a successful reply carrying data. */
    public static String successfulJson(Object data) {
        JSONObject json = new JSONObject();
        json.put("isSuccess", true);
        json.put("errorCode", 200);
        json.put("data", data);
        return json.toJSONString();
    }

    /** The envelope of a failed reply. */
    public static String failedJson(int code, String message) {
        JSONObject json = new JSONObject();
        json.put("isSuccess", false);
        json.put("errorCode", code);
        json.put("errorMsg", message);
        return json.toJSONString();
    }

    /** The request body as the handler's parameter type. */
    public static <T> T parseJson(String json, Type type) {
        return JSON.parseObject(json, type);
    }
}
