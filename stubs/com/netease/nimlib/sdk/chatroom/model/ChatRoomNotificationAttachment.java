// Stand-in for the NetEase NIM SDK ChatRoomNotificationAttachment: the attachment of a chat-room notification
// message: what happened (type), to whom (targets and their nicks) and its extension.
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

public class ChatRoomNotificationAttachment implements MsgAttachment {
    /**
     * The NIM SDK class also reports who acted (getOperator, getOperatorNick); this stub records
     * only the type, targets, their nicks and the extension.
     */
    private final NotificationType type;
    private final ArrayList<String> targets;
    private final ArrayList<String> targetNicks;
    private final Map<String, Object> extension;

    public ChatRoomNotificationAttachment(NotificationType type, ArrayList<String> targets, ArrayList<String> targetNicks, Map<String, Object> extension) {
        this.type = type;
        this.targets = targets;
        this.targetNicks = targetNicks;
        this.extension = extension;
    }

    public NotificationType getType() {
        return type;
    }

    public ArrayList<String> getTargets() {
        return targets;
    }

    public ArrayList<String> getTargetNicks() {
        return targetNicks;
    }

    public Map<String, Object> getExtension() {
        return extension;
    }

    @Override
    public String toJson(boolean send) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", type.getValue());
            if (targets != null) object.put("targets", new JSONArray(targets));
            if (targetNicks != null) object.put("tarNick", new JSONArray(targetNicks));
            if (extension != null) object.put("ext", new JSONObject(extension));
        } catch (JSONException ignored) {
        }
        return object.toString();
    }
}
