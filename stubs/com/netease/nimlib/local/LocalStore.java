// Part of the in-process stand-in for the NetEase NIM SDK: the one place where the IM client keeps its state
// in memory (messages by session, recent sessions with unread counts, users, friends, teams, chat rooms,
// published online events, system notices) and where observers are registered and called on the main thread.
// Each logged-in account has its own sessions, friends and teams; users, chat rooms and events are shared.
package com.netease.nimlib.local;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.constant.TeamAllMuteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocalStore {
    static final String TOPIC_RECEIVE_MESSAGE = "receiveMessage";
    static final String TOPIC_MSG_STATUS = "msgStatus";
    static final String TOPIC_RECENT_CONTACT = "recentContact";
    static final String TOPIC_REVOKE = "revoke";
    static final String TOPIC_CUSTOM_NOTIFICATION = "customNotification";
    static final String TOPIC_ONLINE_STATUS = "onlineStatus";
    static final String TOPIC_SYSTEM_UNREAD = "systemUnread";
    static final String TOPIC_TEAM_UPDATE = "teamUpdate";
    static final String TOPIC_EVENT_CHANGED = "eventChanged";
    static final String TOPIC_CHAT_ROOM_MESSAGE = "chatRoomMessage";
    static final String TOPIC_CHAT_ROOM_KICK_OUT = "chatRoomKickOut";

    private static final LocalStore INSTANCE = new LocalStore();

    public static LocalStore get() {
        return INSTANCE;
    }

    final Object lock = new Object();
    Context context;
    SDKOptions options;
    boolean notificationEnabled;
    private volatile String account;
    volatile StatusCode status = StatusCode.UNLOGIN;
    MsgAttachmentParser attachmentParser;
    final List<IMMessageFilter> messageFilters = new CopyOnWriteArrayList<>();

    /** User profiles by account. */
    final Map<String, LocalUserInfo> users = new HashMap<>();
    /** Chat rooms by room id. */
    final Map<String, LocalChatRoom> chatRooms = new HashMap<>();
    /** Last published event of each publisher account. */
    final Map<String, Event> events = new HashMap<>();
    private final Map<String, AccountData> accounts = new HashMap<>();
    private final Map<String, List<Observer<?>>> observers = new HashMap<>();
    private Handler mainHandler;

    private LocalStore() {
    }

    static final class AccountData {
        final Map<String, Session> sessions = new LinkedHashMap<>();
        String chattingAccount = MsgService.MSG_CHATTING_ACCOUNT_NONE;
        SessionTypeEnum chattingType = SessionTypeEnum.None;
        final Set<String> friends = new LinkedHashSet<>();
        final Set<String> blackList = new LinkedHashSet<>();
        /** Accounts this account asked to befriend, and accounts that asked this one. */
        final Set<String> sentFriendRequests = new LinkedHashSet<>();
        final Set<String> receivedFriendRequests = new LinkedHashSet<>();
        final Map<String, LocalTeam> teams = new LinkedHashMap<>();
        final List<SystemMessage> systemMessages = new ArrayList<>();
        int systemUnread;
        long nextSystemMessageId = 1;
        final Set<String> subscribedPublishers = new HashSet<>();
    }

    static final class Session {
        final String id;
        final SessionTypeEnum type;
        /** Oldest first. */
        final List<IMMessage> messages = new ArrayList<>();
        int unread;
        boolean visible;
        long emptyTime;
        boolean stickTop;
        long receiptTime;

        Session(String id, SessionTypeEnum type) {
            this.id = id;
            this.type = type;
        }

        IMMessage last() {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }

        int indexOf(String uuid) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getUuid().equals(uuid)) return i;
            }
            return -1;
        }
    }

    // ---- client ----

    /** Another application instance (a fresh install of the app) starts with an empty store, as the SDK's files would. */
    public void init(Context context, SDKOptions options) {
        synchronized (lock) {
            Context app = context == null ? null : context.getApplicationContext();
            if (this.context != null && app != this.context) {
                accounts.clear(); users.clear(); chatRooms.clear(); events.clear(); messageFilters.clear();
                synchronized (observers) { observers.clear(); }
                account = null;
                status = StatusCode.UNLOGIN;
            }
            this.context = app;
            this.options = options;
        }
    }

    public StatusCode status() {
        return status;
    }

    public void toggleNotification(boolean on) {
        notificationEnabled = on;
    }

    public String storageDirPath() {
        synchronized (lock) {
            if (options != null && options.sdkStorageRootPath != null && !options.sdkStorageRootPath.isEmpty()) {
                return options.sdkStorageRootPath;
            }
            return context == null ? null : new File(context.getFilesDir(), "nim").getAbsolutePath();
        }
    }

    // ---- account ----

    public String account() {
        return account;
    }

    void setAccount(String account) {
        this.account = account;
    }

    public String nickOf(String account) {
        if (account == null) return null;
        synchronized (lock) {
            LocalUserInfo user = users.get(account);
            return user == null ? null : user.getName();
        }
    }

    /** State of the logged-in account (of no account before login). Call with lock held. */
    AccountData current() {
        return dataOf(account);
    }

    /** State of the given account, whether it is logged in or not. Call with lock held. */
    AccountData dataOf(String account) {
        String key = account == null ? "" : account;
        AccountData data = accounts.get(key);
        if (data == null) {
            data = new AccountData();
            accounts.put(key, data);
        }
        return data;
    }

    // ---- main thread and observers ----

    void runOnMain(Runnable runnable) {
        Looper looper;
        try {
            looper = Looper.getMainLooper();
        } catch (RuntimeException e) {
            looper = null;
        }
        if (looper == null) {
            runnable.run();
            return;
        }
        synchronized (lock) {
            if (mainHandler == null) mainHandler = new Handler(looper);
        }
        mainHandler.post(runnable);
    }

    void observe(String topic, Observer<?> observer, boolean register) {
        if (observer == null) return;
        synchronized (observers) {
            List<Observer<?>> list = observers.get(topic);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                observers.put(topic, list);
            }
            if (register) {
                if (!list.contains(observer)) list.add(observer);
            } else {
                list.remove(observer);
            }
        }
    }

    /** Hands the event to each observer of the topic, on the main thread; a list goes to each as its own copy. */
    @SuppressWarnings("unchecked")
    <T> void post(String topic, T event) {
        final List<Observer<?>> list;
        synchronized (observers) {
            List<Observer<?>> registered = observers.get(topic);
            if (registered == null || registered.isEmpty()) return;
            list = new ArrayList<>(registered);
        }
        runOnMain(() -> {
            for (Observer<?> observer : list) {
                Object copy = event instanceof List ? new ArrayList<>((List<?>) event) : event;
                ((Observer<Object>) observer).onEvent(copy);
            }
        });
    }

    // ---- sessions ----

    static String key(String id, SessionTypeEnum type) {
        return type + "/" + id;
    }

    Session session(AccountData data, String id, SessionTypeEnum type, boolean create) {
        String key = key(id, type);
        Session session = data.sessions.get(key);
        if (session == null && create) {
            session = new Session(id, type);
            data.sessions.put(key, session);
        }
        return session;
    }

    /** Puts the message into its session in time order, in place of an earlier copy with the same uuid. */
    void insert(Session session, IMMessage message) {
        int old = session.indexOf(message.getUuid());
        if (old >= 0) session.messages.remove(old);
        int at = session.messages.size();
        while (at > 0 && session.messages.get(at - 1).getTime() > message.getTime()) at--;
        session.messages.add(at, message);
        session.visible = true;
    }

    boolean isChatting(AccountData data, Session session) {
        if (MsgService.MSG_CHATTING_ACCOUNT_ALL.equals(data.chattingAccount)) return true;
        return session.type == data.chattingType && session.id.equals(data.chattingAccount);
    }

    RecentContact recentOf(Session session) {
        return new LocalRecentContact(session.id, session.type, session.last(), session.unread, session.emptyTime);
    }

    /** The visible one-to-one and team sessions, latest first. */
    List<RecentContact> recents(AccountData data) {
        List<RecentContact> list = new ArrayList<>();
        for (Session session : data.sessions.values()) {
            if (!session.visible || session.type == SessionTypeEnum.ChatRoom) continue;
            if (session.messages.isEmpty() && session.emptyTime == 0) continue;
            list.add(recentOf(session));
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return list;
    }

    int totalUnread(AccountData data) {
        int total = 0;
        for (Session session : data.sessions.values()) {
            if (session.visible && session.type != SessionTypeEnum.ChatRoom) total += session.unread;
        }
        return total;
    }

    // ---- teams, as the app's server sets them up ----

    /**
     * What the app's server does through the IM server when a team (a family) is made or changes: every
     * member, present or former, sees the team with this name, icon, announcement, server extension (JSON), owner
     * and members; members no longer listed stay as out of the team; the silenced ones are muted, or all of
     * them with allMuted; memberLimit is the most members it takes.
     */
    public void putTeam(String tid, String name, String icon, String announcement, String extServer, String owner,
                        Collection<String> members, Collection<String> muted, boolean allMuted, int memberLimit) {
        List<Team> changed = new ArrayList<>();
        synchronized (lock) {
            Set<String> accounts = new LinkedHashSet<>(members);
            for (Map.Entry<String, AccountData> entry : this.accounts.entrySet()) {
                if (entry.getValue().teams.containsKey(tid)) accounts.add(entry.getKey());
            }
            for (String account : accounts) {
                AccountData data = dataOf(account);
                LocalTeam team = data.teams.get(tid);
                if (team == null) data.teams.put(tid, team = new LocalTeam(tid));
                team.name = name;
                team.icon = icon;
                team.announcement = announcement;
                team.extServer = extServer;
                team.muteMode = allMuted ? TeamAllMuteModeEnum.MuteALL : TeamAllMuteModeEnum.Cancel;
                team.memberLimit = memberLimit;
                for (LocalTeamMember member : team.members.values()) member.inTeam = false;
                for (String id : members) {
                    LocalTeamMember member = team.members.get(id);
                    if (member == null) team.members.put(id, member = new LocalTeamMember(tid, id));
                    member.inTeam = true;
                    member.type = id.equals(owner) ? TeamMemberType.Owner : TeamMemberType.Normal;
                    member.mute = muted.contains(id);
                }
                if (account.equals(this.account)) changed.add(team);
            }
        }
        if (!changed.isEmpty()) post(TOPIC_TEAM_UPDATE, changed);
    }

    /** What the app's server does through the IM server when a family is dissolved: its team is gone for everyone. */
    public void removeTeam(String tid) {
        synchronized (lock) {
            for (AccountData data : accounts.values()) data.teams.remove(tid);
        }
    }

    /** What the app's server does through the IM server for an account it signs in: its profile's name and avatar. */
    public void putUser(String account, String name, String avatar) {
        synchronized (lock) {
            LocalUserInfo user = user(account, true);
            user.name = name;
            user.avatar = avatar;
        }
    }

    /** What the app's server does through the IM server when a user blocks (or unblocks) another: the black list. */
    public void putBlack(String account, String other, boolean black) {
        synchronized (lock) {
            if (black) dataOf(account).blackList.add(other); else dataOf(account).blackList.remove(other);
        }
    }

    /**
     * What the app's server does through the IM server to notify a user: a custom message (the JSON of its
     * attachment, read with the registered parser) from a system account, received as a one-to-one message.
     */
    public void putNotice(String from, String to, String json) {
        LocalMessage message = new LocalMessage(from, SessionTypeEnum.P2P, com.netease.nimlib.sdk.msg.constant.MsgTypeEnum.custom);
        message.setFromAccount(from);
        message.setFromNick(nickOf(from));
        message.setStatus(com.netease.nimlib.sdk.msg.constant.MsgStatusEnum.success);
        if (attachmentParser != null) message.setAttachment(attachmentParser.parse(json));
        RecentContact recent = null;
        synchronized (lock) {
            AccountData data = dataOf(to);
            Session session = session(data, from, SessionTypeEnum.P2P, true);
            insert(session, message);
            boolean mine = to.equals(account);
            if (!mine || !isChatting(data, session)) session.unread++;
            if (mine) recent = recentOf(session);
        }
        if (recent == null) return;
        post(TOPIC_RECEIVE_MESSAGE, Collections.singletonList(message));
        post(TOPIC_RECENT_CONTACT, Collections.singletonList(recent));
    }

    /**
     * What the app's server does through the IM server to send a custom message on a user's behalf (a VIP
     * given to another user): the sender's session with the receiver holds it as sent, the receiver gets it as
     * putNotice delivers one.
     */
    public void putMessage(String from, String to, String json) {
        LocalMessage message = new LocalMessage(to, SessionTypeEnum.P2P, com.netease.nimlib.sdk.msg.constant.MsgTypeEnum.custom);
        message.setFromAccount(from);
        message.setStatus(com.netease.nimlib.sdk.msg.constant.MsgStatusEnum.success);
        if (attachmentParser != null) message.setAttachment(attachmentParser.parse(json));
        RecentContact recent = null;
        synchronized (lock) {
            Session session = session(dataOf(from), to, SessionTypeEnum.P2P, true);
            insert(session, message);
            if (from.equals(account)) recent = recentOf(session);
        }
        if (recent != null) post(TOPIC_RECENT_CONTACT, Collections.singletonList(recent));
        putNotice(from, to, json);
    }

    /** What the app's server does through the IM server to send a text on a user's behalf (a greeting): filed as putMessage files a custom message. */
    public void putText(String from, String to, String text) {
        LocalMessage sent = new LocalMessage(to, SessionTypeEnum.P2P, com.netease.nimlib.sdk.msg.constant.MsgTypeEnum.text);
        LocalMessage received = new LocalMessage(from, SessionTypeEnum.P2P, com.netease.nimlib.sdk.msg.constant.MsgTypeEnum.text);
        for (LocalMessage message : new LocalMessage[]{sent, received}) {
            message.setFromAccount(from);
            message.setContent(text);
            message.setStatus(com.netease.nimlib.sdk.msg.constant.MsgStatusEnum.success);
        }
        received.setFromNick(nickOf(from));
        RecentContact mine = null, theirs = null;
        synchronized (lock) {
            Session session = session(dataOf(from), to, SessionTypeEnum.P2P, true);
            insert(session, sent);
            if (from.equals(account)) mine = recentOf(session);
            AccountData data = dataOf(to);
            session = session(data, from, SessionTypeEnum.P2P, true);
            insert(session, received);
            if (!to.equals(account) || !isChatting(data, session)) session.unread++;
            if (to.equals(account)) theirs = recentOf(session);
        }
        if (mine != null) post(TOPIC_RECENT_CONTACT, Collections.singletonList(mine));
        if (theirs == null) return;
        post(TOPIC_RECEIVE_MESSAGE, Collections.singletonList(received));
        post(TOPIC_RECENT_CONTACT, Collections.singletonList(theirs));
    }

    /**
     * What the app's server does through the IM server to tell a team of a change (a family's mute): a custom
     * message from the operator in each member's session of the team, received at once by the logged-in one.
     */
    public void putTeamNotice(String tid, String from, Collection<String> members, String json) {
        LocalMessage received = null;
        synchronized (lock) {
            for (String to : members) {
                LocalMessage message = new LocalMessage(tid, SessionTypeEnum.Team, com.netease.nimlib.sdk.msg.constant.MsgTypeEnum.custom);
                message.setFromAccount(from);
                message.setStatus(com.netease.nimlib.sdk.msg.constant.MsgStatusEnum.success);
                if (attachmentParser != null) message.setAttachment(attachmentParser.parse(json));
                insert(session(dataOf(to), tid, SessionTypeEnum.Team, true), message);
                if (to.equals(account)) received = message;
            }
        }
        if (received != null) post(TOPIC_RECEIVE_MESSAGE, Collections.singletonList(received));
    }

    LocalUserInfo user(String account, boolean create) {
        LocalUserInfo user = users.get(account);
        if (user == null && create) {
            user = new LocalUserInfo(account);
            users.put(account, user);
        }
        return user;
    }
}
