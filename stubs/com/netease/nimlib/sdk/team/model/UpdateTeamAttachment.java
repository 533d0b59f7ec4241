// Stand-in for the NetEase NIM SDK UpdateTeamAttachment: the attachment of a "team profile changed" notification
// message, with the changed fields.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONObject;

import java.util.Map;

public class UpdateTeamAttachment implements MsgAttachment {
    private final Map<String, Object> updatedFields;

    public UpdateTeamAttachment(Map<String, Object> updatedFields) {
        this.updatedFields = updatedFields;
    }

    @Override
    public String toJson(boolean send) {
        return new JSONObject(updatedFields).toString();
    }
}
