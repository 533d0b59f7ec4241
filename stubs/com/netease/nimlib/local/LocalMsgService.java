// Part of the in-process stand-in for the NetEase NIM SDK: MsgService and MsgServiceObserve over LocalStore.
// There is no server: sending stores the message as sent (and files a one-to-one message with its recipient's
// sessions in this same store; one to a recipient who has put the sender on its black list fails, code 7101) and tells the status and recent-session observers; saving stores a message as
// given; queries, recent sessions and unread counts are read from the store.
package com.netease.nimlib.local;

import android.net.Uri;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocalMsgService implements MsgService, MsgServiceObserve {
    private final LocalStore store = LocalStore.get();

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        if (message == null || message.getSessionId() == null) return LocalFuture.failed(ResponseCode.RES_EPARAM);
        RecentContact recent;
        boolean sent;
        boolean blocked;
        synchronized (store.lock) {
            LocalStore.AccountData data = store.current();
            LocalStore.Session session = store.session(data, message.getSessionId(), message.getSessionType(), true);
            sent = store.status == StatusCode.LOGINED;
            if (message instanceof LocalMessage && !resend) ((LocalMessage) message).time = System.currentTimeMillis();
            if (sent) {
                message.setFromAccount(store.account());
                MsgAttachment attachment = message.getAttachment();
                if (attachment instanceof ImageAttachment) {
                    ImageAttachment image = (ImageAttachment) attachment;
                    if (image.getPath() != null && new File(image.getPath()).exists()) {
                        image.setUrl(Uri.fromFile(new File(image.getPath())).toString());
                        message.setAttachStatus(AttachStatusEnum.transferred);
                    } else {
                        sent = false;
                        message.setAttachStatus(AttachStatusEnum.fail);
                    }
                }
            }
            blocked = sent && message.getSessionType() == SessionTypeEnum.P2P
                    && store.dataOf(message.getSessionId()).blackList.contains(store.account());
            if (blocked) sent = false;
            message.setStatus(sent ? MsgStatusEnum.success : MsgStatusEnum.fail);
            store.insert(session, message);
            recent = store.recentOf(session);
            // Delivery happens in this process: the recipient's copy is written straight into that
            // account's data in this store, and no receive observer fires for it now.
            if (sent) deliver(message);
        }
        store.post(LocalStore.TOPIC_MSG_STATUS, message);
        store.post(LocalStore.TOPIC_RECENT_CONTACT, Collections.singletonList(recent));
        if (blocked) return LocalFuture.failed(ResponseCode.RES_IN_BLACK_LIST);
        if (!sent) {
            return LocalFuture.failed(store.status == StatusCode.LOGINED ? ResponseCode.RES_ENONEXIST : ResponseCode.RES_UNLOGIN);
        }
        return LocalFuture.success(null);
    }

    /**
     * Files a sent one-to-one message with the recipient, another account of this client, and a team message
     * with the team's other members: it shows there as received (unread, unless its config says otherwise) the
     * next time that account is logged in. A custom attachment travels as its JSON and is read back with the
     * registered parser. The registered filters may drop it.
     * Call with the lock held.
     */
    private void deliver(IMMessage message) {
        if (!(message instanceof LocalMessage)) return;
        if (message.getSessionType() == SessionTypeEnum.P2P) {
            deliver(message, message.getSessionId(), store.account());
        } else if (message.getSessionType() == SessionTypeEnum.Team) {
            LocalTeam team = store.current().teams.get(message.getSessionId());
            if (team == null) return;
            for (LocalTeamMember member : team.members.values()) {
                if (member.isInTeam()) deliver(message, member.getAccount(), message.getSessionId());
            }
        }
    }

    /** Files the message with the account, in its session of the given id. */
    private void deliver(IMMessage message, String to, String sessionId) {
        String me = store.account();
        if (to.equals(me)) return;
        LocalStore.AccountData theirs = store.dataOf(to);
        LocalMessage copy = new LocalMessage((LocalMessage) message, sessionId);
        if (copy.getMsgType() == MsgTypeEnum.custom && copy.getAttachment() != null && store.attachmentParser != null) {
            copy.setAttachment(store.attachmentParser.parse(copy.getAttachment().toJson(true)));
        }
        for (IMMessageFilter filter : store.messageFilters) {
            if (filter.shouldIgnore(copy)) return;
        }
        LocalStore.Session session = store.session(theirs, sessionId, message.getSessionType(), true);
        store.insert(session, copy);
        if (copy.getConfig() == null || copy.getConfig().enableUnreadCount) session.unread++;
    }

    @Override
    public InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify) {
        return save(message, notify, -1);
    }

    @Override
    public InvocationFuture<Void> saveMessageToLocalEx(IMMessage message, boolean notify, long time) {
        return save(message, notify, time);
    }

    /**
     * Stores the message as it is. A message from another account counts as received: the registered filters
     * may drop it, and it is unread unless its session is open or its config says otherwise. With notify the
     * receive observers get it too.
     */
    private InvocationFuture<Void> save(IMMessage message, boolean notify, long time) {
        if (message == null || message.getSessionId() == null) return LocalFuture.failed(ResponseCode.RES_EPARAM);
        boolean incoming = message.getDirect() == MsgDirectionEnum.In;
        if (incoming) {
            for (IMMessageFilter filter : store.messageFilters) {
                if (filter.shouldIgnore(message)) return LocalFuture.success(null);
            }
        }
        RecentContact recent;
        synchronized (store.lock) {
            if (time >= 0 && message instanceof LocalMessage) ((LocalMessage) message).time = time;
            LocalStore.AccountData data = store.current();
            LocalStore.Session session = store.session(data, message.getSessionId(), message.getSessionType(), true);
            boolean known = session.indexOf(message.getUuid()) >= 0;
            store.insert(session, message);
            if (incoming && !known && !store.isChatting(data, session)
                    && (message.getConfig() == null || message.getConfig().enableUnreadCount)) {
                session.unread++;
            }
            recent = store.recentOf(session);
        }
        if (notify) store.post(LocalStore.TOPIC_RECEIVE_MESSAGE, Collections.singletonList(message));
        store.post(LocalStore.TOPIC_RECENT_CONTACT, Collections.singletonList(recent));
        return LocalFuture.success(null);
    }

    /** Writes the stored copy of the message (status, content, attachment, extensions) back into the store. */
    @Override
    public void updateIMMessageStatus(IMMessage message) {
        replace(message);
    }

    @Override
    public void updateIMMessage(IMMessage message) {
        replace(message);
    }

    private void replace(IMMessage message) {
        if (message == null) return;
        synchronized (store.lock) {
            LocalStore.Session session = store.session(store.current(), message.getSessionId(), message.getSessionType(), false);
            if (session == null) return;
            int index = session.indexOf(message.getUuid());
            if (index >= 0) session.messages.set(index, message);
        }
    }

    /** Withdraws a message this account sent: it leaves the store, and a one-to-one message also leaves its
     * recipient's sessions (uncounted if it was still unread, the unread ones being the latest). */
    @Override
    public InvocationFuture<Void> revokeMessage(IMMessage message) {
        if (message == null) return LocalFuture.failed(ResponseCode.RES_EPARAM);
        RecentContact recent;
        synchronized (store.lock) {
            // No time limit is checked and no revoke notification is posted here. NIM refuses
            // messages older than its revoke window and tells the other side through
            // observeRevokeMessage.
            if (store.status != StatusCode.LOGINED) return LocalFuture.failed(ResponseCode.RES_UNLOGIN);
            LocalStore.Session session = store.session(store.current(), message.getSessionId(), message.getSessionType(), false);
            int index = session == null ? -1 : session.indexOf(message.getUuid());
            if (index < 0 || message.getDirect() != MsgDirectionEnum.Out || message.getStatus() != MsgStatusEnum.success) {
                return LocalFuture.failed(ResponseCode.RES_ENONEXIST);
            }
            session.messages.remove(index);
            recent = store.recentOf(session);
            LocalStore.Session theirs = message.getSessionType() != SessionTypeEnum.P2P ? null
                    : store.session(store.dataOf(message.getSessionId()), store.account(), SessionTypeEnum.P2P, false);
            int at = theirs == null ? -1 : theirs.indexOf(message.getUuid());
            if (at >= 0 && at >= theirs.messages.size() - theirs.unread) theirs.unread--;
            if (at >= 0) theirs.messages.remove(at);
        }
        store.post(LocalStore.TOPIC_RECENT_CONTACT, Collections.singletonList(recent));
        return LocalFuture.success(null);
    }

    /** Records that this account has read the session up to the message. */
    @Override
    public InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message) {
        if (sessionId == null || message == null) return LocalFuture.failed(ResponseCode.RES_EPARAM);
        synchronized (store.lock) {
            if (store.status != StatusCode.LOGINED) return LocalFuture.failed(ResponseCode.RES_UNLOGIN);
            LocalStore.Session session = store.session(store.current(), sessionId, SessionTypeEnum.P2P, false);
            if (session == null) return LocalFuture.failed(ResponseCode.RES_ENONEXIST);
            // The read time is kept only in this account's own session and reaches no one else.
            // NIM delivers the receipt to the sender of the message.
            session.receiptTime = Math.max(session.receiptTime, message.getTime());
        }
        return LocalFuture.success(null);
    }

    /** Attachments are local files here: the download succeeds when the file is at hand. */
    @Override
    public AbortableFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        MsgAttachment attachment = message == null ? null : message.getAttachment();
        // Only image attachments are handled, and thumb is not used. Any other attachment, such as
        // audio or a plain file, fails with RES_EPARAM, whereas NIM downloads any file attachment
        // from its server.
        if (!(attachment instanceof ImageAttachment)) return LocalFuture.failed(ResponseCode.RES_EPARAM);
        String path = ((ImageAttachment) attachment).getPath();
        if (path != null && new File(path).exists()) {
            message.setAttachStatus(AttachStatusEnum.transferred);
            return LocalFuture.success(null);
        }
        message.setAttachStatus(AttachStatusEnum.fail);
        return LocalFuture.failed(ResponseCode.RES_ENONEXIST);
    }

    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        return LocalFuture.success(queryMessageListExBlock(anchor, direction, limit, asc));
    }

    /**
     * Up to limit messages of the anchor's session next to the anchor in the given direction (the anchor
     * itself left out; an anchor that is not stored, see MessageBuilder.createEmptyMessage, stands for its
     * time: messages strictly older or newer). Sorted by time, ascending when asc.
     */
    @Override
    public List<IMMessage> queryMessageListExBlock(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        return query(anchor, direction, limit, asc, null, 0);
    }

    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListByTypes(List<MsgTypeEnum> types, IMMessage anchor, long toTime, QueryDirectionEnum direction, int limit, boolean persist) {
        return LocalFuture.success(query(anchor, direction, limit, true, types, toTime));
    }

    private List<IMMessage> query(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc, List<MsgTypeEnum> types, long toTime) {
        List<IMMessage> result = new ArrayList<>();
        if (anchor == null) return result;
        synchronized (store.lock) {
            LocalStore.Session session = store.session(store.current(), anchor.getSessionId(), anchor.getSessionType(), false);
            if (session == null) return result;
            List<IMMessage> all = session.messages;
            int anchorIndex = session.indexOf(anchor.getUuid());
            boolean old = direction == QueryDirectionEnum.QUERY_OLD;
            List<IMMessage> candidates = new ArrayList<>();
            for (int i = 0; i < all.size(); i++) {
                IMMessage message = all.get(i);
                boolean side;
                if (anchorIndex >= 0) {
                    side = old ? i < anchorIndex : i > anchorIndex;
                } else {
                    side = old ? message.getTime() < anchor.getTime() : message.getTime() > anchor.getTime();
                }
                if (!side) continue;
                if (types != null && !types.contains(message.getMsgType())) continue;
                if (toTime > 0 && (old ? message.getTime() < toTime : message.getTime() > toTime)) continue;
                candidates.add(message);
            }
            int count = Math.min(Math.max(limit, 0), candidates.size());
            result.addAll(old ? candidates.subList(candidates.size() - count, candidates.size()) : candidates.subList(0, count));
        }
        if (!asc) Collections.reverse(result);
        return result;
    }

    @Override
    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> result = new ArrayList<>();
        if (uuids == null) return result;
        synchronized (store.lock) {
            for (LocalStore.Session session : store.current().sessions.values()) {
                for (IMMessage message : session.messages) {
                    if (uuids.contains(message.getUuid())) result.add(message);
                }
            }
        }
        return result;
    }

    @Override
    public IMMessage queryLastMessage(String account, SessionTypeEnum sessionType) {
        synchronized (store.lock) {
            LocalStore.Session session = store.session(store.current(), account, sessionType, false);
            return session == null ? null : session.last();
        }
    }

    @Override
    public void deleteChattingHistory(IMMessage message) {
        deleteChattingHistory(message, false);
    }

    @Override
    public void deleteChattingHistory(IMMessage message, boolean ignore) {
        if (message == null) return;
        synchronized (store.lock) {
            LocalStore.Session session = store.session(store.current(), message.getSessionId(), message.getSessionType(), false);
            if (session == null) return;
            int index = session.indexOf(message.getUuid());
            if (index >= 0) session.messages.remove(index);
        }
    }

    @Override
    public void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        synchronized (store.lock) {
            LocalStore.Session session = store.session(store.current(), account, sessionType, false);
            if (session == null) return;
            session.messages.clear();
            session.unread = 0;
        }
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return LocalFuture.success(queryRecentContactsBlock());
    }

    @Override
    public List<RecentContact> queryRecentContactsBlock() {
        synchronized (store.lock) {
            return store.recents(store.current());
        }
    }

    @Override
    public RecentContact createEmptyRecentContact(String contactId, SessionTypeEnum sessionType, long tag, long time, boolean saveToDB) {
        synchronized (store.lock) {
            LocalStore.Session session = store.session(store.current(), contactId, sessionType, true);
            session.visible = true;
            session.emptyTime = time;
            return store.recentOf(session);
        }
    }

    /** Hides the session from the recent list (its messages stay) until a new message comes. */
    @Override
    public void deleteRecentContact(RecentContact recent) {
        if (recent == null) return;
        hide(recent.getContactId(), recent.getSessionType());
    }

    @Override
    public InvocationFuture<Void> deleteRoamingRecentContact(String contactId, SessionTypeEnum sessionType) {
        // Nothing is removed from a server: this only hides the session locally, exactly as
        // deleteRecentContact does, whereas NIM also deletes the roaming copy of the session on
        // its server.
        hide(contactId, sessionType);
        return LocalFuture.success(null);
    }

    private void hide(String contactId, SessionTypeEnum sessionType) {
        synchronized (store.lock) {
            LocalStore.Session session = store.session(store.current(), contactId, sessionType, false);
            if (session == null) return;
            session.visible = false;
            session.unread = 0;
            session.emptyTime = 0;
        }
    }

    @Override
    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        RecentContact recent;
        synchronized (store.lock) {
            LocalStore.Session session = store.session(store.current(), account, sessionType, false);
            if (session == null || session.unread == 0) return;
            session.unread = 0;
            recent = store.recentOf(session);
        }
        store.post(LocalStore.TOPIC_RECENT_CONTACT, Collections.singletonList(recent));
    }

    @Override
    public int getTotalUnreadCount() {
        synchronized (store.lock) {
            return store.totalUnread(store.current());
        }
    }

    /** The open session: what arrives there is not counted as unread, and its count is cleared now. */
    @Override
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        synchronized (store.lock) {
            LocalStore.AccountData data = store.current();
            data.chattingAccount = account == null ? MSG_CHATTING_ACCOUNT_NONE : account;
            data.chattingType = sessionType == null ? SessionTypeEnum.None : sessionType;
        }
        if (account != null && sessionType != null && sessionType != SessionTypeEnum.None
                && !MSG_CHATTING_ACCOUNT_ALL.equals(account) && !MSG_CHATTING_ACCOUNT_NONE.equals(account)) {
            clearUnreadCount(account, sessionType);
        }
    }

    @Override
    public InvocationFuture<Void> addStickTopSession(String sessionId, SessionTypeEnum sessionType, String ext) {
        return stickTop(sessionId, sessionType, true);
    }

    @Override
    public InvocationFuture<Void> removeStickTopSession(String sessionId, SessionTypeEnum sessionType, String ext) {
        return stickTop(sessionId, sessionType, false);
    }

    private InvocationFuture<Void> stickTop(String sessionId, SessionTypeEnum sessionType, boolean top) {
        if (sessionId == null || sessionType == null) return LocalFuture.failed(ResponseCode.RES_EPARAM);
        synchronized (store.lock) {
            store.session(store.current(), sessionId, sessionType, true).stickTop = top;
        }
        return LocalFuture.success(null);
    }

    @Override
    public boolean isStickTopSession(String sessionId, SessionTypeEnum sessionType) {
        synchronized (store.lock) {
            LocalStore.Session session = store.session(store.current(), sessionId, sessionType, false);
            return session != null && session.stickTop;
        }
    }

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        store.attachmentParser = parser;
    }

    @Override
    public void registerIMMessageFilter(IMMessageFilter filter) {
        if (filter != null) store.messageFilters.add(filter);
    }

    // ---- MsgServiceObserve ----

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        store.observe(LocalStore.TOPIC_RECEIVE_MESSAGE, observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        store.observe(LocalStore.TOPIC_MSG_STATUS, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        store.observe(LocalStore.TOPIC_RECENT_CONTACT, observer, register);
    }

    @Override
    public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
        store.observe(LocalStore.TOPIC_REVOKE, observer, register);
    }

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        store.observe(LocalStore.TOPIC_CUSTOM_NOTIFICATION, observer, register);
    }
}
