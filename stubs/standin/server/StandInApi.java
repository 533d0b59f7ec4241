/*
 * A stand-in of the app's server (part of StandInServer): the in-memory store and the endpoint
 * handlers. Each handler reads the request's fields (named as IPostRequest sends them), changes
 * the store and returns the "result" of the envelope; errors are the envelope with ok false, an
 * error_code and a description (TOKEN_INVALID makes the app sign out). Field names of the answers
 * are those the app's beans parse (UserInfo, ChatRoomBean, RoomData, LoginData ...).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

public final class StandInApi {

    /** One request, from HTTP or the socket. */
    public static final class Request {
        final String path;
        final Map<String, String> params = StandInServer.newParams();
        final Map<String, byte[]> files = new HashMap<>();
        String token;
        String language;
        Account user;

        Request(String path) {
            this.path = path;
        }

        String str(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        int num(String name, int fallback) {
            try {
                return Integer.parseInt(str(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    static final class Account {
        String id;
        String phone;
        String password;
        final JsonObject info = new JsonObject();
        final Set<String> following = new LinkedHashSet<>();
        final Set<String> swiped = new LinkedHashSet<>(); // meet cards liked or passed
        final Map<String, Long> likers = new LinkedHashMap<>(); // liker id -> like id, the latest last
        final Map<String, Integer> blocking = new LinkedHashMap<>(); // blocked user id -> when (seconds)
        final Map<String, String> preOrders = new LinkedHashMap<>(); // order no -> product id; unpaid (coins come only with a paid store purchase)
        final List<JsonObject> album = new ArrayList<>();
        long coin;
        long diamond;
        int signDays;
        LocalDate lastSign;
        int roomId;
        String familyId;
        /** Rooms entered, the latest first. */
        final List<Integer> recentRooms = new ArrayList<>();
        /** Room backgrounds of one's own (RoomBgBean), the latest first. */
        final List<JsonObject> roomBgs = new ArrayList<>();
    }

    static final class Room {
        int id;
        String owner;
        final JsonObject info = new JsonObject();
        final String[] seats = new String[10];
        final boolean[] locked = new boolean[10];
        final int[] muted = new int[10];
        final Set<String> members = new LinkedHashSet<>();
        /** Roles by user id: 3 host (manager), 4 muted (RoomInfoManager); others have none. */
        final Map<String, Integer> roles = new LinkedHashMap<>();
        final Set<String> blocked = new LinkedHashSet<>();
        int openAt;
        int heats;
    }

    static final class Family {
        String fid;
        int no;
        String name;
        String anno;
        JsonObject cover;
        String master;
        int joinMode; // 0: a join request waits for the chief's approval, 1: anyone joins at once
        final Set<String> members = new LinkedHashSet<>();
        final List<JsonObject> applies = new ArrayList<>(); // apply_id, user_id, status (0 pending, 1 approved, 2 refused)
        boolean allMuted;
        /** Silenced members: the length index last chosen (-1 for good) and the end in epoch seconds (-1 for good). */
        final Map<String, long[]> muted = new HashMap<>();
    }

    /** A rock-paper-scissors bout (RPSGame): two players, best of three stages. */
    static final class Bout {
        long id;
        final List<String> players = new ArrayList<>();
        int state = 1; // RPSGameState: 1 waiting for a second player, 2 playing, 3 done, 5 over (a player left)
        int stage = 1;
        long at;
        long stageAt;
        final Map<String, String> shapes = new HashMap<>(); // this stage's shapes by player
        final Map<String, Integer> wins = new HashMap<>();
        final JsonArray records = new JsonArray();
        String winner;
    }

    /** A ludo game of a room (LudoGame): seats is the creator's mask of open seats ("1" open, "2" taken). */
    static final class Ludo {
        long id;
        int roomId;
        String creator;
        int mode;
        int magic;
        int ante;
        char[] seats;
        int state = 1; // 1 waiting for players, 3 playing (the web game), 4 over
        String token;
        final Map<Integer, String> players = new java.util.TreeMap<>(); // seat (1-4) -> user id
    }

    /** A room's lucky plate (TurnTable): players join, then the plate drops them one by one in the order drawn at the start. */
    static final class Turn {
        long id;
        int roomId;
        String creator;
        int ante;
        int maxCount;
        int state = 1; // 1 waiting for players, 3 turning, 4 over
        long startAt; // ms
        final List<String> players = new ArrayList<>();
        final List<String> dropOrder = new ArrayList<>(); // the winner last
        final List<Integer> emoticons = new ArrayList<>();
    }

    /** A room's PK (RoomPk): 1 personal, 2 team, 3 popularity vote (one vote each); players' scores. */
    static final class Pk {
        int type;
        int timeout;
        final Map<String, Integer> scores = new LinkedHashMap<>(); // player id -> score
        final Set<String> voters = new LinkedHashSet<>();
    }

    /** A gift given: the coins it cost the giver, the charm it brought the receiver. */
    static final class Donation {
        String from;
        String to;
        int roomId;
        long coin;
        long charm;
        LocalDate day;
    }
    /** Lengths of a member's silence by the index the mute screens send (10 minutes, 1 hour, 12 hours). */
    private static final long[] MUTE_SECONDS = {600, 3600, 43200};

    private final StandInServer server;
    private final Random random = new Random();
    private final Map<String, Function<Request, JsonElement>> handlers = new HashMap<>();
    private final Set<String> open = new java.util.HashSet<>();

    private final Map<String, Account> users = new LinkedHashMap<>();
    /** The official account that answers users' help chats (help/getCS). */
    private Account service;
    private long likeSeq;
    private final Map<String, String> phones = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> regTokens = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String> pendingPasswords = new HashMap<>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private final Map<String, JsonObject> photos = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JsonObject> feeds = new ArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final Map<String, Family> families = new LinkedHashMap<>();
    private final List<JsonObject> banners = new ArrayList<>();
    private final List<Donation> donations = new ArrayList<>();
    private final Map<Long, Bout> bouts = new LinkedHashMap<>();
    private final Map<Integer, Ludo> ludos = new HashMap<>(); // by room, the latest game
    private final Map<Integer, Turn> turns = new HashMap<>(); // by room, the plate not over
    private final Map<Integer, Pk> pks = new HashMap<>(); // by room, the PK on
    private static final int RPS_STAGE_SECONDS = 5;
    /** Today's entries of the big-winner pool, each a bet of BIG_WINNER_BET coins. */
    private final Set<String> bigWinners = new LinkedHashSet<>();
    private static final int BIG_WINNER_BET = 10;
    private final JsonObject staticConfig = new JsonObject();
    private final JsonObject config = new JsonObject();
    private final JsonObject latestApp = new JsonObject();
    private final JsonArray vipRights = new JsonArray();
    private int nextUserNo = 100001;
    private int nextRoomId = 10001; // room numbers have 5 digits at least (the room search asks for 5)
    private long nextId = 1;

    StandInApi(StandInServer server) {
        this.server = server;
        seed();
        routes();
    }

    // ---- public helpers for whoever runs the stand-in ----

    /** The verification code "sent" to this phone number (the stand-in of the SMS), or null. */
    public synchronized String smsCode(String phone) {
        String[] code = codes.get(phone);
        return code == null ? null : code[1];
    }

    /** Adds a banner the banner lists then show (scene as the app asks for it). */
    public synchronized void addBanner(int scene, String url) {
        JsonObject banner = new JsonObject();
        banner.addProperty("id", banners.size() + 1);
        banner.addProperty("url", url);
        banner.addProperty("scene", scene);
        banner.add("photo", photos.get("1"));
        banners.add(banner);
    }

    /** The web ludo game's report of a game's ranking, user ids best first (what room/ludoGameOver receives). */
    public synchronized JsonObject ludoGameOver(int roomId, long gameId, String ranking) {
        Request request = new Request("room/ludoGameOver");
        request.params.put("roomid", String.valueOf(roomId));
        request.params.put("gameid", String.valueOf(gameId));
        request.params.put("ranking", ranking);
        return (JsonObject) handle(request);
    }

    /** Publishes a newer app version for the version check. */
    public synchronized void publishVersion(int versionCode, String version, String url, boolean critical) {
        latestApp.addProperty("version_code", versionCode);
        latestApp.addProperty("version", version);
        latestApp.addProperty("url", url);
        latestApp.addProperty("info", version);
        latestApp.addProperty("critical", critical);
    }

    synchronized String userIdOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    synchronized List<String> roomMembers(int roomId) {
        Room room = rooms.get(roomId);
        return room == null ? Collections.emptyList() : new ArrayList<>(room.members);
    }

    synchronized byte[] file(String id) {
        return files.get(id);
    }

    // ---- envelope ----

    static JsonObject ok(JsonElement result) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("ok", true);
        envelope.addProperty("description", "");
        envelope.addProperty("error_code", 0);
        envelope.add("result", result == null ? JsonNull.INSTANCE : result);
        return envelope;
    }

    static JsonObject error(int code, String description) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("ok", false);
        envelope.addProperty("description", description);
        envelope.addProperty("error_code", code);
        envelope.add("result", JsonNull.INSTANCE);
        return envelope;
    }

    synchronized JsonElement handle(Request request) {
        if ("redirect/scfg".equals(request.path)) {
            return staticConfig.deepCopy();
        }
        Function<Request, JsonElement> handler = handlers.get(request.path);
        if (handler == null) {
            return error(404, "METHOD_NOT_FOUND");
        }
        String userId = request.token == null ? null : tokens.get(request.token);
        request.user = userId == null ? null : users.get(userId);
        if (request.user == null && !open.contains(request.path)) {
            return error(401, "TOKEN_INVALID");
        }
        try {
            return ok(handler.apply(request));
        } catch (ApiError e) {
            return error(e.code, e.getMessage());
        }
    }

    private void on(String path, Function<Request, JsonElement> handler) {
        handlers.put(path, handler);
    }

    private void onOpen(String path, Function<Request, JsonElement> handler) {
        handlers.put(path, handler);
        open.add(path);
    }

    private static JsonPrimitive yes() {
        return new JsonPrimitive(true);
    }

    private static ApiError fail(String description) {
        return new ApiError(400, description);
    }

    // ---- seed: what a fresh server holds ----

    private void seed() {
        photos.put("1", photo(null, "default_male"));
        photos.put("2", photo(null, "default_female"));
        nextId = 3;
        JsonObject room = new JsonObject();
        JsonArray labels = new JsonArray();
        String[] names = {"Hot", "Chat", "Music", "Game"};
        for (int i = 0; i < names.length; i++) {
            JsonObject label = new JsonObject();
            label.addProperty("id", i);
            label.addProperty("name", names[i]);
            label.addProperty("color", 0x3366CC + i * 0x101010);
            labels.add(label);
        }
        room.add("labels", labels);
        room.addProperty("announcement", "");
        room.addProperty("minfans", 0);
        room.add("emotions", new JsonArray());
        room.add("sounds", new JsonArray());
        room.add("bgs", new JsonArray());
        staticConfig.add("room", room);
        JsonArray signDays = new JsonArray();
        for (int day = 1; day <= 7; day++) {
            JsonObject reward = new JsonObject();
            reward.addProperty("name", "coin");
            reward.addProperty("count", day * 10);
            reward.addProperty("type", 1);
            JsonArray items = new JsonArray();
            items.add(reward);
            JsonObject signDay = new JsonObject();
            signDay.add("items", items);
            signDays.add(signDay);
        }
        staticConfig.add("sign_days", signDays);
        for (String list : new String[]{"effects", "items", "item_types", "item_class", "tags",
                "charmlv_icons", "coinlv_icons", "chat_tips", "sponsors", "fudais", "bubbles"}) {
            staticConfig.add(list, new JsonArray());
        }
        JsonArray reasons = new JsonArray();
        String[] titles = {"Spam", "Abuse", "Sexual content", "Fraud"};
        for (int i = 0; i < titles.length; i++) {
            JsonObject reason = new JsonObject();
            reason.addProperty("id", i + 1);
            reason.addProperty("title", titles[i]);
            reason.addProperty("description", "");
            reason.addProperty("flag", i == 0 ? 3 : i == 1 ? 1 : i == 2 ? 2 : 4);
            reasons.add(reason);
        }
        staticConfig.add("report_reason", reasons);
        // the gift shop: eight gifts (the gift panel preselects the cheapest of its first seven)
        JsonArray gifts = new JsonArray();
        String[] giftNames = {"Rose", "Heart", "Kiss", "Cake", "Ring", "Crown", "Car", "Castle"};
        for (int i = 0; i < giftNames.length; i++) {
            JsonObject gift = new JsonObject();
            gift.addProperty("id", i + 1);
            gift.addProperty("name", giftNames[i]);
            gift.addProperty("coin", 1 << i);
            gift.addProperty("charm", 1 << i);
            gift.addProperty("status", 1);
            gift.addProperty("channel", 1);
            gifts.add(gift);
        }
        staticConfig.add("gifts", gifts);
        config.addProperty("h5", false);
        config.addProperty("h4", false);
        config.addProperty("default_ring", 0);
        JsonArray products = new JsonArray(); // the VIP packages, paid in the store's billing
        for (int days : new int[]{30, 90, 365}) {
            JsonObject vip = new JsonObject();
            vip.addProperty("id", "vip_" + days);
            vip.addProperty("type", "cvip");
            vip.addProperty("days", String.valueOf(days));
            vip.addProperty("price", String.valueOf(days / 3));
            vip.addProperty("usd_price", days / 3);
            vip.addProperty("coin", "0");
            vip.addProperty("desc", days + " days");
            products.add(vip);
        }
        config.add("android_products", products);
        String[] rights = {"Badge", "Entry effect", "Mic frame", "Name color"};
        for (int i = 0; i < rights.length; i++) {
            JsonObject right = new JsonObject();
            right.addProperty("type", i);
            right.addProperty("title", rights[i]);
            right.addProperty("desc", rights[i]);
            right.add("items", new JsonArray());
            vipRights.add(right);
        }
        latestApp.addProperty("version_code", 0);
        latestApp.addProperty("version", "");
        latestApp.addProperty("info", "");
        latestApp.addProperty("url", "");
        latestApp.addProperty("critical", false);
        service = newAccount(null, "Customer Service", 0, null);
        service.info.addProperty("is_official", true);
    }

    private JsonObject photo(byte[] data, String hash) {
        String id = String.valueOf(nextId++);
        if (data != null) {
            files.put(id, data);
        }
        JsonObject photo = new JsonObject();
        photo.addProperty("id", Long.parseLong(id));
        photo.addProperty("small_url", server.httpUrl() + "files/" + id);
        photo.addProperty("big_url", server.httpUrl() + "files/" + id);
        photo.addProperty("hash", hash != null ? hash : StandInServer.hex("MD5", id + ":" + (data == null ? 0 : data.length)));
        photo.addProperty("w", 0);
        photo.addProperty("h", 0);
        photos.put(id, photo);
        return photo;
    }

    private String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Account newAccount(String phone, String name, int gender, String birthday) {
        Account account = new Account();
        int no = nextUserNo++;
        account.id = String.valueOf(no);
        account.phone = phone;
        JsonObject info = account.info;
        info.addProperty("id", account.id);
        info.addProperty("no", String.valueOf(no));
        info.addProperty("uno", no);
        info.addProperty("name", name);
        info.addProperty("sig", "");
        info.addProperty("gender", gender);
        info.addProperty("birthday", birthday == null ? "" : birthday);
        info.addProperty("age", age(birthday));
        info.addProperty("cc", "");
        info.addProperty("career", "");
        info.add("photo", photos.get(gender == 2 ? "2" : "1"));
        info.addProperty("created_at", (int) (System.currentTimeMillis() / 1000));
        info.addProperty("signup_success", true);
        info.addProperty("invite_code", Integer.toString(no, 36).toUpperCase());
        info.add("tags", new JsonArray());
        users.put(account.id, account);
        if (phone != null) {
            phones.put(phone, account.id);
        }
        return account;
    }

    private static int age(String birthday) {
        try {
            return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The user as `viewer` sees them (UserInfo / User / UserFull.result fields). */
    private JsonObject user(Account account, Account viewer) {
        JsonObject info = account.info.deepCopy();
        info.addProperty("follow_state", viewer == null ? 0 : followState(viewer, account));
        info.addProperty("follow_num", account.following.size());
        info.addProperty("fans_num", fans(account).size());
        info.addProperty("coin", String.valueOf(account.coin));
        info.addProperty("roomid", account.roomId);
        Room own = ownRoom(account);
        info.addProperty("self_roomid", own == null ? 0 : own.id);
        info.addProperty("online", tokens.containsValue(account.id));
        Family family = account.familyId == null ? null : families.get(account.familyId);
        info.add("family", family == null ? JsonNull.INSTANCE : familyBean(family, account));
        return info;
    }

    /** 0 none, 1 viewer follows, 2 both, 3 only they follow the viewer (FollowUtil). */
    private static int followState(Account viewer, Account other) {
        boolean mine = viewer.following.contains(other.id);
        boolean theirs = other.following.contains(viewer.id);
        return mine && theirs ? 2 : mine ? 1 : theirs ? 3 : 0;
    }

    private List<Account> fans(Account account) {
        List<Account> fans = new ArrayList<>();
        for (Account other : users.values()) {
            if (other.following.contains(account.id)) {
                fans.add(other);
            }
        }
        return fans;
    }

    private List<Account> meetUsers(Account viewer) {
        List<Account> list = new ArrayList<>();
        for (Account other : users.values()) {
            if (other != viewer && !viewer.swiped.contains(other.id) && !viewer.blocking.containsKey(other.id)) {
                list.add(other);
            }
        }
        return list;
    }

    private Account account(String id) {
        Account account = users.get(id);
        if (account == null) {
            throw fail("USER_NOT_FOUND");
        }
        return account;
    }

    private String newToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.id);
        return token;
    }

    private JsonObject auth(Account account) {
        JsonObject auth = new JsonObject();
        auth.addProperty("id", account.id);
        auth.addProperty("token", newToken(account));
        return auth;
    }

    private JsonObject defaultPhotos() {
        JsonObject photo = new JsonObject();
        photo.add("male", photos.get("1"));
        photo.add("female", photos.get("2"));
        return photo;
    }

    private String newRegToken(String phone) {
        String regToken = UUID.randomUUID().toString();
        regTokens.put(regToken, phone);
        return regToken;
    }

    private JsonObject issueCode(String phone) {
        String hash = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new String[]{hash, code});
        System.out.println("[stand-in server] SMS to " + phone + ": " + code);
        JsonObject verify = new JsonObject();
        verify.addProperty("phone_registered", phones.containsKey(phone));
        verify.addProperty("phone_code_hash", hash);
        verify.addProperty("timeout", 60);
        return verify;
    }

    /** The phone sign-in requests carry sha256(SALT + timestamp + phone) (Sha256). */
    private static void checkPhoneSign(Request r, String phoneField) {
        String expected = StandInServer.hex("SHA-256", "SALT_PLACEHOLDER" + r.str("timestamp") + r.str(phoneField));
        if (!expected.equalsIgnoreCase(r.str("sign"))) {
            throw new ApiError(401, "SIGN_INVALID");
        }
    }

    private JsonObject loginData(Account account, String token) {
        JsonObject data = new JsonObject();
        data.addProperty("userid", account.id);
        data.add("user", user(account, account));
        data.add("config", config.deepCopy());
        data.addProperty("serverToken", token);
        data.addProperty("nim_token", StandInServer.hex("SHA-1", "nim:" + account.id).substring(0, 32));
        data.addProperty("unread_likers", 0);
        data.addProperty("greet_back_gift", 0);
        return data;
    }

    private void setCoin(Account account, long coin) {
        account.coin = coin;
        server.push(account.id, -301, new JsonPrimitive(String.valueOf(coin)));
    }

    // ---- rooms ----

    private Room ownRoom(Account account) {
        for (Room room : rooms.values()) {
            if (room.owner.equals(account.id)) {
                return room;
            }
        }
        return null;
    }

    private Room room(Request r) {
        Room room = rooms.get(r.num("roomid", -1));
        if (room == null) {
            throw fail("ROOMID_INVALID");
        }
        return room;
    }

    private void checkManager(Room room, Account account) {
        if (!room.owner.equals(account.id) && !Integer.valueOf(3).equals(room.roles.get(account.id))) {
            throw new ApiError(403, "NO_PERMISSION");
        }
    }

    private int status(Room room) {
        return room.info.get("status").getAsInt();
    }

    /** ChatRoomBean. */
    private JsonObject roomBean(Room room, Account viewer) {
        JsonObject bean = room.info.deepCopy();
        bean.add("user", user(users.get(room.owner), viewer));
        bean.addProperty("onlines", room.members.size());
        bean.addProperty("heats", room.heats + room.members.size());
        return bean;
    }

    /** RoomListItem. */
    private JsonObject roomItem(Room room) {
        Account owner = users.get(room.owner);
        JsonObject item = new JsonObject();
        item.addProperty("roomid", room.id);
        item.addProperty("name", room.info.get("name").getAsString());
        JsonElement cover = room.info.get("cover");
        item.addProperty("cover", cover.isJsonObject() ? cover.getAsJsonObject().get("small_url").getAsString() : "");
        item.addProperty("heats", room.heats + room.members.size());
        item.add("label", room.info.get("label"));
        item.addProperty("user_id", owner.id);
        item.addProperty("user_name", owner.info.get("name").getAsString());
        item.addProperty("user_avatar", owner.info.getAsJsonObject("photo").get("small_url").getAsString());
        item.addProperty("user_cc", owner.info.get("cc").getAsString());
        item.addProperty("status", status(room));
        item.addProperty("password", room.info.get("password").getAsString().isEmpty() ? "" : "1");
        return item;
    }

    private List<Room> openRooms(int labelId) {
        List<Room> list = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (status(room) == 0 && (labelId <= 0 || room.info.getAsJsonObject("label").get("id").getAsInt() == labelId)) {
                list.add(room);
            }
        }
        list.sort((a, b) -> (b.heats + b.members.size()) - (a.heats + a.members.size()));
        return list;
    }

    private JsonObject label(int id) {
        for (JsonElement label : staticConfig.getAsJsonObject("room").getAsJsonArray("labels")) {
            if (label.getAsJsonObject().get("id").getAsInt() == id) {
                return label.getAsJsonObject().deepCopy();
            }
        }
        throw fail("LABEL_NOT_FOUND");
    }

    /** RoomTagBean of every label but the hot one, with its count of open rooms. */
    private JsonArray labelexs() {
        JsonArray list = new JsonArray();
        for (JsonElement label : staticConfig.getAsJsonObject("room").getAsJsonArray("labels")) {
            int id = label.getAsJsonObject().get("id").getAsInt();
            if (id == 0) {
                continue;
            }
            JsonObject tag = new JsonObject();
            tag.add("label", label.deepCopy());
            tag.addProperty("room_num", openRooms(id).size());
            list.add(tag);
        }
        return list;
    }

    private JsonArray bannersOf(int scene) {
        JsonArray list = new JsonArray();
        for (JsonObject banner : banners) {
            if (scene < 0 || banner.get("scene").getAsInt() == scene) {
                list.add(banner.deepCopy());
            }
        }
        return list;
    }

    // ---- gifts and ranks ----

    private JsonObject gift(int id) {
        for (JsonElement gift : staticConfig.getAsJsonArray("gifts")) {
            if (gift.getAsJsonObject().get("id").getAsInt() == id) {
                return gift.getAsJsonObject();
            }
        }
        throw fail("GIFT_NOT_FOUND");
    }

    /** The first day of a rank period: 1 today, 2 this week, 3 this month. */
    private static LocalDate periodStart(int scope) {
        LocalDate today = LocalDate.now();
        return scope == 1 ? today : scope == 2 ? today.with(DayOfWeek.MONDAY) : today.withDayOfMonth(1);
    }

    /** Users by the coins they gave (type 1) or the charm they got (type 2) in the period, in a room or anywhere (0); highest first. */
    private List<Map.Entry<String, Long>> ranks(int type, int scope, int roomId) {
        Map<String, Long> scores = new LinkedHashMap<>();
        for (Donation d : donations) {
            if (!d.day.isBefore(periodStart(scope)) && (roomId == 0 || d.roomId == roomId)) {
                scores.merge(type == 1 ? d.from : d.to, type == 1 ? d.coin : d.charm, Long::sum);
            }
        }
        List<Map.Entry<String, Long>> list = new ArrayList<>(scores.entrySet());
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return list;
    }

    // ---- rock-paper-scissors ----

    private JsonObject boutBean(Bout bout) {
        JsonObject game = new JsonObject();
        JsonArray players = new JsonArray();
        for (String id : bout.players) {
            Account player = users.get(id);
            JsonObject joined = new JsonObject(); // JoinPlayer
            joined.addProperty("user_id", id);
            joined.addProperty("name", player.info.get("name").getAsString());
            joined.add("photo", player.info.get("photo"));
            players.add(joined);
        }
        game.add("players", players);
        game.addProperty("boutId", bout.id);
        game.addProperty("state", bout.state);
        game.addProperty("stage", bout.stage);
        game.addProperty("at", bout.at);
        game.addProperty("stageAt", bout.stageAt);
        game.addProperty("stageRemain", Math.max(0, bout.stageAt + RPS_STAGE_SECONDS - System.currentTimeMillis() / 1000));
        game.add("records", bout.records.deepCopy());
        game.addProperty("ante", 0);
        return game;
    }

    private Bout bout(Request r) {
        Bout bout = bouts.get(Long.parseLong(r.str("boutId").isEmpty() ? "0" : r.str("boutId")));
        if (bout == null || !bout.players.contains(r.user.id)) {
            throw fail("BOUT_NOT_FOUND");
        }
        return bout;
    }

    private void pushBout(Bout bout, int code, JsonObject body) {
        body.addProperty("boutId", bout.id);
        for (String id : bout.players) {
            server.push(id, code, body);
        }
    }

    /** Y beats O, O beats W, W beats Y (RPSShape). */
    private static boolean beats(String a, String b) {
        return a.equals("Y") && b.equals("O") || a.equals("O") && b.equals("W") || a.equals("W") && b.equals("Y");
    }

    private void endBout(Bout bout, int state, String winner) {
        bout.state = state;
        bout.winner = winner;
        JsonObject result = new JsonObject();
        result.addProperty("winner", winner == null ? "" : winner);
        result.addProperty("score", bout.wins.getOrDefault(bout.players.get(0), 0) + ":" + bout.wins.getOrDefault(bout.players.get(1), 0));
        pushBout(bout, -501, result);
    }

    // ---- ludo ----

    private JsonObject ludoBean(Ludo game) {
        JsonObject info = new JsonObject();
        info.addProperty("game_id", game.id);
        info.addProperty("room_id", game.roomId);
        info.addProperty("creater", game.creator);
        info.addProperty("mode", game.mode);
        info.addProperty("seats", new String(game.seats));
        info.addProperty("magic", game.magic);
        info.addProperty("ante", game.ante);
        info.addProperty("state", game.state);
        info.addProperty("token", game.state == 3 ? game.token : "");
        JsonArray players = new JsonArray();
        game.players.forEach((seat, id) -> players.add(ludoPlayer(seat, id)));
        info.add("players", players);
        return info;
    }

    private JsonObject ludoPlayer(int seat, String id) {
        JsonObject player = new JsonObject(); // LudoPlayer
        player.addProperty("user_id", id);
        player.addProperty("name", users.get(id).info.get("name").getAsString());
        player.addProperty("head_url", users.get(id).info.getAsJsonObject("photo").get("small_url").getAsString());
        player.addProperty("seat", seat);
        return player;
    }

    /** The room's game of this id, still waiting or playing. */
    private Ludo ludo(Request r) {
        Ludo game = ludos.get(r.num("roomid", -1));
        if (game == null || game.state == 4 || !String.valueOf(game.id).equals(r.str("gameid"))) {
            throw fail("GAME_NOT_FOUND");
        }
        return game;
    }

    /** Players must be on a mic of the room (the app asks them to take one on 480). */
    private void checkOnMic(Room room, Account account) {
        if (!java.util.Arrays.asList(room.seats).contains(account.id)) {
            throw new ApiError(480, "NOT_ON_MIC");
        }
    }

    private void pushLudo(Ludo game, String event, JsonObject body) {
        body.addProperty("game_id", game.id);
        body.addProperty("state", game.state);
        server.pushChatRoom(game.roomId, event, body);
    }

    // ---- lucky plate ----

    /** JoinPlayer. */
    private JsonObject joinPlayer(String id) {
        Account account = users.get(id);
        JsonObject player = new JsonObject();
        player.addProperty("user_id", id);
        player.addProperty("name", account.info.get("name").getAsString());
        player.add("photo", account.info.get("photo"));
        player.addProperty("vip", false);
        return player;
    }

    /** The room's plate; one that has turned to its end is over (the app's length: 4 s a drop, 2.15 s to begin, 4 s of result). */
    private Turn turn(int roomId) {
        Turn turn = turns.get(roomId);
        if (turn != null && turn.state == 3 && System.currentTimeMillis() - turn.startAt >= turnLength(turn)) {
            turn.state = 4;
            turns.remove(roomId);
            return null;
        }
        return turn;
    }

    private static long turnLength(Turn turn) {
        return (turn.players.size() - 1) * 4000L + 2150L + 4000L;
    }

    /** TurnTable. */
    private JsonObject turnBean(Turn turn) {
        JsonObject tb = new JsonObject();
        tb.addProperty("game_id", turn.id);
        tb.addProperty("room_id", turn.roomId);
        tb.addProperty("ante", turn.ante);
        tb.addProperty("max_count", turn.maxCount);
        tb.add("creater", joinPlayer(turn.creator));
        JsonArray players = new JsonArray();
        turn.players.forEach(id -> players.add(joinPlayer(id)));
        tb.add("players", players);
        JsonArray order = new JsonArray();
        turn.dropOrder.forEach(order::add);
        tb.add("winers", order);
        JsonArray emoticons = new JsonArray();
        turn.emoticons.forEach(emoticons::add);
        tb.add("emoticons", emoticons);
        tb.addProperty("state", turn.state);
        tb.addProperty("remain", turn.state == 3 ? (turnLength(turn) - (System.currentTimeMillis() - turn.startAt)) / 1000 : 0);
        return tb;
    }

    private Turn turn(Request r) {
        Turn turn = turn(r.num("roomid", -1));
        if (turn == null || !String.valueOf(turn.id).equals(r.str("gameid"))) {
            throw fail("GAME_NOT_FOUND");
        }
        return turn;
    }

    // ---- PK ----

    /** RoomPk, as the app reads it from the events' "pk" text: the players the highest score first. */
    private String pkBean(Pk pk) {
        JsonObject bean = new JsonObject();
        bean.addProperty("type", pk.type);
        bean.addProperty("timeout", pk.timeout);
        JsonArray players = new JsonArray();
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>(pk.scores.entrySet());
        ranked.sort((a, b) -> b.getValue() - a.getValue());
        for (Map.Entry<String, Integer> entry : ranked) {
            JsonObject player = new JsonObject(); // RoomPKPlayer
            player.add("user", user(users.get(entry.getKey()), null));
            player.addProperty("score", entry.getValue());
            players.add(player);
        }
        bean.add("players", players);
        return bean.toString();
    }

    private static <T> List<T> page(List<T> list, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, list.size()));
        int to = limit <= 0 ? list.size() : Math.min(list.size(), from + limit);
        return list.subList(from, to);
    }

    /** RoomData: seats (0 is the owner's), roles, waiters. */
    private JsonObject roomData(Room room) {
        JsonObject data = new JsonObject();
        data.addProperty("open_at", room.openAt);
        data.addProperty("onlines", room.members.size());
        data.addProperty("master_id", room.owner);
        data.addProperty("mode", room.info.get("mode").getAsInt());
        data.addProperty("seq", 0);
        data.addProperty("silent", false);
        data.addProperty("miccharm", false);
        JsonArray seats = new JsonArray();
        for (int no = 0; no < room.seats.length; no++) {
            JsonObject seat = new JsonObject();
            String userId = room.seats[no];
            seat.add("user", userId == null ? JsonNull.INSTANCE : user(users.get(userId), null));
            seat.addProperty("muted", room.muted[no]);
            seat.addProperty("locked", room.locked[no]);
            seat.addProperty("charm", 0);
            seats.add(seat);
        }
        data.add("seats", seats);
        JsonArray roles = new JsonArray();
        for (Map.Entry<String, Integer> entry : room.roles.entrySet()) {
            JsonObject role = new JsonObject();
            role.addProperty("role", entry.getValue());
            role.add("user", user(users.get(entry.getKey()), null));
            roles.add(role);
        }
        data.add("roles", roles);
        data.add("waiters", new JsonArray());
        data.add("bg", room.info.get("bg"));
        Turn turn = turn(room.id);
        data.add("tb", turn == null ? JsonNull.INSTANCE : turnBean(turn));
        return data;
    }

    private void leave(Account account) {
        Room room = rooms.get(account.roomId);
        if (room != null) {
            room.members.remove(account.id);
            for (int no = 0; no < room.seats.length; no++) {
                if (account.id.equals(room.seats[no])) {
                    room.seats[no] = null;
                }
            }
        }
        account.roomId = 0;
    }

    private JsonObject photoOf(String id) {
        JsonObject photo = photos.get(id);
        if (photo == null) {
            throw fail("PHOTO_NOT_FOUND");
        }
        return photo;
    }

    // ---- feeds, families ----

    private JsonObject feedView(JsonObject feed, Account viewer) {
        JsonObject view = feed.deepCopy();
        view.addProperty("liked", feed.getAsJsonArray("likers").contains(new JsonPrimitive(viewer.id)));
        view.remove("likers");
        Account author = users.get(feed.get("user_id").getAsString());
        JsonObject author0 = user(author, viewer);
        view.add("user", author0);
        return view;
    }

    private JsonObject feedSlice(List<JsonObject> list, Account viewer) {
        JsonArray feedArray = new JsonArray();
        JsonArray userArray = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonObject feed : list) {
            feedArray.add(feedView(feed, viewer));
            if (seen.add(feed.get("user_id").getAsString())) {
                userArray.add(user(users.get(feed.get("user_id").getAsString()), viewer));
            }
        }
        JsonObject slice = new JsonObject();
        slice.add("feeds", feedArray);
        slice.add("users", userArray);
        return slice;
    }

    /** Feeds newest first, older than since_id when given. */
    private List<JsonObject> feedsBefore(Request r, java.util.function.Predicate<JsonObject> filter) {
        long since = r.params.containsKey("since_id") && !r.str("since_id").isEmpty() ? Long.parseLong(r.str("since_id")) : 0;
        List<JsonObject> list = new ArrayList<>();
        for (int i = feeds.size() - 1; i >= 0; i--) {
            JsonObject feed = feeds.get(i);
            if ((since <= 0 || feed.get("id").getAsLong() < since) && filter.test(feed)) {
                list.add(feed);
            }
        }
        return page(list, 0, r.num("limit", 20));
    }

    private JsonObject feed(Request r) {
        for (JsonObject feed : feeds) {
            if (feed.get("id").getAsString().equals(r.str("id"))) {
                return feed;
            }
        }
        throw fail("FEED_NOT_FOUND");
    }

    private JsonObject comment(String id) {
        for (JsonObject comment : comments) {
            if (comment.get("id").getAsString().equals(id)) {
                return comment;
            }
        }
        throw fail("COMMENT_NOT_FOUND");
    }

    /** The reports received, as the review side would read them. */
    public List<JsonObject> reports() {
        return reports;
    }

    private Family family(String fid) {
        Family family = families.get(fid);
        if (family == null) {
            throw fail("FAMILY_NOT_FOUND");
        }
        return family;
    }

    private static JsonObject pendingApply(Family family, Account account) {
        for (JsonObject apply : family.applies) {
            if (apply.get("user_id").getAsString().equals(account.id) && apply.get("status").getAsInt() == 0) {
                return apply;
            }
        }
        return null;
    }

    /** Silenced members whose silence has not run out, with the seconds left (-1 for good). */
    private static Map<String, Long> muteLeft(Family family) {
        Map<String, Long> left = new HashMap<>();
        long now = System.currentTimeMillis() / 1000;
        for (Map.Entry<String, long[]> entry : family.muted.entrySet()) {
            long end = entry.getValue()[1];
            if (end < 0 || end > now) {
                left.put(entry.getKey(), end < 0 ? -1 : end - now);
            }
        }
        return left;
    }

    /** Sets the family's team up in the IM service, as the app's server does after each change of its members. */
    private static void syncTeam(Family family) {
        JsonObject ext = new JsonObject();
        ext.addProperty("lvl", 1);
        com.netease.nimlib.local.LocalStore.get().putTeam(family.fid, family.name, family.anno, ext.toString(), family.master,
                family.members, muteLeft(family).keySet(), family.allMuted);
    }

    private static int familyRole(Family family, Account account) {
        return family.master.equals(account.id) ? 1 : family.members.contains(account.id) ? 3 : 0; // 1 chief, 3 member
    }

    /** FamilyBean. */
    private JsonObject familyBean(Family family, Account viewer) {
        JsonObject bean = new JsonObject();
        bean.addProperty("fid", family.fid);
        bean.addProperty("name", family.name);
        bean.addProperty("no", family.no);
        bean.addProperty("role", viewer == null ? 0 : familyRole(family, viewer));
        bean.addProperty("lvl", 1);
        return bean;
    }

    /** SimpleFamilyBean. */
    private JsonObject simpleFamily(Family family) {
        JsonObject bean = new JsonObject();
        bean.addProperty("fid", family.fid);
        bean.addProperty("no", family.no);
        bean.addProperty("lvl", 1);
        bean.addProperty("name", family.name);
        bean.addProperty("icon", family.cover == null ? "" : family.cover.get("small_url").getAsString());
        bean.addProperty("score", family.members.size());
        return bean;
    }

    /** FamilySimpleUser. */
    private JsonObject familyUser(Family family, Account account) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", account.id);
        bean.addProperty("name", account.info.get("name").getAsString());
        bean.addProperty("photo_url", account.info.getAsJsonObject("photo").get("small_url").getAsString());
        bean.addProperty("age", account.info.get("age").getAsInt());
        bean.addProperty("no", account.info.get("uno").getAsInt());
        bean.addProperty("gender", account.info.get("gender").getAsInt());
        bean.addProperty("role", familyRole(family, account));
        return bean;
    }

    private JsonArray familyList(java.util.function.Predicate<Family> filter, int offset, int limit) {
        List<Family> list = new ArrayList<>();
        for (Family family : families.values()) {
            if (filter.test(family)) {
                list.add(family);
            }
        }
        Collections.reverse(list);
        JsonArray array = new JsonArray();
        for (Family family : page(list, offset, limit)) {
            array.add(simpleFamily(family));
        }
        return array;
    }

    // ---- endpoints ----

    private void routes() {
        // sign in / sign up
        onOpen("auth/preLogin", r -> {
            checkPhoneSign(r, "phone_no");
            String phone = r.str("phone_no");
            Account account = users.get(phones.get(phone));
            JsonObject type = new JsonObject();
            if (account != null && account.password != null || pendingPasswords.containsKey(phone)) {
                type.addProperty("login_type", 2);
            } else {
                type.addProperty("login_type", 1);
                type.add("data", issueCode(phone));
            }
            return type;
        });
        Function<Request, JsonElement> sendCode = r -> {
            if (r.params.containsKey("sign")) {
                checkPhoneSign(r, "phone_number");
            }
            return issueCode(r.str("phone_number"));
        };
        onOpen("auth/sms/resendCode", sendCode);
        onOpen("auth/sms/sendCode", sendCode);
        onOpen("auth/sms/verifyCode", r -> {
            String phone = r.str("phone_no");
            String[] code = codes.get(phone);
            JsonObject result = new JsonObject();
            boolean right = code != null && code[0].equals(r.str("phone_code_hash")) && code[1].equals(r.str("phone_code"));
            result.addProperty("result", right);
            if (right) {
                codes.remove(phone);
                result.addProperty("reg_token", newRegToken(phone));
            }
            return result;
        });
        onOpen("auth/setPassword", r -> {
            String phone = r.str("phone_no");
            if (!phone.equals(regTokens.get(r.str("reg_token")))) {
                throw new ApiError(401, "REG_TOKEN_INVALID");
            }
            if (r.str("password").length() < 6) {
                throw fail("PASSWORD_TOO_SHORT");
            }
            Account account = users.get(phones.get(phone));
            JsonObject result = new JsonObject();
            if (account != null) {
                account.password = r.str("password");
                result.addProperty("register", false);
                result.add("auth", auth(account));
            } else {
                pendingPasswords.put(phone, r.str("password"));
                result.addProperty("register", true);
                result.add("default_photo", defaultPhotos());
            }
            return result;
        });
        onOpen("auth/pwd/signIn", r -> {
            String phone = r.str("phone_no");
            Account account = users.get(phones.get(phone));
            JsonObject result = new JsonObject();
            if (account != null && r.str("password").equals(account.password)) {
                result.addProperty("register", false);
                result.add("auth", auth(account));
            } else if (account == null && r.str("password").equals(pendingPasswords.get(phone))) {
                result.addProperty("register", true);
                result.addProperty("reg_token", newRegToken(phone));
                result.add("default_photo", defaultPhotos());
            } else {
                throw fail("PASSWORD_ERROR");
            }
            return result;
        });
        onOpen("auth/thirdSignIn", r -> {
            String key = "plat" + r.str("plat") + ":" + r.str("openId");
            if (r.str("openId").isEmpty() && r.str("accessToken").isEmpty()) {
                throw new ApiError(401, "THIRD_TOKEN_INVALID");
            }
            Account account = users.get(phones.get(key));
            JsonObject result = new JsonObject();
            result.addProperty("register", account == null);
            if (account != null) {
                result.add("auth", auth(account));
            } else {
                JsonObject third = new JsonObject();
                third.addProperty("phone_no", key);
                third.addProperty("reg_token", newRegToken(key));
                third.addProperty("name", "");
                third.add("default_photo", defaultPhotos());
                result.add("third_user", third);
            }
            return result;
        });
        onOpen("user/checkUserName", r -> {
            boolean exist = false;
            for (Account account : users.values()) {
                exist |= account.info.get("name").getAsString().equalsIgnoreCase(r.str("name").trim());
            }
            JsonObject result = new JsonObject();
            result.addProperty("exist", exist);
            result.addProperty("cc", "");
            return result;
        });
        onOpen("account/register", r -> {
            String phone = r.str("phone_no");
            if (!phone.equals(regTokens.get(r.str("reg_token")))) {
                throw new ApiError(401, "REG_TOKEN_INVALID");
            }
            if (phones.containsKey(phone)) {
                throw fail("PHONE_REGISTERED");
            }
            if (r.str("name").trim().isEmpty()) {
                throw fail("NAME_EMPTY");
            }
            regTokens.remove(r.str("reg_token"));
            Account account = newAccount(phone, r.str("name").trim(), r.num("gender", 0), r.str("birthday"));
            account.password = pendingPasswords.remove(phone);
            if (photos.containsKey(r.str("photo"))) {
                account.info.add("photo", photos.get(r.str("photo")));
            }
            JsonObject signup = new JsonObject();
            signup.addProperty("register_coin", 0);
            JsonObject auth = auth(account);
            JsonObject result = new JsonObject();
            result.add("signup", signup);
            result.add("reg_user", loginData(account, auth.get("token").getAsString()));
            result.add("auth", auth);
            return result;
        });
        Function<Request, JsonElement> upload = r -> {
            if (r.files.isEmpty()) {
                throw fail("FILE_EMPTY");
            }
            byte[] data = r.files.values().iterator().next();
            return photo(data, null);
        };
        onOpen("upload/uploadPhoto2", r -> {
            if (!r.str("phone_no").equals(regTokens.get(r.str("reg_token"))) && r.user == null) {
                throw new ApiError(401, "REG_TOKEN_INVALID");
            }
            return upload.apply(r);
        });
        for (String path : new String[]{"upload/uploadPhoto", "upload/uploadVideo", "upload/uploadEmotions"}) {
            on(path, upload);
        }
        on("account/login", r -> loginData(r.user, r.token));
        on("account/logOut", r -> {
            tokens.remove(r.token);
            return yes();
        });
        on("account/androidid", r -> yes());
        on("account/firebaseToken", r -> yes());
        on("help/setLanguage", r -> {
            r.user.info.addProperty("language", r.str("language"));
            return yes();
        });

        // configuration
        onOpen("help/getConfig", r -> config.deepCopy());
        onOpen("help/getAppUpdate", r -> {
            JsonObject update = latestApp.deepCopy();
            if (update.get("version_code").getAsInt() <= r.num("version_code", 0)) {
                update.addProperty("version_code", r.num("version_code", 0));
                update.addProperty("critical", false);
            }
            return update;
        });
        onOpen("help/banners", r -> {
            JsonObject slice = new JsonObject();
            slice.addProperty("last_modified", banners.size());
            slice.add("banners", bannersOf(r.num("scene", -1)));
            return slice;
        });
        on("help/getCS", r -> user(service, r.user));

        // the signed-in user
        on("user/getUserSelf", r -> user(r.user, r.user));
        on("user/getUserFull", r -> user(account(r.str("id").isEmpty() ? r.user.id : r.str("id")), r.user));
        on("user/find", r -> {
            for (Account account : users.values()) {
                if (account.id.equals(r.str("q").trim()) || account.info.get("no").getAsString().equals(r.str("q").trim())) {
                    return user(account, r.user);
                }
            }
            throw fail("USER_NOT_FOUND");
        });
        on("web/getProfile", r -> {
            JsonObject me = new JsonObject();
            me.addProperty("coinlv", r.user.info.has("coinlv") ? r.user.info.get("coinlv").getAsLong() : 0);
            me.addProperty("charmlv", r.user.info.has("charmlv") ? r.user.info.get("charmlv").getAsInt() : 0);
            return me;
        });
        on("account/getCoin", r -> new JsonPrimitive(String.valueOf(r.user.coin)));
        on("account/getWallet", r -> {
            JsonObject wallet = new JsonObject();
            wallet.addProperty("user_id", r.user.id);
            wallet.addProperty("coin", r.user.coin);
            wallet.addProperty("diamond", r.user.diamond);
            wallet.addProperty("money", 0);
            wallet.addProperty("diamond_in", r.user.diamond);
            wallet.addProperty("gift_in", 0);
            wallet.addProperty("diamond_out", 0);
            wallet.addProperty("min_drawmoney", 0);
            wallet.addProperty("bonus_num", 0);
            wallet.addProperty("encrypted", "");
            wallet.add("diamond_in_details", new JsonArray());
            wallet.addProperty("en_drawal", 0);
            return wallet;
        });
        on("user/preOrderCreate", r -> {
            String no = "P" + nextId++;
            r.user.preOrders.put(no, r.str("product_id"));
            JsonObject order = new JsonObject();
            order.addProperty("pre_order_no", no);
            return order;
        });
        on("user/preOrderCancel", r -> new JsonPrimitive(r.user.preOrders.remove(r.str("pre_order_no")) != null));
        on("account/minePayPack", r -> {
            JsonObject pack = new JsonObject();
            pack.addProperty("exist", false);
            return pack;
        });
        on("account/bigWinnerInfo", r -> {
            JsonObject info = new JsonObject();
            info.addProperty("amount_bets", bigWinners.size());
            info.addProperty("current_pool", bigWinners.size() * BIG_WINNER_BET);
            info.addProperty("deadline", (int) (LocalDate.now().plusDays(1).toEpochDay() * 86400));
            info.addProperty("join", bigWinners.contains(r.user.id));
            info.addProperty("coins", BIG_WINNER_BET);
            return info;
        });
        on("account/joinBigWinner", r -> {
            if (bigWinners.contains(r.user.id)) {
                throw fail("ALREADY_JOINED");
            }
            if (r.user.coin < BIG_WINNER_BET) {
                throw fail("COIN_NOT_ENOUGH");
            }
            bigWinners.add(r.user.id);
            setCoin(r.user, r.user.coin - BIG_WINNER_BET);
            return yes();
        });
        on("user/getStatus", r -> {
            JsonArray array = new JsonArray();
            for (String id : StandInServer.split(r.str("id"))) {
                JsonObject status = new JsonObject();
                status.addProperty("user_id", id);
                status.addProperty("online", tokens.containsValue(id));
                array.add(status);
            }
            return array;
        });
        on("account/signList", r -> {
            JsonObject sign = new JsonObject();
            sign.addProperty("days", r.user.signDays);
            sign.addProperty("signed", LocalDate.now().equals(r.user.lastSign));
            return sign;
        });
        on("account/signHand", r -> {
            if (LocalDate.now().equals(r.user.lastSign)) {
                throw fail("ALREADY_SIGNED");
            }
            JsonArray days = staticConfig.getAsJsonArray("sign_days");
            JsonObject day = days.get(r.user.signDays % days.size()).getAsJsonObject();
            int coins = 0;
            for (JsonElement item : day.getAsJsonArray("items")) {
                if (item.getAsJsonObject().get("type").getAsInt() == 1) {
                    coins += item.getAsJsonObject().get("count").getAsInt();
                }
            }
            r.user.signDays++;
            r.user.lastSign = LocalDate.now();
            setCoin(r.user, r.user.coin + coins);
            return new JsonPrimitive(r.user.signDays);
        });
        on("user/getNewTaskList", r -> { // the daily tasks: the day's sign-in (state 0 to do, 2 done)
            JsonObject task = new JsonObject();
            task.addProperty("dbid", 1);
            task.addProperty("name", "Check in");
            task.addProperty("state", LocalDate.now().equals(r.user.lastSign) ? 2 : 0);
            task.addProperty("target", "CheckInOnce");
            task.addProperty("target_type", 0);
            JsonArray tasks = new JsonArray();
            tasks.add(task);
            JsonObject data = new JsonObject();
            data.addProperty("newbie_finish", true);
            data.addProperty("red", false);
            data.add("task_list", tasks);
            return data;
        });
        on("account/getVipData", r -> {
            JsonObject vip = new JsonObject();
            boolean isVip = r.user.info.has("vip") && r.user.info.get("vip").getAsBoolean();
            vip.addProperty("is_vip", isVip);
            vip.addProperty("vip_lvl", isVip ? r.user.info.get("viplvl").getAsInt() : 0);
            vip.addProperty("bg_img_url", "");
            vip.addProperty("font_color", 0x917452);
            vip.addProperty("progress_color", 0xF3BD72);
            vip.add("rights", vipRights.deepCopy());
            return vip;
        });
        on("updates/getDifference", r -> {
            JsonObject difference = new JsonObject();
            int likes = 0;
            for (JsonObject feed : feeds) {
                if (feed.get("user_id").getAsString().equals(r.user.id)) {
                    likes += feed.getAsJsonArray("likers").size();
                }
            }
            difference.addProperty("likes", 0);
            difference.addProperty("moment_likes", likes);
            difference.addProperty("gifts", 0);
            difference.addProperty("update_log", false);
            return difference;
        });
        on("notification/unreadCount", r -> {
            JsonArray counts = new JsonArray();
            for (String ignored : StandInServer.split(r.str("types"))) {
                counts.add(0);
            }
            return counts;
        });
        on("account/updateName", r -> {
            if (r.str("name").trim().isEmpty()) {
                throw fail("NAME_EMPTY");
            }
            r.user.info.addProperty("name", r.str("name").trim());
            return new JsonPrimitive(r.str("name").trim());
        });
        on("account/updateSig", r -> {
            r.user.info.addProperty("sig", r.str("sig"));
            return yes();
        });
        on("account/updateCareer", r -> {
            r.user.info.addProperty("career", r.str("career"));
            return yes();
        });
        on("account/updateCountryCode", r -> {
            r.user.info.addProperty("cc", r.str("cc"));
            return new JsonPrimitive(r.str("cc"));
        });
        on("account/updateHeight", r -> {
            r.user.info.addProperty("height", r.num("height", 0));
            return yes();
        });
        on("account/updateGender2", r -> {
            r.user.info.addProperty("gender", r.num("gender", 0));
            JsonObject result = new JsonObject();
            result.add("photo", r.user.info.get("photo"));
            return result;
        });
        on("account/updateGender", r -> {
            r.user.info.addProperty("gender", r.num("gender", 0));
            JsonObject result = new JsonObject();
            result.addProperty("ok", true);
            result.addProperty("next", 0);
            result.addProperty("since", (int) (System.currentTimeMillis() / 1000));
            return result;
        });
        on("account/updatePhoto", r -> {
            r.user.info.add("photo", photoOf(r.str("photo_id")));
            return yes();
        });
        on("album/add", r -> {
            for (String id : StandInServer.split(r.params.getOrDefault("photo_ids", r.str("photo_id")))) {
                JsonObject media = new JsonObject();
                media.addProperty("id", nextId++);
                media.add("photo", photoOf(id));
                media.addProperty("type", 1);
                r.user.album.add(media);
            }
            return yes();
        });
        on("album/search", r -> {
            Account account = account(r.str("user_id").isEmpty() ? r.user.id : r.str("user_id"));
            JsonObject slice = new JsonObject();
            JsonArray medias = new JsonArray();
            account.album.forEach(medias::add);
            slice.addProperty("count", account.album.size());
            slice.add("medias", medias);
            return slice;
        });

        // follow / fans
        on("user/follow", r -> {
            Account other = account(r.str("user_id"));
            if (other == r.user) {
                throw fail("CANNOT_FOLLOW_SELF");
            }
            if (r.num("cancel", 0) == 1) {
                r.user.following.remove(other.id);
            } else if (r.user.following.add(other.id)) {
                JsonObject attent = new JsonObject();
                attent.addProperty("new_fans_cnt", 1);
                server.push(other.id, -304, attent);
            }
            JsonObject counts = new JsonObject();
            counts.addProperty("total_fans_cnt", fans(other).size());
            counts.addProperty("total_follow_cnt", other.following.size());
            server.push(other.id, -305, counts);
            JsonObject follow = new JsonObject(); // FollowBean
            follow.addProperty("follow_state", followState(r.user, other));
            follow.addProperty("peer_total_fans_cnt", fans(other).size());
            return follow;
        });
        on("user/getFollowList", r -> {
            List<Account> list = new ArrayList<>();
            if (r.num("type", 0) == 0) {
                for (String id : r.user.following) {
                    list.add(users.get(id));
                }
            } else {
                list.addAll(fans(r.user));
            }
            JsonArray array = new JsonArray();
            for (Account account : page(list, r.num("offset", 0), r.num("limit", 20))) {
                array.add(user(account, r.user));
            }
            return array;
        });
        // friends: the users followed who follow back (FriendsInfo fields)
        on("user/getWtf", r -> {
            JsonArray array = new JsonArray();
            for (String id : r.user.following) {
                Account other = users.get(id);
                if (other != null && other.following.contains(r.user.id)) {
                    JsonObject friend = new JsonObject();
                    friend.addProperty("user_id", other.id);
                    friend.add("name", other.info.get("name"));
                    friend.add("no", other.info.get("no"));
                    friend.add("photo", other.info.getAsJsonObject("photo").get("small_url"));
                    array.add(friend);
                }
            }
            return array;
        });
        // meet cards: the other users not yet swiped; liking one puts the liker in their "who likes me"
        on("user/getMeetUsers", r -> {
            JsonArray array = new JsonArray();
            for (Account other : meetUsers(r.user)) {
                array.add(user(other, r.user));
            }
            return array;
        });
        on("user/getMeetUsers2", r -> {
            int offset = r.num("offset", 0);
            JsonArray array = new JsonArray();
            for (Account other : page(meetUsers(r.user), offset, r.num("limit", 10))) {
                array.add(user(other, r.user));
            }
            JsonObject bean = new JsonObject();
            bean.add("users", array);
            bean.addProperty("offset", offset + array.size());
            return bean;
        });
        on("user/like", r -> {
            Account other = account(r.str("id"));
            if (r.user.swiped.add(other.id)) {
                other.likers.put(r.user.id, ++likeSeq);
            }
            return new JsonPrimitive(true);
        });
        on("user/dislike", r -> new JsonPrimitive(r.user.swiped.add(account(r.str("id")).id)));
        on("account/getLikeds", r -> { // newest first; offset_id is the last id of the page before
            long offsetId = Long.parseLong(r.str("offset_id").isEmpty() ? "0" : r.str("offset_id"));
            List<Map.Entry<String, Long>> likes = new ArrayList<>(r.user.likers.entrySet());
            JsonArray array = new JsonArray();
            for (int i = likes.size() - 1; i >= 0 && array.size() < r.num("limit", 20); i--) {
                if (offsetId == 0 || likes.get(i).getValue() < offsetId) {
                    JsonObject liked = new JsonObject();
                    liked.addProperty("id", likes.get(i).getValue());
                    liked.add("user", user(users.get(likes.get(i).getKey()), r.user));
                    array.add(liked);
                }
            }
            return array;
        });
        // black list
        on("user/block", r -> {
            Account other = account(r.str("user_id"));
            r.user.blocking.putIfAbsent(other.id, (int) (System.currentTimeMillis() / 1000));
            return new JsonPrimitive(true);
        });
        on("user/unblock", r -> new JsonPrimitive(r.user.blocking.remove(r.str("user_id")) != null));
        on("user/getBlocked", r -> {
            List<String> ids = new ArrayList<>(r.user.blocking.keySet());
            JsonArray array = new JsonArray();
            for (String id : page(ids, ids.indexOf(r.str("offset_id")) + 1, r.num("limit", 20))) {
                JsonObject blocked = new JsonObject();
                blocked.addProperty("id", id);
                blocked.add("user", user(users.get(id), r.user));
                blocked.addProperty("time", r.user.blocking.get(id));
                array.add(blocked);
            }
            return array;
        });
        on("user/getFollowPeerState", r -> {
            JsonArray array = new JsonArray();
            for (String id : StandInServer.split(r.str("peer_userids"))) {
                JsonObject state = new JsonObject();
                state.addProperty("peer_userid", id);
                Account other = users.get(id);
                state.addProperty("follow_state", other == null ? 0 : followState(r.user, other));
                array.add(state);
            }
            return array;
        });
        on("room/getUsersRoomid", r -> {
            JsonObject map = new JsonObject();
            for (String id : StandInServer.split(r.str("user_ids"))) {
                Account other = users.get(id);
                map.addProperty(id, other == null ? 0 : other.roomId);
            }
            return map;
        });

        // rooms
        on("room/create", r -> {
            if (r.str("name").trim().isEmpty()) {
                throw fail("ROOM_NAME_EMPTY");
            }
            Room room = ownRoom(r.user);
            if (room == null) {
                room = new Room();
                room.id = nextRoomId++;
                room.owner = r.user.id;
                room.info.addProperty("roomid", room.id);
                room.info.addProperty("no", room.id);
                room.info.addProperty("mode", 0);
                room.info.addProperty("sharing", 0);
                room.info.add("bg", JsonNull.INSTANCE);
                rooms.put(room.id, room);
            }
            room.info.addProperty("name", r.str("name").trim());
            room.info.addProperty("announcement", r.str("announcement"));
            room.info.add("cover", photos.containsKey(r.str("cover_id")) ? photos.get(r.str("cover_id")) : r.user.info.get("photo"));
            room.info.add("label", label(r.num("label_id", 1)));
            room.info.addProperty("password", r.str("password"));
            room.info.addProperty("mask", r.num("mask", 0));
            room.info.addProperty("agora", Boolean.parseBoolean(r.str("agora")));
            room.info.addProperty("status", 0);
            room.openAt = (int) (System.currentTimeMillis() / 1000);
            room.seats[0] = r.user.id;
            JsonObject bean = roomBean(room, r.user);
            bean.addProperty("fromCreate", true);
            return bean;
        });
        on("room/get", r -> roomBean(room(r), r.user));
        on("room/edit", r -> {
            Room room = room(r);
            checkManager(room, r.user);
            room.info.addProperty("name", r.str("name"));
            room.info.addProperty("announcement", r.str("announcement"));
            if (photos.containsKey(r.str("cover_id"))) {
                room.info.add("cover", photos.get(r.str("cover_id")));
            }
            room.info.addProperty("password", r.str("password"));
            room.info.addProperty("mask", r.num("mask", 0));
            return yes();
        });
        on("room/editAnnouncement", r -> {
            Room room = room(r);
            checkManager(room, r.user);
            room.info.addProperty("announcement", r.str("announcement"));
            return yes();
        });
        on("room/enter", r -> {
            Room room = room(r);
            if (status(room) != 0) {
                throw fail("ROOM_INVALID");
            }
            if (room.blocked.contains(r.user.id)) {
                throw fail("BLOCKED");
            }
            String password = room.info.get("password").getAsString();
            if (!password.isEmpty() && !room.owner.equals(r.user.id) && !password.equals(r.str("password"))) {
                throw fail("PASSWORD_INVALID");
            }
            if (r.user.roomId != room.id) {
                leave(r.user);
            }
            room.members.add(r.user.id);
            r.user.roomId = room.id;
            r.user.recentRooms.remove((Integer) room.id);
            r.user.recentRooms.add(0, room.id);
            if (room.owner.equals(r.user.id)) {
                room.seats[0] = r.user.id;
            }
            return roomData(room);
        });
        on("room/setRole", r -> {
            Room room = room(r);
            if (!room.owner.equals(r.user.id)) {
                throw new ApiError(403, "NO_PERMISSION");
            }
            account(r.str("user_id"));
            int role = r.num("role", 0);
            if (role == 3 || role == 4) {
                room.roles.put(r.str("user_id"), role);
            } else {
                room.roles.remove(r.str("user_id"));
            }
            return yes();
        });
        on("room/kick", r -> {
            Room room = room(r);
            checkManager(room, r.user);
            Account other = account(r.str("user_id"));
            if (room.owner.equals(other.id)) {
                throw new ApiError(403, "NO_PERMISSION");
            }
            if (other.roomId == room.id) {
                leave(other);
            }
            if (Boolean.parseBoolean(r.str("block"))) {
                room.blocked.add(other.id);
            }
            return yes();
        });
        on("room/inputPassword", r -> {
            Room room = room(r);
            return new JsonPrimitive(room.info.get("password").getAsString().equals(r.str("password")));
        });
        on("room/leave", r -> {
            Room room = room(r);
            if (r.user.roomId == room.id) {
                leave(r.user);
            }
            return yes();
        });
        on("room/close", r -> {
            Room room = room(r);
            checkManager(room, r.user);
            JsonObject balance = new JsonObject();
            balance.addProperty("members", room.members.size());
            balance.addProperty("msgs", 0);
            balance.addProperty("diamond", 0);
            balance.add("donations", new JsonArray());
            for (String id : new ArrayList<>(room.members)) {
                leave(users.get(id));
            }
            room.info.addProperty("status", 1);
            return balance;
        });
        on("room/sit", r -> {
            Room room = room(r);
            int no = r.num("no", -1);
            if (no < 1 || no >= room.seats.length) {
                throw fail("SEAT_NOT_FOUND");
            }
            if (room.locked[no]) {
                throw fail("SEAT_LOCKED");
            }
            if (room.seats[no] != null && !room.seats[no].equals(r.user.id)) {
                throw fail("SEAT_TAKEN");
            }
            if (!room.members.contains(r.user.id)) {
                throw fail("NOT_IN_ROOM");
            }
            for (int i = 1; i < room.seats.length; i++) {
                if (r.user.id.equals(room.seats[i])) {
                    room.seats[i] = null;
                }
            }
            room.seats[no] = r.user.id;
            JsonObject sit = new JsonObject();
            sit.addProperty("no", no);
            sit.add("user", user(r.user, null));
            server.pushChatRoom(room.id, "sit", sit);
            return yes();
        });
        on("room/auto_sit", r -> {
            Room room = room(r);
            for (int no = 1; no < room.seats.length; no++) {
                if (room.seats[no] == null && !room.locked[no]) {
                    r.params.put("no", String.valueOf(no));
                    handlers.get("room/sit").apply(r);
                    return new JsonPrimitive(no); // the seat taken (autoSit's Int)
                }
            }
            throw fail("NO_FREE_SEAT");
        });
        on("room/kickMic", r -> {
            Room room = room(r);
            String userId = r.str("user_id");
            if (!userId.equals(r.user.id)) {
                checkManager(room, r.user);
            }
            for (int no = 1; no < room.seats.length; no++) {
                if (userId.equals(room.seats[no])) {
                    room.seats[no] = null;
                    JsonObject stand = new JsonObject();
                    stand.addProperty("user_id", userId);
                    stand.addProperty("from_id", r.user.id);
                    server.pushChatRoom(room.id, "stand", stand);
                }
            }
            return yes();
        });
        on("room/asksit", r -> {
            Room room = room(r);
            checkManager(room, r.user);
            JsonObject invite = new JsonObject();
            invite.addProperty("roomid", room.id);
            invite.addProperty("hash", UUID.randomUUID().toString());
            invite.addProperty("timeout", 30);
            invite.addProperty("no", r.num("no", 0));
            server.push(r.str("user_id"), -318, invite);
            return yes();
        });
        for (String action : new String[]{"lockMic", "unlockMic", "muteMic", "unmuteMic"}) {
            on("room/" + action, r -> {
                Room room = room(r);
                checkManager(room, r.user);
                int no = r.num("no", -1);
                if (no < 0 || no >= room.seats.length) {
                    throw fail("SEAT_NOT_FOUND");
                }
                if (action.endsWith("lockMic")) {
                    room.locked[no] = action.equals("lockMic");
                    if (room.locked[no] && no > 0) {
                        room.seats[no] = null;
                    }
                    return yes();
                }
                room.muted[no] = action.equals("muteMic") ? 1 : 0;
                return action.equals("muteMic") ? new JsonPrimitive(room.muted[no]) : yes();
            });
        }
        on("room/search3", r -> {
            JsonArray list = new JsonArray();
            for (Room room : page(openRooms(r.num("label_id", 0)), r.num("offset", 0), r.num("limit", 20))) {
                list.add(roomBean(room, r.user));
            }
            JsonObject inner = new JsonObject();
            inner.addProperty("banner_pos", -1);
            inner.add("banners", bannersOf(1));
            inner.add("rooms", list);
            JsonObject result = new JsonObject();
            result.add("rooms", inner);
            result.add("labelexs", labelexs());
            return result;
        });
        on("room/hotsearch3", r -> {
            JsonArray hots = new JsonArray();
            for (JsonElement tag : labelexs()) {
                int id = tag.getAsJsonObject().getAsJsonObject("label").get("id").getAsInt();
                JsonArray list = new JsonArray();
                for (Room room : page(openRooms(id), 0, 6)) {
                    list.add(roomBean(room, r.user));
                }
                if (list.size() > 0) {
                    JsonObject hot = new JsonObject();
                    hot.add("label", tag);
                    hot.add("rooms", list);
                    hots.add(hot);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("banner_pos", 0);
            result.add("banners", bannersOf(1));
            result.add("hots", hots);
            result.add("labelexs", labelexs());
            return result;
        });
        on("room/discover", r -> {
            Set<String> ccs = new LinkedHashSet<>();
            JsonArray list = new JsonArray();
            for (Room room : page(openRooms(0), 0, 10)) {
                list.add(roomItem(room));
                String cc = users.get(room.owner).info.get("cc").getAsString();
                if (!cc.isEmpty()) {
                    ccs.add(cc);
                }
            }
            JsonArray labels = new JsonArray();
            for (JsonElement tag : labelexs()) {
                labels.add(tag.getAsJsonObject().get("label"));
            }
            JsonArray ccArray = new JsonArray();
            ccs.forEach(ccArray::add);
            JsonObject result = new JsonObject();
            result.add("banners", bannersOf(2));
            result.add("ccs", ccArray);
            result.add("labelexs", labels);
            result.add("rooms", list);
            return result;
        });
        Function<Request, JsonElement> roomItems = r -> {
            JsonArray list = new JsonArray();
            for (Room room : page(openRooms(0), r.num("offset", 0), r.num("limit", 20))) {
                list.add(roomItem(room));
            }
            return list;
        };
        on("room/discoverRecommend", roomItems);
        on("room/popular", r -> {
            JsonObject result = new JsonObject();
            result.add("banners", bannersOf(1));
            result.add("rooms", roomItems.apply(r));
            return result;
        });
        on("room/recently", r -> {
            List<Room> recent = new ArrayList<>();
            for (int id : r.user.recentRooms) {
                if (status(rooms.get(id)) == 0) {
                    recent.add(rooms.get(id));
                }
            }
            JsonArray list = new JsonArray();
            for (Room room : page(recent, r.num("offset", 0), r.num("limit", 20))) {
                list.add(roomItem(room));
            }
            JsonObject result = new JsonObject();
            result.add("rooms", list);
            Room own = ownRoom(r.user);
            result.add("my_room", own == null ? JsonNull.INSTANCE : roomItem(own));
            return result;
        });
        on("room/searchFollow", r -> {
            JsonArray followed = new JsonArray();
            JsonArray suggest = new JsonArray();
            for (Room room : openRooms(0)) {
                (r.user.following.contains(room.owner) ? followed : suggest).add(roomItem(room));
            }
            Room own = ownRoom(r.user);
            JsonObject result = new JsonObject();
            result.add("rooms", followed);
            result.add("suggest", suggest);
            result.add("my_room", own == null ? JsonNull.INSTANCE : roomItem(own));
            return result;
        });
        on("room/donate", r -> {
            Room room = room(r);
            JsonObject gift = gift(r.num("gift_id", 0));
            int amount = Math.max(r.num("amount", 1), 1);
            List<Account> receivers = new ArrayList<>();
            String to = r.str("user_id").trim();
            if (to.isEmpty()) { // the whole room but the giver
                for (String id : room.members) {
                    if (!id.equals(r.user.id)) {
                        receivers.add(users.get(id));
                    }
                }
            } else if (to.startsWith("[")) { // the gift panel sends a JSON array of ids
                for (JsonElement id : JsonParser.parseString(to).getAsJsonArray()) {
                    receivers.add(account(id.getAsString()));
                }
            } else {
                for (String id : to.split(",")) {
                    receivers.add(account(id.trim()));
                }
            }
            long each = gift.get("coin").getAsLong() * amount;
            if (receivers.isEmpty()) {
                throw fail("NO_RECEIVER");
            }
            if (r.user.coin < each * receivers.size()) {
                throw fail("COIN_LOW");
            }
            setCoin(r.user, r.user.coin - each * receivers.size());
            for (Account receiver : receivers) {
                receiver.diamond += gift.get("charm").getAsLong() * amount;
                Donation d = new Donation();
                d.from = r.user.id;
                d.to = receiver.id;
                d.roomId = room.id;
                d.coin = each;
                d.charm = gift.get("charm").getAsLong() * amount;
                d.day = LocalDate.now();
                donations.add(d);
            }
            room.heats += (int) (each * receivers.size());
            JsonObject result = new JsonObject();
            result.addProperty("amount", amount);
            result.addProperty("coin", r.user.coin);
            result.addProperty("gift_id", gift.get("id").getAsInt());
            return result;
        });
        on("user/searchRank", r -> {
            int scope = r.num("scope", 1);
            JsonArray items = new JsonArray();
            int no = 1;
            for (Map.Entry<String, Long> rank : page(ranks(r.num("type", 1), scope, 0), 0, 50)) {
                JsonObject item = new JsonObject();
                item.addProperty("No", no++);
                item.addProperty("Score", rank.getValue());
                item.add("User", user(users.get(rank.getKey()), r.user));
                items.add(item);
            }
            LocalDate next = scope == 1 ? LocalDate.now().plusDays(1) : periodStart(scope).plusWeeks(1);
            JsonObject result = new JsonObject();
            result.addProperty("cd", java.time.Duration.between(java.time.LocalDateTime.now(), next.atStartOfDay()).getSeconds());
            result.add("items", items);
            return result;
        });
        on("room/searchRank", r -> {
            List<Map.Entry<String, Long>> ranks = ranks(r.num("type", 1), r.num("scope", 1), room(r).id);
            int offset = r.num("offset", 0);
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Long> rank : page(ranks, offset, r.num("limit", 20))) {
                JsonObject item = new JsonObject();
                item.addProperty("no", ++offset);
                item.addProperty("score", rank.getValue());
                item.add("user", user(users.get(rank.getKey()), r.user));
                list.add(item);
            }
            return list;
        });
        on("room/fingerInfo", r -> {
            long playing = 0;
            int count = 0, ties = 0, won = 0, hold = 0;
            for (Bout bout : bouts.values()) {
                if (!bout.players.contains(r.user.id)) {
                    continue;
                }
                if (bout.state == 2) {
                    playing = bout.id;
                } else if (bout.state == 3 || bout.state == 5) {
                    count++;
                    ties += bout.winner == null ? 1 : 0;
                    boolean mine = r.user.id.equals(bout.winner);
                    won += mine ? 1 : 0;
                    hold = mine ? hold + 1 : 0;
                }
            }
            JsonObject info = new JsonObject(); // RPSInfo
            info.addProperty("boutId", playing);
            info.addProperty("boutCount", String.valueOf(count));
            info.addProperty("tieCount", String.valueOf(ties));
            info.addProperty("winCount", String.valueOf(won));
            info.addProperty("winRate", (count == 0 ? 0 : won * 100 / count) + "%");
            info.addProperty("winHold", String.valueOf(hold));
            info.addProperty("ante", "0");
            info.addProperty("durt", RPS_STAGE_SECONDS);
            return info;
        });
        on("room/fingerMatch", r -> {
            Bout waiting = null;
            for (Bout bout : bouts.values()) {
                if ((bout.state == 1 || bout.state == 2) && bout.players.contains(r.user.id)) {
                    return yes(); // already waiting or playing
                }
                if (bout.state == 1 && waiting == null) {
                    waiting = bout;
                }
            }
            if (waiting == null) {
                waiting = new Bout();
                waiting.id = nextId++;
                waiting.at = System.currentTimeMillis() / 1000;
                waiting.players.add(r.user.id);
                bouts.put(waiting.id, waiting);
                return yes();
            }
            waiting.players.add(r.user.id);
            waiting.state = 2;
            waiting.stageAt = System.currentTimeMillis() / 1000;
            pushBout(waiting, -504, boutBean(waiting));
            return yes();
        });
        on("room/fingerDxxw", r -> boutBean(bout(r)));
        on("room/fingerAction", r -> {
            Bout bout = bout(r);
            String shape = r.str("shape");
            if (bout.state != 2 || bout.shapes.containsKey(r.user.id) || !"OYW".contains(shape) || shape.length() != 1) {
                throw fail("ACTION_INVALID");
            }
            bout.shapes.put(r.user.id, shape);
            JsonObject acted = new JsonObject();
            acted.addProperty("playerId", r.user.id);
            pushBout(bout, -505, acted);
            if (bout.shapes.size() < 2) {
                return yes();
            }
            String a = bout.players.get(0), b = bout.players.get(1);
            String sa = bout.shapes.get(a), sb = bout.shapes.get(b);
            String winner = beats(sa, sb) ? a : beats(sb, sa) ? b : null;
            if (winner != null) {
                bout.wins.merge(winner, 1, Integer::sum);
            }
            JsonArray ids = new JsonArray();
            ids.add(a);
            ids.add(b);
            JsonArray fingers = new JsonArray();
            fingers.add(sa);
            fingers.add(sb);
            JsonObject record = new JsonObject(); // Record
            record.addProperty("stage", bout.stage);
            record.addProperty("stageAt", bout.stageAt);
            record.add("fingers", fingers);
            record.addProperty("winer", winner == null ? "" : winner);
            bout.records.add(record);
            JsonObject result = new JsonObject();
            result.addProperty("stage", bout.stage);
            result.add("playerIds", ids);
            result.add("shapes", fingers.deepCopy());
            result.addProperty("winner", winner == null ? "" : winner);
            pushBout(bout, -502, result);
            int winsA = bout.wins.getOrDefault(a, 0), winsB = bout.wins.getOrDefault(b, 0);
            if (winsA == 2 || winsB == 2 || bout.stage == 3) {
                endBout(bout, 3, winsA > winsB ? a : winsB > winsA ? b : null);
            } else {
                bout.stage++;
                bout.stageAt = System.currentTimeMillis() / 1000;
                bout.shapes.clear();
            }
            return yes();
        });
        on("room/fingerLeave", r -> {
            Bout bout = bout(r);
            if (bout.state == 1) {
                bouts.remove(bout.id);
            } else if (bout.state == 2) {
                endBout(bout, 5, bout.players.get(0).equals(r.user.id) ? bout.players.get(1) : bout.players.get(0));
            }
            return yes();
        });
        on("room/find", r -> {
            for (Room room : rooms.values()) {
                if (room.info.get("no").getAsString().equals(r.str("no").trim())) {
                    return roomBean(room, r.user);
                }
            }
            throw fail("ROOM_NOT_EXIST");
        });

        // moments (feeds)
        on("feed/create", r -> {
            if (r.str("text").trim().isEmpty() && r.str("photo_ids").isEmpty() && r.str("video_id").isEmpty()) {
                throw fail("FEED_EMPTY");
            }
            JsonObject feed = new JsonObject();
            feed.addProperty("id", nextId++);
            feed.addProperty("user_id", r.user.id);
            feed.addProperty("type", r.num("type", 0));
            feed.addProperty("text", r.str("text"));
            feed.addProperty("created_at", System.currentTimeMillis() / 1000);
            JsonArray medias = new JsonArray();
            for (String id : StandInServer.split(r.str("photo_ids"))) {
                JsonObject media = new JsonObject();
                media.addProperty("id", nextId++);
                media.add("photo", photoOf(id));
                media.addProperty("type", 1);
                medias.add(media);
            }
            feed.add("medias", medias);
            feed.add("likers", new JsonArray());
            feed.addProperty("likes", 0);
            feed.addProperty("liked", false);
            feeds.add(feed);
            JsonObject result = new JsonObject();
            result.addProperty("diamond", 0);
            return result;
        });
        on("feed/get", r -> feedView(feed(r), r.user));
        on("feed/search", r -> feedSlice(feedsBefore(r, f -> r.str("user_id").isEmpty()
                || f.get("user_id").getAsString().equals(r.str("user_id"))), r.user));
        on("feed/searchFollow", r -> feedSlice(feedsBefore(r, f -> r.user.following.contains(f.get("user_id").getAsString())), r.user));
        on("feed/getMaybeLike", r -> feedSlice(page(feedsBefore(r, f -> !f.get("user_id").getAsString().equals(r.user.id)),
                r.num("offset", 0), r.num("limit", 20)), r.user));
        on("feed/like", r -> {
            JsonObject feed = feed(r);
            JsonArray likers = feed.getAsJsonArray("likers");
            if (!likers.contains(new JsonPrimitive(r.user.id))) {
                likers.add(r.user.id);
            }
            feed.addProperty("likes", likers.size());
            return yes();
        });
        on("feed/unlike", r -> {
            JsonObject feed = feed(r);
            feed.getAsJsonArray("likers").remove(new JsonPrimitive(r.user.id));
            feed.addProperty("likes", feed.getAsJsonArray("likers").size());
            return yes();
        });
        on("feed/delete", r -> {
            JsonObject feed = feed(r);
            if (!feed.get("user_id").getAsString().equals(r.user.id)) {
                throw new ApiError(403, "NO_PERMISSION");
            }
            feeds.remove(feed);
            return yes();
        });
        on("feed/likers", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement id : feed(r).getAsJsonArray("likers")) {
                JsonObject liker = new JsonObject();
                liker.addProperty("id", list.size() + 1);
                liker.add("user", user(users.get(id.getAsString()), r.user));
                list.add(liker);
            }
            return list;
        });

        // comments of feeds: parent_id 0 is a top comment, else the top comment it belongs to
        on("comment/create", r -> {
            if (r.str("content").trim().isEmpty()) {
                throw fail("COMMENT_EMPTY");
            }
            r.params.put("id", r.str("scene_id"));
            JsonObject feed = feed(r);
            JsonObject reply = r.num("reply_id", 0) == 0 ? null : comment(r.str("reply_id"));
            JsonObject comment = new JsonObject();
            comment.addProperty("id", nextId++);
            comment.addProperty("scene_id", feed.get("id").getAsLong());
            comment.addProperty("user_id", r.user.id);
            comment.addProperty("content", r.str("content"));
            comment.addProperty("created_at", System.currentTimeMillis() / 1000);
            comment.addProperty("parent_id", reply == null ? 0 : reply.get("parent_id").getAsLong() == 0
                    ? reply.get("id").getAsLong() : reply.get("parent_id").getAsLong());
            comment.addProperty("reply_id", reply == null ? 0 : reply.get("id").getAsLong());
            comment.addProperty("reply_to", reply == null ? "" : reply.get("user_id").getAsString());
            comments.add(comment);
            feed.addProperty("comments", feed.has("comments") ? feed.get("comments").getAsInt() + 1 : 1);
            return yes();
        });
        on("comment/search", r -> {
            long since = r.params.containsKey("since_id") ? Long.parseLong("0" + r.str("since_id").trim()) : 0;
            JsonArray top = new JsonArray();
            JsonArray children = new JsonArray();
            JsonArray people = new JsonArray();
            Set<String> seen = new LinkedHashSet<>();
            int count = 0;
            for (JsonObject comment : comments) {
                if (!comment.get("scene_id").getAsString().equals(r.str("scene_id"))
                        || comment.get("parent_id").getAsLong() != r.num("parent_id", 0)) {
                    continue;
                }
                count++;
                if ((since <= 0 || comment.get("id").getAsLong() > since) && top.size() < r.num("limit", 20)) {
                    top.add(comment);
                    for (JsonObject child : comments) {
                        if (child.get("parent_id").equals(comment.get("id"))) {
                            children.add(child);
                        }
                    }
                }
            }
            for (JsonArray list : new JsonArray[]{top, children}) {
                for (JsonElement comment : list) {
                    if (seen.add(comment.getAsJsonObject().get("user_id").getAsString())) {
                        people.add(user(users.get(comment.getAsJsonObject().get("user_id").getAsString()), r.user));
                    }
                }
            }
            JsonObject slice = new JsonObject();
            slice.addProperty("count", count);
            slice.add("comments", top);
            slice.add("child_comments", children);
            slice.add("users", people);
            return slice;
        });
        on("comment/delete", r -> {
            JsonObject comment = comment(r.str("id"));
            r.params.put("id", comment.get("scene_id").getAsString());
            JsonObject feed = feed(r);
            if (!comment.get("user_id").getAsString().equals(r.user.id) && !feed.get("user_id").getAsString().equals(r.user.id)) {
                throw new ApiError(403, "NO_PERMISSION");
            }
            int before = comments.size();
            comments.removeIf(c -> c == comment || c.get("parent_id").equals(comment.get("id")));
            feed.addProperty("comments", feed.get("comments").getAsInt() - (before - comments.size()));
            return yes();
        });

        // reports of users, feeds, rooms, families
        on("help/report", r -> {
            boolean known = false;
            for (JsonElement reason : staticConfig.getAsJsonArray("report_reason")) {
                known |= reason.getAsJsonObject().get("id").getAsString().equals(r.str("reason_id"));
            }
            if (!known || (!r.str("user_id").isEmpty() && !users.containsKey(r.str("user_id")))) {
                throw fail("PARAMS_ERROR");
            }
            JsonObject report = new JsonObject();
            report.addProperty("id", nextId++);
            report.addProperty("reporter", r.user.id);
            for (String field : new String[]{"user_id", "reason_id", "scene", "scene_id", "description", "photo_ids"}) {
                report.addProperty(field, r.str(field));
            }
            reports.add(report);
            return report.get("id");
        });

        // families
        on("family/create", r -> {
            if (r.user.familyId != null) {
                throw fail("ALREADY_IN_FAMILY");
            }
            if (r.str("name").trim().isEmpty()) {
                throw fail("FAMILY_NAME_EMPTY");
            }
            Family family = new Family();
            family.fid = String.valueOf(nextId++);
            family.no = 1000 + families.size() + 1;
            family.name = r.str("name").trim();
            family.anno = r.str("anno");
            family.cover = photos.get(r.str("cover"));
            family.master = r.user.id;
            family.members.add(r.user.id);
            families.put(family.fid, family);
            r.user.familyId = family.fid;
            syncTeam(family);
            return familyBean(family, r.user);
        });
        on("family/family", r -> {
            Family family = family(r.str("fid").isEmpty() && r.user.familyId != null ? r.user.familyId : r.str("fid"));
            JsonObject info = new JsonObject();
            JsonObject bean = simpleFamily(family);
            bean.remove("score");
            bean.addProperty("join_mode", family.joinMode);
            bean.addProperty("max", 100);
            bean.addProperty("nums", family.members.size());
            bean.addProperty("role", familyRole(family, r.user));
            JsonObject anno = new JsonObject();
            anno.addProperty("anno", family.anno);
            anno.addProperty("user_name", users.get(family.master).info.get("name").getAsString());
            bean.add("anno", anno);
            info.add("family", bean);
            JsonArray familyRooms = new JsonArray();
            JsonArray stars = new JsonArray();
            for (String id : family.members) {
                Room room = ownRoom(users.get(id));
                if (room != null && status(room) == 0) {
                    familyRooms.add(roomItem(room));
                }
                stars.add(familyUser(family, users.get(id)));
            }
            info.add("rooms", familyRooms);
            info.add("stars", stars);
            return info;
        });
        on("family/newFamilies", r -> familyList(f -> true, r.num("offset", 0), r.num("limit", 20)));
        on("family/searchFamily", r -> familyList(f -> f.name.toLowerCase().contains(r.str("word").toLowerCase())
                || String.valueOf(f.no).equals(r.str("word")), 0, 50));
        on("family/applyJoin", r -> {
            Family family = family(r.str("fid"));
            if (r.user.familyId != null) {
                throw fail("ALREADY_IN_FAMILY");
            }
            if (family.joinMode == 1) {
                family.members.add(r.user.id);
                r.user.familyId = family.fid;
                syncTeam(family);
            } else if (pendingApply(family, r.user) == null) {
                JsonObject apply = new JsonObject();
                apply.addProperty("apply_id", nextId++);
                apply.addProperty("user_id", r.user.id);
                apply.addProperty("status", 0);
                apply.addProperty("created_at", (int) (System.currentTimeMillis() / 1000));
                family.applies.add(apply);
            }
            return yes();
        });
        on("family/checkApply", r -> new JsonPrimitive(pendingApply(family(r.str("fid")), r.user) != null));
        on("family/getApplyList", r -> {
            Family family = family(r.user.familyId == null ? "" : r.user.familyId);
            JsonArray array = new JsonArray();
            for (JsonObject apply : page(family.applies, r.num("offset", 0), r.num("limit", 20))) {
                JsonObject info = apply.deepCopy();
                info.add("user", familyUser(family, users.get(apply.get("user_id").getAsString())));
                array.add(info);
            }
            return array;
        });
        on("family/handleJoin", r -> {
            Family family = family(r.user.familyId == null ? "" : r.user.familyId);
            if (familyRole(family, r.user) != 1) {
                throw fail("NO_PERMISSION");
            }
            JsonObject apply = null;
            for (JsonObject a : family.applies) {
                if (a.get("apply_id").getAsInt() == r.num("apply_id", 0)) {
                    apply = a;
                }
            }
            if (apply == null || apply.get("status").getAsInt() != 0) {
                throw fail("APPLY_NOT_FOUND");
            }
            Account applicant = users.get(apply.get("user_id").getAsString());
            int status = r.num("status", 0);
            if (status == 1 && applicant.familyId != null) {
                status = 3; // closed: the applicant joined another family meanwhile
            } else if (status == 1) {
                family.members.add(applicant.id);
                applicant.familyId = family.fid;
                syncTeam(family);
            }
            apply.addProperty("status", status);
            JsonObject result = new JsonObject();
            result.addProperty("reason", 0);
            return result;
        });
        on("family/setJoinMode", r -> {
            Family family = family(r.str("fid"));
            if (familyRole(family, r.user) != 1) {
                throw fail("NO_PERMISSION");
            }
            family.joinMode = r.num("mode", 0);
            return yes();
        });
        on("family/exit", r -> {
            Family family = family(r.user.familyId == null ? "" : r.user.familyId);
            if (family.master.equals(r.user.id)) {
                throw fail("MASTER_CANNOT_EXIT");
            }
            family.members.remove(r.user.id);
            r.user.familyId = null;
            syncTeam(family);
            return yes();
        });
        on("family/setMute", r -> {
            Family family = family(r.user.familyId == null ? "" : r.user.familyId);
            boolean mute = Boolean.parseBoolean(r.str("mute"));
            if (familyRole(family, r.user) != 1) {
                throw fail("NO_PERMISSION");
            }
            if (Boolean.parseBoolean(r.str("all"))) {
                family.allMuted = mute;
            } else if (!family.members.contains(r.str("user_id")) || family.master.equals(r.str("user_id"))) {
                throw fail("NOT_FAMILY_MEMBER");
            } else if (mute) {
                int index = r.num("dur", -1);
                long end = index < 0 || index >= MUTE_SECONDS.length ? -1 : System.currentTimeMillis() / 1000 + MUTE_SECONDS[index];
                family.muted.put(r.str("user_id"), new long[] {index < 0 || index >= MUTE_SECONDS.length ? -1 : index, end});
            } else {
                family.muted.remove(r.str("user_id"));
            }
            syncTeam(family);
            return yes();
        });
        on("family/checkMute", r -> {
            Family family = family(r.user.familyId == null ? "" : r.user.familyId);
            Long left = muteLeft(family).get(r.str("user_id"));
            long[] last = family.muted.get(r.str("user_id"));
            JsonObject mute = new JsonObject();
            mute.addProperty("all", family.allMuted);
            mute.addProperty("dur", left == null ? 0 : left);
            mute.addProperty("last_mute", last == null ? 0 : last[0]);
            return mute;
        });
        on("family/allMember", r -> {
            Family family = family(r.str("fid"));
            JsonArray array = new JsonArray();
            for (String id : page(new ArrayList<>(family.members), r.num("offset", 0), r.num("limit", 20))) {
                array.add(familyUser(family, users.get(id)));
            }
            return array;
        });
        // room lists (issue 9): rooms of a label, rooms whose owner is of a country
        on("room/searchLabel", r -> {
            JsonArray list = new JsonArray();
            for (Room room : page(openRooms(r.num("label_id", 0)), r.num("offset", 0), r.num("limit", 20))) {
                list.add(roomItem(room));
            }
            return list;
        });
        on("room/searchCountry", r -> {
            List<Room> found = new ArrayList<>();
            for (Room room : openRooms(0)) {
                if (users.get(room.owner).info.get("cc").getAsString().equalsIgnoreCase(r.str("cc"))) {
                    found.add(room);
                }
            }
            JsonArray list = new JsonArray();
            for (Room room : page(found, r.num("offset", 0), r.num("limit", 20))) {
                list.add(roomItem(room));
            }
            return list;
        });
        // room backgrounds (issue 9): one's own uploads (RoomBgBean), found again by their MD5; a room's background
        on("upload/uploadRoomBG", r -> {
            JsonObject bg = new JsonObject();
            bg.addProperty("title", "");
            bg.add("photo", upload.apply(r));
            r.user.roomBgs.add(0, bg);
            return bg;
        });
        on("user/getRoomBG", r -> {
            JsonArray list = new JsonArray();
            r.user.roomBgs.forEach(bg -> list.add(bg.deepCopy()));
            return list;
        });
        on("user/checkFile", r -> {
            JsonObject check = new JsonObject();
            for (JsonObject bg : r.user.roomBgs) {
                byte[] data = files.get(bg.getAsJsonObject("photo").get("id").getAsString());
                if (data != null && md5(data).equals(r.str("md5"))) {
                    check.add("data", bg.deepCopy());
                }
            }
            check.addProperty("exist", check.has("data"));
            return check;
        });
        on("room/updateBG", r -> {
            Room room = room(r);
            checkManager(room, r.user);
            room.info.add("bg", photoOf(r.str("photo_id")));
            return yes();
        });
        // ludo (issue 9): created and joined on a mic, started by its creator; played in the web game, whose
        // report of the ranking (room/ludoGameOver) ends it: shares of the pot of antes by rank
        on("room/ludoInfo", r -> {
            Ludo game = ludos.get(r.num("roomid", -1));
            JsonObject wrapper = new JsonObject();
            wrapper.add("info", game == null || game.state == 4 ? JsonNull.INSTANCE : ludoBean(game));
            return wrapper;
        });
        on("room/ludoCreate", r -> {
            Room room = room(r);
            checkOnMic(room, r.user);
            Ludo old = ludos.get(room.id);
            if (old != null && old.state != 4) {
                throw fail("GAME_EXISTS");
            }
            String seats = r.str("seats");
            int first = seats.indexOf('1');
            if (seats.length() != 4 || first < 0) {
                throw fail("SEATS_INVALID");
            }
            Ludo game = new Ludo();
            game.id = nextId++;
            game.roomId = room.id;
            game.creator = r.user.id;
            game.mode = r.num("mode", 1);
            game.magic = r.num("magiced", 0);
            game.ante = r.num("anteCoin", 0);
            game.seats = seats.toCharArray();
            game.seats[first] = '2';
            game.players.put(first + 1, r.user.id);
            ludos.put(room.id, game);
            pushLudo(game, "ludoGameInfo", new JsonObject());
            return yes();
        });
        on("room/ludoJoin", r -> {
            Ludo game = ludo(r);
            checkOnMic(room(r), r.user);
            int seat = r.num("seat", 0);
            if (game.state != 1 || game.players.containsValue(r.user.id) || seat < 1 || seat > 4 || game.seats[seat - 1] != '1') {
                throw fail("SEAT_INVALID");
            }
            game.seats[seat - 1] = '2';
            game.players.put(seat, r.user.id);
            JsonObject join = new JsonObject();
            join.add("joiner", ludoPlayer(seat, r.user.id));
            join.addProperty("seat", seat);
            pushLudo(game, "ludoGameJoin", join);
            return yes();
        });
        on("room/ludoLeft", r -> {
            Ludo game = ludo(r);
            for (Map.Entry<Integer, String> player : game.players.entrySet()) {
                if (game.state == 1 && player.getValue().equals(r.user.id) && !game.creator.equals(r.user.id)) {
                    game.players.remove(player.getKey());
                    game.seats[player.getKey() - 1] = '1';
                    JsonObject left = new JsonObject();
                    left.addProperty("seat", player.getKey());
                    pushLudo(game, "ludoGameLeft", left);
                    return yes();
                }
            }
            return new JsonPrimitive(false);
        });
        on("room/ludoCancel", r -> {
            Ludo game = ludo(r);
            if (!game.creator.equals(r.user.id) || game.state != 1) {
                return new JsonPrimitive(false);
            }
            game.state = 4;
            pushLudo(game, "ludoGameCancel", new JsonObject());
            return yes();
        });
        on("room/ludoStart", r -> {
            Ludo game = ludo(r);
            if (!game.creator.equals(r.user.id) || game.state != 1 || game.players.size() < 2 || game.players.size() == 3) {
                return new JsonPrimitive(false);
            }
            game.state = 3;
            game.token = UUID.randomUUID().toString();
            JsonObject start = new JsonObject();
            start.addProperty("token", game.token);
            pushLudo(game, "ludoGameStart", start);
            return yes();
        });
        onOpen("room/ludoGameOver", r -> {
            Ludo game = ludo(r);
            List<String> ranking = StandInServer.split(r.str("ranking").replaceAll("[\\[\\]\"]", ""));
            if (game.state != 3 || ranking.size() != game.players.size() || !ranking.containsAll(game.players.values())) {
                throw fail("RANKING_INVALID");
            }
            game.state = 4;
            int pot = game.ante * ranking.size();
            int[] shares = ranking.size() == 2 ? new int[] {100, 0} : new int[] {60, 30, 10, 0};
            JsonArray winners = new JsonArray();
            JsonArray spoils = new JsonArray();
            for (int i = 0; i < ranking.size(); i++) {
                winners.add(ranking.get(i));
                spoils.add(pot * shares[i] / 100);
            }
            JsonObject win = new JsonObject();
            win.add("winers", winners);
            win.add("spoils", spoils);
            pushLudo(game, "ludoGameWin", win);
            // the all-rooms banner (issue 9): the win is told to everyone online (AllGgAnimBean, a win: main_type 2)
            JsonObject player = new JsonObject();
            player.addProperty("id", ranking.get(0));
            player.addProperty("photo_url", users.get(ranking.get(0)).info.getAsJsonObject("photo").get("small_url").getAsString());
            JsonObject gg = new JsonObject();
            gg.add("from_user", player);
            gg.add("to_user", player.deepCopy());
            gg.addProperty("main_type", 2);
            gg.addProperty("amount", spoils.get(0).getAsInt());
            gg.addProperty("room_id", game.roomId);
            for (String id : users.keySet()) {
                server.push(id, -508, gg);
            }
            return yes();
        });
        // lucky plate (issue 9): a manager sets it up, room members join, its creator starts it; the drop order is drawn then
        on("room/turnCreate", r -> {
            Room room = room(r);
            checkManager(room, r.user);
            if (turn(room.id) != null) {
                throw fail("GAME_EXISTS");
            }
            Turn turn = new Turn();
            turn.id = nextId++;
            turn.roomId = room.id;
            turn.creator = r.user.id;
            turn.ante = r.num("coinNum", 0);
            turn.maxCount = r.num("userCount", 5);
            if (Boolean.parseBoolean(r.str("withJoin"))) {
                turn.players.add(r.user.id);
            }
            turns.put(room.id, turn);
            JsonObject info = new JsonObject();
            info.add("info", turnBean(turn));
            server.pushChatRoom(room.id, "turntableInfo", info);
            return yes();
        });
        on("room/turnJoin", r -> {
            Turn turn = turn(r);
            if (turn.state != 1 || r.user.roomId != turn.roomId || turn.players.contains(r.user.id) || turn.players.size() >= turn.maxCount) {
                throw fail("JOIN_INVALID");
            }
            turn.players.add(r.user.id);
            JsonObject join = new JsonObject();
            join.addProperty("game_id", turn.id);
            join.addProperty("state", turn.state);
            join.add("joiner", joinPlayer(r.user.id));
            server.pushChatRoom(turn.roomId, "turntableJoin", join);
            return yes();
        });
        on("room/turnStart", r -> {
            Turn turn = turn(r);
            if (!turn.creator.equals(r.user.id) || turn.state != 1 || turn.players.size() < 2) {
                return new JsonPrimitive(false);
            }
            turn.state = 3;
            turn.startAt = System.currentTimeMillis();
            turn.dropOrder.addAll(turn.players);
            Collections.shuffle(turn.dropOrder, random);
            turn.dropOrder.forEach(id -> turn.emoticons.add(random.nextInt(16)));
            JsonObject start = turnBean(turn);
            server.pushChatRoom(turn.roomId, "turntableStart", start);
            return yes();
        });
        on("room/turnCancel", r -> {
            Turn turn = turn(r);
            checkManager(rooms.get(turn.roomId), r.user);
            if (turn.state != 1) {
                return new JsonPrimitive(false);
            }
            turns.remove(turn.roomId);
            JsonObject cancel = new JsonObject();
            cancel.addProperty("game_id", turn.id);
            server.pushChatRoom(turn.roomId, "turntableCancel", cancel);
            return yes();
        });
        // PK (issue 9): a manager starts one among players on the mics (a vote: everyone votes once) and closes it
        on("room/pkstart", r -> {
            Room room = room(r);
            checkManager(room, r.user);
            if (pks.containsKey(room.id)) {
                throw fail("PK_EXISTS");
            }
            Pk pk = new Pk();
            pk.type = r.num("type", 1);
            pk.timeout = r.num("timeout", 0);
            List<String> players = pk.type == 2 ? new ArrayList<>() : StandInServer.split(r.str("player_id").replaceAll("[\\[\\]\"]", ""));
            for (int no = 1; pk.type == 2 && no < room.seats.length - 1; no++) {
                if (room.seats[no] != null) {
                    players.add(room.seats[no]);
                }
            }
            for (String id : players) {
                if (!java.util.Arrays.asList(room.seats).contains(id)) {
                    throw fail("PLAYER_NOT_ON_MIC");
                }
                pk.scores.put(id, 0);
            }
            pks.put(room.id, pk);
            JsonObject start = new JsonObject();
            start.addProperty("pk", pkBean(pk));
            server.pushChatRoom(room.id, "pkstart", start);
            return yes();
        });
        on("room/pkvote", r -> {
            Pk pk = pks.get(room(r).id);
            String player = r.str("player_id");
            if (pk == null || pk.type != 3 || !pk.scores.containsKey(player) || !pk.voters.add(r.user.id)) {
                throw fail("VOTE_INVALID");
            }
            pk.scores.merge(player, 1, Integer::sum);
            JsonObject vote = new JsonObject();
            vote.addProperty("player_id", player);
            vote.addProperty("d", 1);
            vote.addProperty("score", pk.scores.get(player));
            server.pushChatRoom(r.num("roomid", 0), "pkvote", vote);
            return yes();
        });
        on("room/pkclose", r -> {
            Room room = room(r);
            checkManager(room, r.user);
            Pk pk = pks.remove(room.id);
            if (pk == null) {
                return new JsonPrimitive(false);
            }
            JsonObject close = new JsonObject();
            close.addProperty("pk", pkBean(pk));
            server.pushChatRoom(room.id, "pkclose", close);
            return yes();
        });
    }
}
