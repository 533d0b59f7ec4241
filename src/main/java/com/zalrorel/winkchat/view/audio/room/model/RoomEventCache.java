/*
 * Bundles one room event's integer code with a message attachment and a JSON object paired with a
 * user. The constructor only stores the three values.
 */
package com.zalrorel.winkchat.view.audio.room.model;

import android.util.Pair;

import com.alibaba.fastjson.JSONObject;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public class RoomEventCache {
  public int code;
  public MsgAttachment attachment;
  public Pair<JSONObject, UserInfo> customData;

  public RoomEventCache(int code, MsgAttachment attachment, Pair<JSONObject, UserInfo> customData) {
    this.code = code;
    this.attachment = attachment;
    this.customData = customData;
  }
}
