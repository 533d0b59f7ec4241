// Part of the in-process stand-in for the NetEase NIM SDK: the one implementation of IMMessage, built by
// MessageBuilder and kept by LocalStore.
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;
import java.util.UUID;

public class LocalMessage implements IMMessage {
    private final String uuid;
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final MsgTypeEnum msgType;
    private String fromAccount;
    private String fromNick;
    private String content;
    long time;
    private MsgStatusEnum status = MsgStatusEnum.sending;
    private MsgAttachment attachment;
    private AttachStatusEnum attachStatus = AttachStatusEnum.def;
    private Map<String, Object> remoteExtension;
    private Map<String, Object> localExtension;
    private Map<String, Object> pushPayload;
    private CustomMessageConfig config;

    public LocalMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType) {
        this(sessionId, sessionType, msgType, System.currentTimeMillis());
    }

    public LocalMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, long time) {
        this.uuid = UUID.randomUUID().toString().replace("-", "");
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.fromAccount = LocalStore.get().account();
        this.fromNick = LocalStore.get().nickOf(fromAccount);
        this.time = time;
    }

    /** The recipient's copy of a one-to-one message: same message, filed under the sender's session. */
    LocalMessage(LocalMessage source, String sessionId) {
        this.uuid = source.uuid;
        this.sessionId = sessionId;
        this.sessionType = source.sessionType;
        this.msgType = source.msgType;
        this.fromAccount = source.fromAccount;
        this.fromNick = source.fromNick;
        this.content = source.content;
        this.time = source.time;
        this.status = source.status;
        this.attachment = source.attachment;
        this.attachStatus = source.attachStatus;
        this.remoteExtension = source.remoteExtension;
        this.pushPayload = source.pushPayload;
        this.config = source.config;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    /** Out when the sender is the logged-in account (or no one is logged in and the sender is unset). */
    @Override
    public MsgDirectionEnum getDirect() {
        // The direction is worked out again on each call from whoever is logged in now, so the
        // same stored message can read as Out for one account and In after another logs in. NIM
        // messages have a direction that is set when they are created or received.
        String me = LocalStore.get().account();
        if (fromAccount == null) return MsgDirectionEnum.Out;
        return fromAccount.equals(me) ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public void setFromAccount(String account) {
        this.fromAccount = account;
        this.fromNick = LocalStore.get().nickOf(account);
    }

    @Override
    public String getFromNick() {
        return fromNick;
    }

    void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return status;
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public String getAttachStr() {
        return attachment == null ? null : attachment.toJson(false);
    }

    @Override
    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    @Override
    public void setAttachStatus(AttachStatusEnum attachStatus) {
        this.attachStatus = attachStatus;
    }

    @Override
    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    @Override
    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExtension = remoteExtension;
    }

    @Override
    public Map<String, Object> getLocalExtension() {
        return localExtension;
    }

    @Override
    public void setLocalExtension(Map<String, Object> localExtension) {
        this.localExtension = localExtension;
    }

    @Override
    public Map<String, Object> getPushPayload() {
        return pushPayload;
    }

    @Override
    public void setPushPayload(Map<String, Object> pushPayload) {
        this.pushPayload = pushPayload;
    }

    @Override
    public CustomMessageConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }
}
