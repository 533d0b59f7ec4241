// Stand-in for the NetEase NIM SDK AVChatAttachment: the record of a call (type, outcome, length in seconds)
// carried by an avchat message.
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONException;
import org.json.JSONObject;

public class AVChatAttachment implements MsgAttachment {
    /**
     * The NIM SDK class also offers getType(); this stub keeps the call type only for toJson, with
     * no getter.
     */
    private final AVChatType type;
    private final AVChatRecordState state;
    private final long duration;

    public AVChatAttachment(AVChatType type, AVChatRecordState state, long duration) {
        this.type = type;
        this.state = state;
        this.duration = duration;
    }

    public AVChatRecordState getState() {
        return state;
    }

    /** Seconds. */
    public long getDuration() {
        return duration;
    }

    @Override
    public String toJson(boolean send) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", type.name());
            object.put("state", state.name());
            object.put("duration", duration);
        } catch (JSONException ignored) {
        }
        return object.toString();
    }
}
