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

/**
 * All state lives in this object and is reached under its lock: handle and the public helpers are
 * synchronized, and the timer set by room/turnStart takes the same lock. Ids drawn from nextId do
 * not repeat, and photos, files, feeds, comments, bills, games, invites and records all draw from
 * it. routes() and the route groups it calls register handlers in order. Several later blocks
 * first fetch the handler already under a path and then register a wrapper that calls it, so the
 * order of registration decides which behaviour runs inside which.
 */
public final class StandInApi {

    /** One request, from HTTP or the socket. */
    public static final class Request {
        /**
         * The endpoint path the server decoded; it picks the handler in handle and is the key
         * under which keep() files records.
         */
        final String path;
        /**
         * Field values by name, read through str and num. Some handlers write into this map before
         * calling another lookup: room/auto_sit sets "no" for room/sit, and comment/create,
         * comment/delete and notification/getDetail set "id" so that feed(r) finds the feed they
         * mean.
         */
        final Map<String, String> params = StandInServer.newParams();
        /**
         * Uploaded file parts by field name; the upload handlers take the first value the map's
         * iteration gives.
         */
        final Map<String, byte[]> files = new HashMap<>();
        /**
         * The caller's token as sent; handle maps it to a user through tokens.
         */
        String token;
        String language;
        /**
         * Filled by handle before the handler runs. It is null on an open path when no valid token
         * came, so open handlers that touch it (upload/uploadPhoto2, keep) test for null first.
         */
        Account user;

        Request(String path) {
            this.path = path;
        }

        /**
         * A field that is missing reads as "", so handlers can trim, compare and test isEmpty
         * without null checks; a field sent empty and one not sent cannot be told apart.
         */
        String str(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /**
         * Parses the trimmed field as an int. For example " 12 " gives 12, while "", "x" or
         * "3000000000" (beyond the int range) give the fallback, so a default stands in for both a
         * missing and a malformed value.
         */
        int num(String name, int fallback) {
            try {
                return Integer.parseInt(str(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /**
     * Thrown by handlers and helpers to end a request with an error. handle catches it and answers
     * the error envelope, whose error_code is code and whose description is the message looked up
     * in SENTENCES. It is unchecked so the Function lambdas can throw it.
     */
    static final class ApiError extends RuntimeException {
        /**
         * fail() uses 400; other codes are thrown directly: 401 for sign-in problems, 403 for
         * permission, 480 for a player not on a mic, and -4 from cp/getNest.
         */
        final int code;

        ApiError(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    /**
     * One registered user. info is the JSON profile that user() copies into answers; the other
     * fields are state kept beside it and read by the handlers.
     */
    static final class Account {
        /**
         * The decimal string of the user number taken from nextUserNo; it is the key in users and
         * the value stored in tokens and phones.
         */
        String id;
        String phone;
        /**
         * Stored as sent and compared with equals by auth/pwd/signIn. It stays null for an account
         * made without one, and such an account fails that sign-in.
         */
        String password;
        /**
         * Writes here change every later answer about the user, because user(), loginData and the
         * list beans all start from this object.
         */
        final JsonObject info = new JsonObject();
        /**
         * Ids this user follows. Fans are not stored; fans() finds them by scanning every
         * account's following set.
         */
        final Set<String> following = new LinkedHashSet<>();
        final Set<String> swiped = new LinkedHashSet<>(); // meet cards liked or passed
        final Map<String, Long> likers = new LinkedHashMap<>(); // liker id -> like id, the latest last
        /**
         * like ids above this count as unread in account/getRecentLikers; account/getLikeds raises
         * it to the newest like id.
         */
        long likesRead; // the latest like id listed in "who likes me"
        final Map<String, Integer> blocking = new LinkedHashMap<>(); // blocked user id -> when (seconds)
        final Map<String, String> preOrders = new LinkedHashMap<>(); // order no -> product id; unpaid (coins come only with a paid store purchase)
        final List<JsonObject> album = new ArrayList<>();
        final List<JsonObject> ownTags = new ArrayList<>(); // tags the user made (Tag: id, word); those in use are info.tags
        /**
         * Changed through setCoin, which also pushes the new balance to the user; diamond below is
         * changed directly with no push.
         */
        long coin;
        long diamond;
        long diamondIn; // diamonds ever received
        long diamondOut; // diamonds ever withdrawn
        final List<JsonObject> diamondBills = new ArrayList<>(); // GoldCoinInfoBean, the latest last (t: 0 gift, 1 to coins, 2 withdrawal)
        final List<JsonObject> coinBills = new ArrayList<>(); // GoldCoinInfoBean with t (19 from diamonds)
        final List<JsonObject> cards = new ArrayList<>(); // CardBean: bound pay accounts
        final List<JsonObject> withdrawals = new ArrayList<>(); // WithdrawalRecordBean, the latest last
        final Map<Integer, JsonObject> bag = new LinkedHashMap<>(); // mall goods owned by item id (ItemDataBean: item_id, cnt, ca, ea, us, cu, cg)
        /**
         * The day reached within the seven-day check-in cycle, 1 to 7 right after
         * account/signHand; a day without a check-in does not reset it.
         */
        int signDays;
        LocalDate lastSign;
        /**
         * The room the user is in, 0 when none. room/enter sets it and leave() sets it back to 0.
         */
        int roomId;
        /**
         * The fid of the user's family, or null. Family handlers keep it in step with
         * Family.members.
         */
        String familyId;
        /** Rooms entered, the latest first. */
        final List<Integer> recentRooms = new ArrayList<>();
        /** Room backgrounds of one's own (RoomBgBean), the latest first. */
        final List<JsonObject> roomBgs = new ArrayList<>();
        /** Ids of the custom emoji collected, in the order the panel shows them. */
        final List<String> emotions = new ArrayList<>();
        /**
         * loginData compares it with the current time to decide the come-back gift. It is 0 before
         * the first loginData, and a zero value gives no gift.
         */
        long seenAt; // the last sign-in (seconds)
        /** The come-back gift waiting to be taken (BackReceiveGiftItemBean: item_id, num, icon), given on a sign-in after BACK_DAYS away. */
        final List<JsonObject> backGifts = new ArrayList<>();
        /** Users met in a voice room (Talked: id, user, star, time), by their id, the latest last. */
        final Map<String, JsonObject> talked = new LinkedHashMap<>();
        long beans; // the mall's second currency: exchanged for coins (account/exchangeBeans), the daily tasks' prize
        /** The daily tasks (by target) done and those whose prize was claimed, with the day. */
        final Map<String, LocalDate> tasksDone = new HashMap<>();
        /**
         * taskState compares these dates with today, so entries from earlier days count as not
         * done without being cleared.
         */
        final Map<String, LocalDate> tasksClaimed = new HashMap<>();
        final List<JsonObject> coupons = new ArrayList<>(); // CouponBean, from red packets, the latest last
        /** Room gifts held (BagBean slots): gift id -> count, won in the prize draw. */
        final Map<Integer, Integer> giftBag = new LinkedHashMap<>();
        /** Ids of the others' moments this user hid (feed/rid): left out of his feed lists. */
        final Set<String> hiddenFeeds = new LinkedHashSet<>();
        /**
         * Set once by share/useInviteCode; share/info counts the accounts whose inviter is this
         * user.
         */
        String inviter; // the user whose invite code this one signed up with
    }

    /**
     * A voice room. An owner has at most one: room/create reuses the room ownRoom finds. Closing
     * sets info.status to 1 but keeps the object, so the owner's next room/create opens it again.
     */
    static final class Room {
        /**
         * Taken from nextRoomId, and also written to info as roomid and no.
         */
        int id;
        String owner;
        final JsonObject info = new JsonObject();
        /**
         * Ten seats, index 0 the owner's and 1 to 9 for others; a seat holds a user id or null.
         * Handlers answer SEAT_NOT_FOUND for numbers outside the range they accept.
         */
        final String[] seats = new String[10];
        /**
         * Locking a seat above 0 also empties it (room/lockMic); a locked seat refuses room/sit
         * and is skipped by room/auto_sit.
         */
        final boolean[] locked = new boolean[10];
        /**
         * 0 open, 1 muted by the speaker on it, 2 muted by a manager, as room/muteMic sets them.
         */
        final int[] muted = new int[10];
        /**
         * Who is in the room now. The onlines count and the heat shown in lists both add its size.
         */
        final Set<String> members = new LinkedHashSet<>();
        /** Roles by user id: 3 host (manager), 4 muted (RoomInfoManager); others have none. */
        final Map<String, Integer> roles = new LinkedHashMap<>();
        /**
         * Users kicked with block; room/enter refuses them with BLOCKED.
         */
        final Set<String> blocked = new LinkedHashSet<>();
        /** Seat invitations by invitee: the -318 push sent (hash, no). */
        final Map<String, JsonObject> invites = new HashMap<>();
        /** Members waiting for a seat, in order of asking. */
        final Set<String> waiters = new LinkedHashSet<>();
        /** Who came in since the room opened, and where its donations of this opening start (the owner's end screen). */
        final Set<String> visitors = new LinkedHashSet<>();
        /**
         * The size of donations when room/create last ran, so room/close sums only the gifts given
         * since the room opened.
         */
        int donationsFrom;
        /**
         * Epoch seconds of the last room/create, sent as open_at in roomData.
         */
        int openAt;
        /**
         * Coins given in the room, raised by room/donate. Lists rank rooms by this plus the member
         * count.
         */
        int heats;
        /** The PK or vote running (the app's RoomPk), null when none; who has voted in it. */
        JsonObject pk;
        final Set<String> pkVoters = new LinkedHashSet<>();
        /** Seat tags (0 none, 1 boss, 2 host) and the charm each seat gathered from gifts while charm values are on. */
        final int[] tags = new int[10];
        final long[] charms = new long[10];
        /**
         * While true, gifts add their charm to the receivers' seats (seatCharms);
         * room/toggleMiccharm turning it off sets every seat's charm to 0.
         */
        boolean miccharm;
        /**
         * Set by room/toggleSilent and sent in roomData.
         */
        boolean silent;
    }

    /**
     * A family. fid comes from nextId and is also the team id given to LocalStore; no is the
     * number users see and search by.
     */
    static final class Family {
        String fid;
        /**
         * 1000 plus the count of families made, so the first family is 1001.
         */
        int no;
        String name;
        String anno;
        String annoBy; // who set the announcement last, and when (epoch seconds)
        long annoAt;
        /**
         * The photo JSON of the cover, or null when family/create named an unknown photo;
         * simpleFamily and syncTeam then send an empty icon.
         */
        JsonObject cover;
        /**
         * The chief's user id; familyRole gives this user role 1.
         */
        String master;
        /**
         * family/applyJoin reads this: 1 adds the user at once, 0 files a pending apply.
         */
        int joinMode; // 0: a join request waits for the chief's approval, 1: anyone joins at once
        final Set<String> members = new LinkedHashSet<>();
        final List<JsonObject> applies = new ArrayList<>(); // apply_id, user_id, status (0 pending, 1 approved, 2 refused)
        boolean allMuted;
        /** Silenced members: the length index last chosen (-1 for good) and the end in epoch seconds (-1 for good). */
        final Map<String, long[]> muted = new HashMap<>();
        final Set<String> admins = new LinkedHashSet<>(); // members made admins by the chief (role 2)
        final List<JsonObject> invites = new ArrayList<>(); // invite_id, user_id, inviter, status (0 pending, 1 accepted, 2 refused, 3 closed)
    }

    /** A rock-paper-scissors bout (RPSGame): two players, best of three stages. */
    static final class Bout {
        long id;
        final List<String> players = new ArrayList<>();
        int state = 1; // RPSGameState: 1 waiting for a second player, 2 playing, 3 done, 5 over (a player left)
        /**
         * Runs 1 to 3; room/fingerAction raises it after a stage that does not end the bout.
         */
        int stage = 1;
        /**
         * Epoch seconds of creation. stageAt marks the start of the current stage, and boutBean
         * counts down from it.
         */
        long at;
        long stageAt;
        final Map<String, String> shapes = new HashMap<>(); // this stage's shapes by player
        /**
         * Stage wins per player; a tied stage adds to neither.
         */
        final Map<String, Integer> wins = new HashMap<>();
        /**
         * One Record per finished stage, sent whole by boutBean.
         */
        final JsonArray records = new JsonArray();
        /**
         * Stays null for a tie; room/fingerInfo counts a finished bout with a null winner as a
         * tie.
         */
        String winner;
        String rematchBy; // the player who asked for a rematch of the finished bout
    }

    /** A ludo game of a room (LudoGame): seats is the creator's mask of open seats ("1" open, "2" taken). */
    static final class Ludo {
        long id;
        int roomId;
        String creator;
        /**
         * mode and magic are stored as sent and only echoed by ludoBean; ante is charged to a
         * player when creating or joining.
         */
        int mode;
        int magic;
        int ante;
        /**
         * Four characters, seat n at index n - 1; a seat joined turns from '1' to '2'.
         */
        char[] seats;
        int state = 1; // 1 waiting for players, 3 playing (the web game), 4 over
        /**
         * Made by room/ludoStart; ludoBean shows it only while the game is in state 3.
         */
        String token;
        /**
         * A TreeMap, so ludoBean and the refunds go through the players in seat order.
         */
        final Map<Integer, String> players = new java.util.TreeMap<>(); // seat (1-4) -> user id
    }

    /** A room's lucky plate (TurnTable): players join, then the plate drops them one by one in the order drawn at the start. */
    static final class Turn {
        long id;
        int roomId;
        String creator;
        /**
         * Coins one player pays to join; the winner gets ante times the player count.
         */
        int ante;
        /**
         * room/turnJoin refuses once the players reach this count.
         */
        int maxCount;
        int state = 1; // 1 waiting for players, 3 turning, 4 over
        /**
         * Milliseconds, unlike the second-based times elsewhere, because turnLength is in
         * milliseconds.
         */
        long startAt; // ms
        final List<String> players = new ArrayList<>();
        /**
         * A shuffled copy of the players made at start; its last entry wins the pot.
         */
        final List<String> dropOrder = new ArrayList<>(); // the winner last
        /**
         * One number from 0 to 15 per player, drawn at start and sent as the plate's emoticons.
         */
        final List<Integer> emoticons = new ArrayList<>();
    }

    /** A gift given: the coins it cost the giver, the charm it brought the receiver. */
    static final class Donation {
        String from;
        String to;
        /**
         * 0 for gifts outside a room: gift/donate leaves the default and gift/donateFudai passes
         * 0.
         */
        int roomId;
        long coin;
        long charm;
        /**
         * The local date of giving; rank periods compare it with periodStart.
         */
        LocalDate day;
        /**
         * For a lucky bag this is the gift drawn from it, not the bag's id.
         */
        int giftId;
    }
    /** The languages the app can be switched to (code, English name, own name); the stand-in holds no translations. */
    private static final String[][] LANGUAGES = {{"en", "English", "English"}, {"zh-hans", "Chinese", "简体中文"},
            {"ar", "Arabic", "العربية"}, {"id", "Indonesian", "Bahasa Indonesia"}};
    /**
     * The description of an error as a person reads it, by its code. Codes the app itself tells apart
     * (TOKEN_INVALID, COIN_LOW, ROOM_INVALID, PASSWORD_INVALID, BLOCKED, SEATS_FULL, TAG_LIMIT, WORD_INVALID,
     * WORD_TOO_LONG, TITLE_EMPTY, ARTIST_EMPTY, SOUND_EMPTY, SOUND_INVALID, PROPOSE_INVALID, ROOMID_INVALID, THIRD_PLAT_*)
     * are sent as they are.
     */
    private static final Map<String, String> SENTENCES = new HashMap<>();
    static {
        String[][] sentences = {
                {"METHOD_NOT_FOUND", "This request is not served."}, {"SIGN_INVALID", "The request's signature is wrong."},
                {"PASSWORD_ERROR", "The password is wrong."}, {"PASSWORD_TOO_SHORT", "The password is too short."},
                {"PHONE_CODE_ERROR", "The verification code is wrong or has expired."},
                {"PHONE_REGISTERED", "This phone number is already registered."}, {"USER_NOT_FOUND", "No such user."},
                {"NAME_EMPTY", "Please enter a name."}, {"PARAMS_ERROR", "Something in the request is missing or wrong."},
                {"NO_PERMISSION", "You are not allowed to do this."}, {"COIN_NOT_ENOUGH", "You don't have enough coins."},
                {"DIAMOND_NOT_ENOUGH", "You don't have enough diamonds."}, {"DIAMOND_TOO_FEW", "That is fewer diamonds than the least you can convert."},
                {"AMOUNT_INVALID", "That amount can't be used."}, {"CARD_NOT_BOUND", "Bind a payment account first."},
                {"CARD_INVALID", "The payment account is not valid."}, {"CARD_TYPE_INVALID", "This kind of payment account is not supported."},
                {"IDCARD_INVALID", "The ID number is not valid."}, {"ALREADY_CERTIFIED", "You are already verified."},
                {"PRODUCT_NOT_FOUND", "This product is not available."}, {"CANNOT_GIVE_SELF", "You can't give this to yourself."},
                {"NO_RECEIVER", "Choose who receives it."}, {"RECORD_NOT_FOUND", "That record no longer exists."},
                {"ITEM_NOT_FOUND", "That item doesn't exist."}, {"ITEM_NOT_ON_SALE", "That item is not on sale."},
                {"ITEM_NOT_OWNED", "You don't own that item."}, {"NOT_USABLE", "That item can't be used."},
                {"RING_NOT_OWNED", "You don't own that ring."}, {"CP_NOT_FOUND", "You are not in a couple."},
                {"CP_EXISTS", "One of you is already in a couple."}, {"DIVORCE_INVALID", "This break-up request is no longer valid."},
                {"ALREADY_SIGNED", "You have already checked in today."}, {"CANNOT_FOLLOW_SELF", "You can't follow yourself."},
                {"TAG_NOT_FOUND", "That tag doesn't exist."}, {"PHOTO_NOT_FOUND", "That photo doesn't exist."},
                {"FILE_EMPTY", "The file is empty."}, {"TYPE_INVALID", "That type is not supported."},
                {"ROOM_NOT_EXIST", "This room doesn't exist."}, {"ROOM_NAME_EMPTY", "Please enter a room name."},
                {"NOT_IN_ROOM", "You are not in this room."}, {"SEAT_TAKEN", "Someone is already on that seat."},
                {"SEAT_NOT_FOUND", "That seat doesn't exist."}, {"SEAT_LOCKED", "That seat is locked."},
                {"SEAT_INVALID", "That seat can't be used."}, {"SEATS_INVALID", "Those seats can't be used."},
                {"NO_FREE_SEAT", "There is no free seat."}, {"NOT_WAITING", "You are not waiting for a seat."},
                {"INVITE_INVALID", "This invitation is no longer valid."}, {"LABEL_NOT_FOUND", "That label doesn't exist."},
                {"MUSIC_NOT_FOUND", "That song doesn't exist."}, {"GIFT_NOT_FOUND", "That gift doesn't exist."},
                {"GAME_NOT_FOUND", "That game is over or doesn't exist."}, {"GAME_EXISTS", "A game is already running in this room."},
                {"PLAYER_NOT_FOUND", "That player is not in the game."}, {"PLAYERS_TOO_FEW", "There are not enough players yet."},
                {"ALREADY_JOINED", "You have already joined."}, {"JOIN_INVALID", "You can't join this now."},
                {"BOUT_NOT_FOUND", "That game is over."}, {"ACTION_INVALID", "That move can't be made now."},
                {"RANKING_INVALID", "The ranking is not valid."}, {"PK_RUNNING", "A PK is already running."},
                {"NO_PK", "No PK is running."}, {"NO_VOTE", "No vote is running."}, {"VOTED", "You have already voted."},
                {"FEED_NOT_FOUND", "This moment has been deleted."}, {"FEED_EMPTY", "Write something or add a picture first."},
                {"COMMENT_NOT_FOUND", "This comment has been deleted."}, {"COMMENT_EMPTY", "Please write a comment."},
                {"NOTIFICATION_NOT_FOUND", "That notification no longer exists."}, {"EMOTION_NOT_FOUND", "That emoji doesn't exist."},
                {"FAMILY_NOT_FOUND", "That family doesn't exist."}, {"FAMILY_NAME_EMPTY", "Please enter a family name."},
                {"ALREADY_IN_FAMILY", "You are already in a family."}, {"NOT_FAMILY_MEMBER", "That user is not in your family."},
                {"MASTER_CANNOT_EXIT", "The chief can't leave the family."}, {"APPLY_NOT_FOUND", "That request no longer exists."},
                {"LANGUAGE_NOT_FOUND", "That language is not offered."}, {"NOT_ON_MIC", "You are not on a seat."},
                {"REG_TOKEN_INVALID", "The sign-up has expired; please start again."}, {"THIRD_TOKEN_INVALID", "That account could not be checked; please try again."},
                {"ALREADY_PICKED", "This has already been picked up."}, {"PICK_EXPIRED", "The time to pick this up has passed."},
                {"PHONE_EMPTY", "Please enter a phone number."}};
        // Later puts of the same code would replace earlier ones; familyMemberRoutes adds
        // USER_IN_FAMILY here when the object is built.
        for (String[] sentence : sentences) SENTENCES.put(sentence[0], sentence[1]);
    }
    /** Lengths of a member's silence by the index the mute screens send (10 minutes, 1 hour, 12 hours). */
    private static final long[] MUTE_SECONDS = {600, 3600, 43200};

    /**
     * Sends pushes to users and chat rooms and gives the base URL used in file links.
     */
    private final StandInServer server;
    /**
     * Draws SMS codes, prize-draw results, lucky-bag gifts and the plate's drop order and
     * emoticons.
     */
    private final Random random = new Random();
    /**
     * A later put under the same path replaces the earlier handler; the wrapping blocks rely on
     * this by fetching the earlier handler before registering their own.
     */
    private final Map<String, Function<Request, JsonElement>> handlers = new HashMap<>();
    /**
     * Paths handle lets through without a signed-in user; onOpen adds to it.
     */
    private final Set<String> open = new java.util.HashSet<>();

    /**
     * A LinkedHashMap, so scans such as fans(), meetUsers, user/find and the -508 broadcasts go in
     * sign-up order.
     */
    private final Map<String, Account> users = new LinkedHashMap<>();
    /** The official account that answers users' help chats (help/getCS). */
    private Account service;
    /**
     * Raised once per first like; a like's id orders the "who likes me" list and pages it.
     */
    private long likeSeq;
    /**
     * The key is a phone number, or "plat<platform>:<openId>" for a third-party sign-in; the value
     * is a user id. binding, bindThridPlat, bindPhone2 and deleteAccount tell the kinds apart by
     * the "plat" prefix.
     */
    private final Map<String, String> phones = new HashMap<>();
    /**
     * token to user id. A user gets a new token at every sign-in and earlier ones keep working;
     * account/logOut removes only the token it came with.
     */
    private final Map<String, String> tokens = new HashMap<>();
    /**
     * Registration token to phone (or plat key), made by auth/sms/verifyCode, auth/pwd/signIn or
     * auth/thirdSignIn and removed by account/register.
     */
    private final Map<String, String> regTokens = new HashMap<>();
    /**
     * Phone to {hash, code}. A new code replaces the one before, and a successful check removes it
     * so it works once.
     */
    private final Map<String, String[]> codes = new HashMap<>();
    /**
     * Passwords set by auth/setPassword for a phone with no account yet; account/register moves it
     * into the new account.
     */
    private final Map<String, String> pendingPasswords = new HashMap<>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    /**
     * Every picture by its id string, uploads and made ones alike; photo() adds to it and photoOf
     * reads it.
     */
    private final Map<String, JsonObject> photos = new HashMap<>();
    /**
     * Bytes served under files/<key>: photo ids, "<id>.svga" effects, "<id>.mp3" sounds and log
     * ids.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /** Sound files uploaded for the shared music list, by sound id (their file url), and the songs made of them. */
    private final Map<Integer, String> sounds = new HashMap<>();
    /**
     * Newest first, because room/uploadMusic inserts at index 0.
     */
    private final List<JsonObject> songs = new ArrayList<>();
    /**
     * Oldest first; listings walk from the end to answer newest first.
     */
    private final List<JsonObject> feeds = new ArrayList<>();
    /**
     * The comments of all feeds together, oldest first; parent_id and scene_id tie them to their
     * feed and thread.
     */
    private final List<JsonObject> comments = new ArrayList<>();
    private final Map<String, JsonObject> emotions = new LinkedHashMap<>(); // custom emoji by emid (EmojiBean)
    private final List<JsonObject> notices = new ArrayList<>(); // likes (type 1) and comments (type 3) for the user "to"
    /**
     * notification/unreadCount counts notices with ids above this value as unread.
     */
    private final Map<String, Long> noticesSeen = new HashMap<>(); // user id + ":" + type -> the newest notice listed
    private final List<JsonObject> reports = new ArrayList<>();
    private final Map<String, Family> families = new LinkedHashMap<>();
    /**
     * Never lowered, so a family that is dissolved does not free its number.
     */
    private int familiesMade;
    private final List<JsonObject> banners = new ArrayList<>();
    private final JsonArray homeNotices = new JsonArray();
    /**
     * Every gift given, oldest first. Wrappers of the gift endpoints note its size before calling
     * the inner handler and treat the entries added after that as the gifts of the current
     * request.
     */
    private final List<Donation> donations = new ArrayList<>();
    /**
     * Bouts stay after they end, since room/fingerInfo counts finished ones and room/fingerRebout
     * needs them.
     */
    private final Map<Long, Bout> bouts = new LinkedHashMap<>();
    private final Map<Integer, Ludo> ludos = new HashMap<>(); // by room, the latest game
    private final Map<Integer, Turn> turns = new HashMap<>(); // by room, the plate not over
    /** CP couples (CPStatesBean): who proposed (from) and who accepted (to), the ring worn, the rings they own, since when (seconds), the vow. */
    static final class Couple {
        String from;
        String to;
        /**
         * The ring worn now; rings holds every ring the couple has added.
         */
        int ring;
        final List<Integer> rings = new ArrayList<>();
        /**
         * Epoch seconds of the acceptance; cp/getNest counts days and intimacy from it.
         */
        long at;
        String vow;
    }
    /**
     * cp/propose and cp/accept check coupleOf so a user is in one couple at most. The cp_id pushed
     * by cpChanged is the position in this list plus one, so removing a couple changes the ids of
     * those after it.
     */
    private final List<Couple> couples = new ArrayList<>();
    /** CP proposals by id (from, to, ring_id, message, state: 1 waiting, 0 refused, 2 accepted); break-up asks by id (who asked). */
    private final Map<Integer, JsonObject> proposals = new LinkedHashMap<>();
    /**
     * An ask's id is the map size plus one when made; cp/consent and cp/refuse remove the entry.
     */
    private final Map<Integer, String> divorceAsks = new HashMap<>();
    /** VIP packages bought with coins (BuyVIPHistoryBean fields, buyer in "buyer_uid"), the latest last. */
    private final List<JsonObject> vipRecords = new ArrayList<>();
    /**
     * Three days in seconds, added to the purchase time of a VIP given to another user.
     */
    private static final int VIP_PICK_SECONDS = 3 * 86400; // a given VIP waits this long to be picked up
    /**
     * The stage countdown boutBean reports and room/fingerInfo sends as durt.
     */
    private static final int RPS_STAGE_SECONDS = 5;
    /** Today's entries of the big-winner pool, each a bet of BIG_WINNER_BET coins. */
    private final Set<String> bigWinners = new LinkedHashSet<>();
    private static final int BIG_WINNER_BET = 10;
    /**
     * Answered by redirect/scfg as a deep copy. seed and the route groups add to it while the
     * object is built, including the prize wheel, lucky bags and the special-ID class.
     */
    private final JsonObject staticConfig = new JsonObject();
    /**
     * help/getConfig and loginData answer deep copies. chatRoutes marks its VIP products with
     * useVoucher and meRoutes adds the bean products during construction.
     */
    private final JsonObject config = new JsonObject();
    /**
     * Published by publishVersion and compared with the app's version code in help/getAppUpdate.
     */
    private final JsonObject latestApp = new JsonObject();
    private final JsonArray vipRights = new JsonArray();
    /**
     * Gives both the user number and the id, and through base 36 the invite code.
     */
    private int nextUserNo = 100001;
    private int nextRoomId = 10001; // room numbers have 5 digits at least (the room search asks for 5)
    /**
     * Counts from 1 so the first two photos made in seed take ids 1 and 2.
     */
    private long nextId = 1;

    /**
     * seed must run before routes: the route groups read what seed built, for example the gifts
     * that lucky bags copy, the products chatRoutes marks and photo "1" used as class pictures.
     */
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
        // The id is the count plus one. bannersOf matches scene, and help/banners called without
        // scene (-1) lists every banner.
        JsonObject banner = new JsonObject();
        banner.addProperty("id", banners.size() + 1);
        banner.addProperty("url", url);
        banner.addProperty("scene", scene);
        // The default male avatar object itself is shared here; bannersOf deep-copies a banner
        // before answering.
        banner.add("photo", photos.get("1"));
        banners.add(banner);
    }

    /** The web ludo game's report of a game's ranking, user ids best first (what room/ludoGameOver receives). */
    public synchronized JsonObject ludoGameOver(int roomId, long gameId, String ranking) {
        // Builds the request the web game sends and runs it through handle, so it gets the same
        // checks and error envelope as an HTTP call. The path is open, so no token is needed, and
        // the result is the envelope.
        Request request = new Request("room/ludoGameOver");
        request.params.put("roomid", String.valueOf(roomId));
        request.params.put("gameid", String.valueOf(gameId));
        request.params.put("ranking", ranking);
        return (JsonObject) handle(request);
    }

    /** The user last signed in this many days ago (a user away, for the come-back gift). */
    public synchronized void away(String userId, int days) {
        // Moves the last sign-in back; for example away(id, 7) right after a sign-in makes the
        // next loginData find seven days away and fill the come-back gift.
        users.get(userId).seenAt -= days * 86400L;
    }

    /** The user checked in this many days in a row, the last one yesterday. */
    public synchronized void signedDays(String userId, int days) {
        // With days 3, the next account/signHand reads sign_days[3], paying 40 coins, and sets
        // signDays to 4.
        users.get(userId).signDays = days;
        users.get(userId).lastSign = LocalDate.now().minusDays(1);
    }

    /** A test's own recharge: the user's coins are set (no billing pays here). */
    public synchronized void coins(String userId, long coin) {
        // Goes through setCoin, so the user also gets the balance push.
        setCoin(users.get(userId), coin);
    }

    /** Adds a home notice (NoticeBean item) shown from now for a day; the notice file lists it. */
    public synchronized void addNotice(String title, String html) {
        // Times are local and in this pattern; the notice counts from a minute before now to a day
        // after.
        java.time.format.DateTimeFormatter format = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        java.time.LocalDateTime now = java.time.LocalDateTime.now();
        JsonObject notice = new JsonObject();
        // The id is the count plus one.
        notice.addProperty("id", homeNotices.size() + 1);
        notice.addProperty("title", title);
        notice.addProperty("content", title);
        notice.addProperty("content_html", html);
        notice.addProperty("action_type", 0);
        notice.addProperty("notice_time_start", now.minusMinutes(1).format(format));
        notice.addProperty("notice_time_end", now.plusDays(1).format(format));
        notice.addProperty("last_modify_time", now.format(format));
        homeNotices.add(notice);
    }

    /** The home notices file (NoticeBean: a JSON array), as the notice host serves it. */
    synchronized String noticeFile() {
        return homeNotices.toString();
    }

    /** Publishes a newer app version for the version check. */
    public synchronized void publishVersion(int versionCode, String version, String url, boolean critical) {
        // help/getAppUpdate answers these fields when version_code is higher than the app's own.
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
        // A copy, so the caller may iterate it without holding the lock.
        return room == null ? Collections.emptyList() : new ArrayList<>(room.members);
    }

    synchronized byte[] file(String id) {
        return files.get(id);
    }

    // ---- envelope ----

    static JsonObject ok(JsonElement result) {
        // A null result becomes JSON null; ok, description empty and error_code 0 mark success.
        JsonObject envelope = new JsonObject();
        envelope.addProperty("ok", true);
        envelope.addProperty("description", "");
        envelope.addProperty("error_code", 0);
        envelope.add("result", result == null ? JsonNull.INSTANCE : result);
        return envelope;
    }

    /**
     * For example error(403, "NO_PERMISSION") sends "You are not allowed to do this." with
     * error_code 403, while error(400, "COIN_LOW") sends "COIN_LOW" itself, since that code has no
     * sentence.
     */
    static JsonObject error(int code, String description) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("ok", false);
        envelope.addProperty("description", SENTENCES.getOrDefault(description, description));
        envelope.addProperty("error_code", code);
        envelope.add("result", JsonNull.INSTANCE);
        return envelope;
    }

    /**
     * The order of checks matters: redirect/scfg is answered before any lookup, an unknown path
     * gets 404, then the token becomes request.user, and a closed path without a user gets 401
     * TOKEN_INVALID. Only ApiError becomes an error envelope; other exceptions from a handler
     * leave this method.
     */
    synchronized JsonElement handle(Request request) {
        if ("redirect/scfg".equals(request.path)) {
            return staticConfig.deepCopy();
        }
        Function<Request, JsonElement> handler = handlers.get(request.path);
        if (handler == null) {
            System.out.println("[stand-in server] not served: " + request.path);
            return error(404, "METHOD_NOT_FOUND");
        }
        // A token unknown to tokens gives no user; so does a token whose account is gone from
        // users.
        String userId = request.token == null ? null : tokens.get(request.token);
        request.user = userId == null ? null : users.get(userId);
        // A valid token still fills request.user on an open path, so an open handler can act for
        // the signed-in user.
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
        // Registering a path again replaces its handler; wrappers fetch the old handler before
        // calling this.
        handlers.put(path, handler);
    }

    private void onOpen(String path, Function<Request, JsonElement> handler) {
        // The path is also made open, so handle runs it without a signed-in user.
        handlers.put(path, handler);
        open.add(path);
    }

    private static JsonPrimitive yes() {
        return new JsonPrimitive(true);
    }

    private static ApiError fail(String description) {
        // Every fail() is a 400; codes other than 400 are thrown as new ApiError directly.
        return new ApiError(400, description);
    }

    // ---- seed: what a fresh server holds ----

    private void seed() {
        // As the first two calls of photo(), these get ids "1" and "2", the keys newAccount,
        // defaultPhotos, banners and classes use; photo() has already stored them, so the puts
        // store the same objects again.
        photos.put("1", photo(png(0x4A78C8), "default_male")); // the default avatars: a plain picture of one colour each
        photos.put("2", photo(png(0xD0608C), "default_female"));
        // photo() has already moved nextId to 3; this states the value outright.
        nextId = 3;
        JsonObject room = new JsonObject();
        JsonArray labels = new JsonArray();
        String[] names = {"Hot", "Chat", "Music", "Game"};
        // Label ids run 0 to 3. Label 0 is left out of labelexs, and room/create uses label 1 when
        // none is sent.
        for (int i = 0; i < names.length; i++) {
            JsonObject label = new JsonObject();
            label.addProperty("id", i);
            label.addProperty("name", names[i]);
            // For example label 2 gets 0x3366CC + 0x202020 = 0x5386EC.
            label.addProperty("color", 0x3366CC + i * 0x101010);
            labels.add(label);
        }
        room.add("labels", labels);
        room.addProperty("announcement", "");
        room.addProperty("minfans", 0);
        room.add("emotions", new JsonArray());
        room.add("sounds", new JsonArray());
        JsonArray bgs = new JsonArray(); // the room backgrounds to choose (RoomBgBean): a plain colour picture each
        String[][] bgColours = {{"Night", "1E2A5A"}, {"Forest", "1E5A2A"}, {"Sunset", "8A3A1E"}};
        for (String[] bg : bgColours) {
            JsonObject roomBg = new JsonObject();
            roomBg.addProperty("title", bg[0]);
            roomBg.add("photo", photo(png(Integer.parseInt(bg[1], 16)), null));
            bgs.add(roomBg);
        }
        room.add("bgs", bgs);
        staticConfig.add("room", room);
        JsonArray signDays = new JsonArray();
        // Day d of the week pays d × 10 coins, 10 on the first day to 70 on the seventh;
        // account/signHand sums the type-1 items of the day.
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
        // Empty lists so the keys exist; seedMall, roomPlayRoutes and meRoutes fill items,
        // item_types, item_class and fudais later, while tags stays empty so tagOf finds only
        // users' own tags.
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
            // The four reasons get flags 3, 1, 2 and 4 in this order.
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
            // Price and charm double along the list: Rose 1, Heart 2, Kiss 4, Cake 8, up to Castle
            // 128.
            gift.addProperty("coin", 1 << i);
            gift.addProperty("charm", 1 << i);
            gift.addProperty("status", 1);
            gift.addProperty("channel", 1);
            // At 20 frames a second, effect(20 × (i - 1)) lasts i - 1 seconds: the Cake (i = 3) 40
            // frames, 2 seconds, the Castle 120 frames. Only these gifts get a video url, which
            // the all-rooms broadcast and gift/getDetail's animated flag look for.
            JsonObject video = i >= 3 ? effect(20 * (i - 1)) : new JsonObject(); // from the cake on, a full-screen effect of i - 1 seconds
            JsonObject cover = new JsonObject(); // no art here: the cover pictures are empty
            cover.addProperty("small_url", "");
            cover.addProperty("big_url", "");
            video.add("cover", cover);
            gift.add("video", video);
            gifts.add(gift);
        }
        staticConfig.add("gifts", gifts);
        config.addProperty("h5", false);
        config.addProperty("h4", true); // the voice engine the create page asks for: true is the RTC channel (music mixing), false the IM SDK alone
        config.addProperty("default_ring", 105); // the silver ring (seedMall)
        JsonArray products = new JsonArray(); // the VIP packages, paid in the store's billing
        for (int days : new int[]{30, 90, 365}) {
            JsonObject vip = new JsonObject();
            vip.addProperty("id", "vip_" + days);
            vip.addProperty("type", "cvip");
            vip.addProperty("days", String.valueOf(days));
            // Prices are days / 3 in integer division: 30 days cost 10, 90 cost 30, 365 cost 121.
            // account/buyVIP charges them as coins.
            vip.addProperty("price", String.valueOf(days / 3));
            vip.addProperty("usd_price", days / 3);
            vip.addProperty("coin", "0");
            vip.addProperty("desc", days + " days");
            products.add(vip);
        }
        // Each pair is coins and price; the id is "coin_" plus the coins, such as "coin_300".
        int[][] coinPacks = {{60, 1}, {300, 5}, {1200, 20}, {3000, 50}, {6000, 100}, {18000, 300}}; // coins, price: the recharge amounts
        for (int[] pack : coinPacks) {
            JsonObject coin = new JsonObject();
            coin.addProperty("id", "coin_" + pack[0]);
            coin.addProperty("type", "coin");
            coin.addProperty("coin", String.valueOf(pack[0]));
            coin.addProperty("price", String.valueOf(pack[1]));
            coin.addProperty("usd_price", pack[1]);
            coin.addProperty("desc", pack[0] + " coins");
            products.add(coin);
        }
        config.add("android_products", products);
        JsonObject cp = new JsonObject(); // CPConfig: a break-up without the partner's consent costs these coins; one asked for ends after these days
        cp.addProperty("divorce_coin", 99);
        cp.addProperty("divorce_days", 7);
        config.add("cp", cp);
        JsonObject mediaPrice = new JsonObject(); // MediaConfig: the coins that unlock another's private photo
        // media/unlock with pay charges this many coins.
        mediaPrice.addProperty("coin1", 10);
        config.add("media", mediaPrice);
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
        // Made with no phone, so no phone sign-in finds it.
        service = newAccount(null, "Customer Service", 0, null);
        service.info.addProperty("is_official", true);
        // Runs after the empty items, item_types and item_class arrays exist, since it fills them.
        seedMall();
    }

    /** The mall's goods (MallGoodsConfigBean), their groups (GoodsTypeConfig) and the classes the mall page lists (ShopClassBean). */
    private void seedMall() {
        // effective_days 0, as the silver ring has, means goods that do not run out.
        Object[][] goods = { // id, name, type (1 ring, 2 frame, 3 entrance, 7 vehicle, 10 bubble), kind (1 prop, 2 dress-up), coins, days
                {101, "Gold frame", 2, 2, 5, 7}, {102, "Star entrance", 3, 2, 4, 7}, {103, "Rocket", 7, 2, 4, 7},
                {104, "Cloud bubble", 10, 2, 3, 7}, {105, "Silver ring", 1, 1, 5, 0}};
        JsonArray items = staticConfig.getAsJsonArray("items");
        for (Object[] g : goods) {
            JsonObject item = new JsonObject();
            item.addProperty("id", (Integer) g[0]);
            item.addProperty("name", (String) g[1]);
            item.addProperty("desc", (String) g[1]);
            item.addProperty("type", (Integer) g[2]);
            item.addProperty("kind", (Integer) g[3]);
            item.addProperty("coin", (Integer) g[4]);
            item.addProperty("effective_days", (Integer) g[5]);
            item.addProperty("onmall", true);
            item.addProperty("can_buy", true);
            JsonObject video = new JsonObject();
            video.addProperty("url", "");
            // The colour adds the id's last two digits times 0x2010; for item 101 that is 0x2E7D32
            // + 0x2010 = 0x2E9D42.
            video.add("cover", photo(png(0x2E7D32 + (Integer) g[0] % 100 * 0x2010), null)); // a plain picture of its own (the come-back gift shows it)
            item.add("video", video);
            items.add(item);
        }
        String[][] types = {{"1", "Rings"}, {"2", "Frames"}, {"3", "Entrances"}, {"7", "Vehicles"}, {"10", "Bubbles"}};
        for (String[] t : types) {
            JsonObject type = new JsonObject();
            type.addProperty("type", Integer.parseInt(t[0]));
            type.addProperty("title", t[1]);
            type.addProperty("icon", "");
            type.addProperty("show_group", true);
            staticConfig.getAsJsonArray("item_types").add(type);
            // Rings get an item type but no class on the mall page.
            if (t[0].equals("1")) continue; // rings are props, not a class of the mall page
            JsonObject shopClass = new JsonObject();
            shopClass.addProperty("id", Integer.parseInt(t[0]));
            shopClass.addProperty("name", t[1]);
            shopClass.addProperty("type", Integer.parseInt(t[0]));
            // Both class pictures share the default male avatar object.
            shopClass.add("fore", photos.get("1"));
            shopClass.add("back", photos.get("1"));
            shopClass.addProperty("use_coin", 1);
            shopClass.addProperty("use_bean", 0);
            staticConfig.getAsJsonArray("item_class").add(shopClass);
        }
    }

    /**
     * A linear search of the config items; it throws ITEM_NOT_FOUND (400) for an unknown id, which
     * also ends callers that pass the id of an owned entry.
     */
    private JsonObject mallItem(int id) {
        for (JsonElement item : staticConfig.getAsJsonArray("items")) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) return item.getAsJsonObject();
        }
        throw fail("ITEM_NOT_FOUND");
    }

    /** The user's goods of a kind (0 all), with those run out dropped. */
    private JsonArray bagOf(Account account, int kind) {
        long now = System.currentTimeMillis() / 1000;
        account.bag.values().removeIf(owned -> owned.get("ea").getAsLong() > 0 && owned.get("ea").getAsLong() < now);
        JsonArray list = new JsonArray();
        for (JsonObject owned : account.bag.values()) {
            if (kind == 0 || mallItem(owned.get("item_id").getAsInt()).get("kind").getAsInt() == kind) list.add(owned.deepCopy());
        }
        return list;
    }

    /**
     * Returns the first couple naming the user on either side, or null.
     */
    private Couple coupleOf(String userId) {
        for (Couple couple : couples) {
            if (couple.from.equals(userId) || couple.to.equals(userId)) return couple;
        }
        return null;
    }

    /** Takes one ring (a goods item of type 1) from the user's bag. */
    private void takeRing(Account account, int ring) {
        JsonObject owned = account.bag.get(ring);
        if (owned == null || mallItem(ring).get("type").getAsInt() != 1) throw fail("RING_NOT_OWNED");
        owned.addProperty("cnt", owned.get("cnt").getAsInt() - 1);
        if (owned.get("cnt").getAsInt() <= 0) account.bag.remove(ring);
    }

    /** Binds (action 2), ends (0) or re-rings (3) the couple: each side's mate and its CPSocketEvent. */
    private void cpChanged(Couple couple, int action) {
        for (String[] side : new String[][]{{couple.from, couple.to}, {couple.to, couple.from}}) {
            if (action == 0) users.get(side[0]).info.remove("mate_id"); else users.get(side[0]).info.addProperty("mate_id", side[1]);
            JsonObject event = new JsonObject();
            event.addProperty("action", action);
            event.addProperty("cp_id", couples.indexOf(couple) + 1);
            if (action != 0) event.addProperty("peer_id", side[1]);
            server.push(side[0], -323, event);
        }
    }

    /** A gift's full-screen effect: an SVGA 1 file (a zip holding the movie.spec: 20 frames a second), served under /files/. */
    private JsonObject effect(int frames) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("movie.spec"));
            zip.write(("{\"ver\":\"1.1.0\",\"movie\":{\"viewBox\":{\"width\":750,\"height\":1334},\"fps\":20,\"frames\":" + frames
                    + "},\"images\":{},\"sprites\":[]}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        long id = nextId++;
        // The file id comes from nextId like photos, so it cannot collide with them.
        files.put(id + ".svga", bytes.toByteArray());
        JsonObject video = new JsonObject();
        video.addProperty("id", id);
        video.addProperty("url", server.httpUrl() + "files/" + id + ".svga");
        return video;
    }

    /** A small picture of one colour (PNG). */
    private static byte[] png(int rgb) {
        // A 36 × 64 picture filled with one colour, encoded as PNG by ImageIO into memory.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(36, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, rgb);
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", bytes);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * Stores the bytes under a new id from nextId, records the photo JSON in photos and returns
     * it. With no hash given, it uses the MD5 hex of "id:length" from StandInServer.hex; w and h
     * are sent as 0.
     */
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

    /**
     * Lowercase hex, two digits a byte; user/checkFile compares it with the md5 field as sent,
     * case included.
     */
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

    /**
     * Makes the account, fills the profile and registers it in users, and in phones when a phone
     * is given. For example number 100002 gives id "100002" and invite code "00255U": 100002 in
     * base 36 is "255u", upper-cased and padded with zeros to six characters.
     */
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
        // age() gives 0 for an empty or unreadable birthday.
        info.addProperty("age", age(birthday));
        info.addProperty("cc", "");
        info.addProperty("career", "");
        // Gender 2 gets the default female avatar, any other value the male one; the object is
        // shared, not copied.
        info.add("photo", photos.get(gender == 2 ? "2" : "1"));
        info.addProperty("created_at", (int) (System.currentTimeMillis() / 1000));
        info.addProperty("signup_success", true);
        info.addProperty("invite_code", String.format("%6s", Integer.toString(no, 36).toUpperCase()).replace(' ', '0')); // six letters or digits, as the invite link carries
        info.add("tags", new JsonArray());
        JsonObject notify = new JsonObject(); // the notices the user wants: chat messages, calls, system messages
        for (String kind : new String[]{"msg", "call", "sys"}) {
            notify.addProperty(kind, true);
        }
        info.add("notify_setting", notify);
        users.put(account.id, account);
        if (phone != null) {
            phones.put(phone, account.id);
        }
        return account;
    }

    /**
     * Expects an ISO date such as yyyy-MM-dd; a null, empty or malformed value throws inside parse
     * and gives 0.
     */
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
        // True while any token maps to the account, that is, after a sign-in that has not been
        // logged out.
        info.addProperty("online", tokens.containsValue(account.id));
        Family family = account.familyId == null ? null : families.get(account.familyId);
        info.add("family", family == null ? JsonNull.INSTANCE : familyBean(family, account));
        if (account == viewer) info.addProperty("couponNum", unusedCoupons(account)); // the user's own answers (UserInfo.couponNum)
        return info;
    }

    /** BindThreeBean: the account's phone under "3000", each platform account it signs in with under the platform's number. */
    private JsonObject binding(Account account) {
        JsonObject bound = new JsonObject();
        for (Map.Entry<String, String> entry : phones.entrySet()) {
            if (entry.getValue().equals(account.id)) {
                String key = entry.getKey();
                // The platform number sits between "plat" and the colon, the account id after the
                // colon.
                bound.addProperty(key.startsWith("plat") ? key.substring(4, key.indexOf(':')) : "3000",
                        key.startsWith("plat") ? key.substring(key.indexOf(':') + 1) : key);
            }
        }
        return bound;
    }

    /** 0 none, 1 viewer follows, 2 both, 3 only they follow the viewer (FollowUtil). */
    private static int followState(Account viewer, Account other) {
        boolean mine = viewer.following.contains(other.id);
        boolean theirs = other.following.contains(viewer.id);
        return mine && theirs ? 2 : mine ? 1 : theirs ? 3 : 0;
    }

    /**
     * Scans every account, so its cost grows with the number of users.
     */
    private List<Account> fans(Account account) {
        List<Account> fans = new ArrayList<>();
        for (Account other : users.values()) {
            if (other.following.contains(account.id)) {
                fans.add(other);
            }
        }
        return fans;
    }

    /**
     * Leaves out the viewer, users he already swiped and users he blocks; users who block him are
     * still listed.
     */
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
            // A 400 error, as every fail() is.
            throw fail("USER_NOT_FOUND");
        }
        return account;
    }

    /**
     * 32 hex characters from a random UUID without its dashes; the user's earlier tokens stay
     * valid.
     */
    private String newToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.id);
        return token;
    }

    /**
     * The auth bean: the id and a new token, which also signs the user in.
     */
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

    /**
     * Any number of registration tokens may point to the same phone.
     */
    private String newRegToken(String phone) {
        String regToken = UUID.randomUUID().toString();
        regTokens.put(regToken, phone);
        return regToken;
    }

    /** The owner's bag entry of a mall item, made empty when he has none. */
    private static JsonObject bagEntry(Account owner, JsonObject item, long now) {
        JsonObject owned = owner.bag.get(item.get("id").getAsInt());
        if (owned == null) {
            owned = new JsonObject();
            owned.addProperty("item_id", item.get("id").getAsInt());
            owned.addProperty("cnt", 0);
            owned.addProperty("ca", now);
            owned.addProperty("ea", 0);
            owned.addProperty("us", 0);
            owned.addProperty("cu", true);
            owned.addProperty("cg", true);
            owner.bag.put(item.get("id").getAsInt(), owned);
        }
        return owned;
    }

    private JsonObject issueCode(String phone) {
        // Five digits here; auth/sms/sendCode asks for six.
        return issueCode(phone, 5); // the sign-in code page takes five digits
    }

    /**
     * For example digits 5 draws below 100000 and pads with zeros, so 42 becomes "00042". A new
     * code and hash replace any earlier ones for the phone, and the code is printed to standard
     * output.
     */
    private JsonObject issueCode(String phone, int digits) {
        String hash = UUID.randomUUID().toString();
        String code = String.format("%0" + digits + "d", random.nextInt((int) Math.pow(10, digits)));
        codes.put(phone, new String[]{hash, code});
        System.out.println("[stand-in server] SMS to " + phone + ": " + code);
        JsonObject verify = new JsonObject();
        // Tells the client whether the number already has an account.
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

    /**
     * Builds the sign-in bundle and also records the user's name and avatar in LocalStore. It
     * gives the come-back gift when the user was seen before, has been away BACK_DAYS or more and
     * holds no gift yet; for example a user last seen 8 days ago gets the two BACK_GIFTS items.
     * seenAt becomes now either way.
     */
    private JsonObject loginData(Account account, String token) {
        JsonObject data = new JsonObject();
        data.addProperty("userid", account.id);
        data.add("user", user(account, account));
        data.add("config", config.deepCopy());
        data.addProperty("serverToken", token);
        // Derived from the user id alone, so it is the same at every sign-in.
        data.addProperty("nim_token", StandInServer.hex("SHA-1", "nim:" + account.id).substring(0, 32));
        JsonElement photo = account.info.get("photo"); // the IM profile of the account, as the server keeps it
        com.netease.nimlib.local.LocalStore.get().putUser(account.id, account.info.get("name").getAsString(),
                photo != null && photo.isJsonObject() ? photo.getAsJsonObject().get("small_url").getAsString() : "");
        data.addProperty("unread_likers", 0);
        long now = System.currentTimeMillis() / 1000;
        if (account.seenAt > 0 && now - account.seenAt >= BACK_DAYS * 86400L && account.backGifts.isEmpty()) {
            for (int[] gift : BACK_GIFTS) {
                JsonObject item = new JsonObject();
                item.addProperty("item_id", gift[0]);
                item.addProperty("num", gift[1]);
                // The icon is the mall item's cover picture.
                item.addProperty("icon", mallItem(gift[0]).getAsJsonObject("video").getAsJsonObject("cover").get("small_url").getAsString());
                account.backGifts.add(item);
            }
        }
        account.seenAt = now;
        data.addProperty("greet_back_gift", account.backGifts.size());
        return data;
    }

    /** Records that the account met the other (in a voice room), as the latest of its talked list. */
    private void talk(Account account, Account other) {
        JsonObject talked = new JsonObject();
        talked.addProperty("id", nextId++);
        talked.addProperty("star", -1);
        talked.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
        account.talked.remove(other.id);
        account.talked.put(other.id, talked);
    }

    /** Days away after which a sign-in brings the come-back gift, and the gift: mall goods (item id, count). */
    private static final int BACK_DAYS = 7;
    /**
     * Item id and count; the ids must be mall items, because loginData and gift/backReceiveGift
     * look them up.
     */
    private static final int[][] BACK_GIFTS = {{101, 1}, {104, 1}};

    /** Diamonds per coin pair of the conversion (d2c), its least amount; cash rates and limits of a withdrawal. */
    private static final int D2C_DIAMOND = 1, D2C_COIN = 1, D2C_MIN = 2, DRAW_MIN = 5, DRAW_MAX = 1_000_000;
    /**
     * Kept as text for BigDecimal: 250 diamonds × 0.01 is 2.5, shown as 2 once cut to a whole
     * number.
     */
    private static final String USD_RATE = "0.01", CNY_RATE = "0.07";

    /** Records a bill (GoldCoinInfoBean) of a change of coins or diamonds. */
    private JsonObject bill(List<JsonObject> bills, int t, String type, String text, long income, long balance) {
        JsonObject bill = new JsonObject();
        bill.addProperty("id", nextId++);
        bill.addProperty("t", t);
        bill.addProperty("type", type);
        bill.addProperty("text", text);
        bill.addProperty("income", income);
        bill.addProperty("balance", balance);
        bill.addProperty("time", (int) (System.currentTimeMillis() / 1000));
        bills.add(bill);
        return bill;
    }

    /** Diamonds a gift brought its receiver, as a diamond bill with the gift's details. */
    private void giftBill(Account receiver, Account giver, JsonObject gift, int amount, long diamonds) {
        receiver.diamondIn += diamonds;
        JsonObject info = new JsonObject();
        info.addProperty("from_id", giver.id);
        info.addProperty("from_name", giver.info.get("name").getAsString());
        info.addProperty("to_id", receiver.id);
        info.addProperty("to_name", receiver.info.get("name").getAsString());
        info.addProperty("gift_id", gift.get("id").getAsInt());
        info.addProperty("name", gift.get("name").getAsString());
        info.addProperty("amount", amount);
        bill(receiver.diamondBills, 0, "gift", gift.get("name").getAsString(), diamonds, receiver.diamond).add("giftInfo", info);
    }

    /** Bills newest first: of type t (any when 0), between the dates (seconds; none when 0), older than offset_id. */
    private static List<JsonObject> bills(List<JsonObject> bills, Request r, String typeField) {
        int t = r.num(typeField, 0);
        long min = r.num("min_date", 0), max = r.num("max_date", 0), offset = r.num("offset_id", 0);
        List<JsonObject> list = new ArrayList<>();
        for (int i = bills.size() - 1; i >= 0; i--) {
            JsonObject bill = bills.get(i);
            long time = bill.get("time").getAsLong();
            if ((t == 0 || bill.get("t").getAsInt() == t) && (min == 0 || time >= min) && (max == 0 || time <= max + 86400)
                    && (offset == 0 || bill.get("id").getAsLong() < offset)) {
                list.add(bill);
            }
        }
        return page(list, 0, r.num("limit", 20));
    }

    /** DiamondBillBean: the page of bills with the period's income and outgo. */
    private static JsonObject billPage(List<JsonObject> page) {
        JsonObject result = new JsonObject();
        JsonArray items = new JsonArray();
        long income = 0, draw = 0;
        for (JsonObject bill : page) {
            items.add(bill.deepCopy());
            long amount = bill.get("income").getAsLong();
            if (amount > 0) income += amount; else draw -= amount;
        }
        result.addProperty("income", income);
        result.addProperty("draw", draw);
        result.add("items", items);
        return result;
    }

    /** Adds the days to the account's VIP (from its end if still running); returns {start, end} in seconds. */
    private long[] addVip(Account account, int days) {
        long now = System.currentTimeMillis() / 1000;
        long end = account.info.has("vip_expired_at") ? account.info.get("vip_expired_at").getAsLong() : 0;
        long start = Math.max(now, end);
        account.info.addProperty("vip", true);
        account.info.addProperty("viplvl", 1);
        account.info.addProperty("vip_expired_at", start + days * 86400L);
        return new long[]{now, start + days * 86400L};
    }

    /**
     * Finds the record by record_id when the caller bought or receives it. A gift still waiting
     * (state 1) past its pick-up time is marked 3 when read, since nothing else changes it.
     */
    private JsonObject vipRecord(Request r) {
        for (JsonObject record : vipRecords) {
            if (record.get("record_id").getAsLong() == r.num("record_id", -1)
                    && (record.get("buyer_uid").getAsString().equals(r.user.id) || record.get("receiver_uid").getAsString().equals(r.user.id))) {
                if (record.get("receive_state").getAsInt() == 1 && record.get("receive_expired_at").getAsLong() < System.currentTimeMillis() / 1000) {
                    record.addProperty("receive_state", 3);
                }
                return record;
            }
        }
        throw fail("RECORD_NOT_FOUND");
    }

    /**
     * Every coin change here pushes the balance, as text, to the user with code -301.
     */
    private void setCoin(Account account, long coin) {
        account.coin = coin;
        server.push(account.id, -301, new JsonPrimitive(String.valueOf(coin)));
    }

    // ---- rooms ----

    private Room ownRoom(Account account) {
        // The first room the account owns; room/create keeps it to one per owner.
        for (Room room : rooms.values()) {
            if (room.owner.equals(account.id)) {
                return room;
            }
        }
        return null;
    }

    private Room room(Request r) {
        // A missing roomid reads as -1 and gives ROOMID_INVALID; closed rooms are still found.
        Room room = rooms.get(r.num("roomid", -1));
        if (room == null) {
            throw fail("ROOMID_INVALID");
        }
        return room;
    }

    private void checkManager(Room room, Account account) {
        // The owner or a member with role 3 passes; others get 403 NO_PERMISSION.
        if (!room.owner.equals(account.id) && !Integer.valueOf(3).equals(room.roles.get(account.id))) {
            throw new ApiError(403, "NO_PERMISSION");
        }
    }

    private int status(Room room) {
        // 0 open, 1 closed by room/close.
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
        // A cover that is not an object, such as a null photo, gives an empty url.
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

    /**
     * Open rooms only, filtered by label when labelId is above 0, and sorted by heats plus
     * members, highest first.
     */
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

    /**
     * Returns a copy, so a room's label cannot change the config.
     */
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
        // A negative scene lists every banner; copies are returned.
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
        // Returns the config object itself, not a copy; code that changes a gift, such as the
        // lucky-bag setup, deep-copies it first.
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

    /**
     * An empty boutId reads as 0, which no bout has; a bout the caller does not play in gives
     * BOUT_NOT_FOUND too.
     */
    private Bout bout(Request r) {
        Bout bout = bouts.get(Long.parseLong(r.str("boutId").isEmpty() ? "0" : r.str("boutId")));
        if (bout == null || !bout.players.contains(r.user.id)) {
            throw fail("BOUT_NOT_FOUND");
        }
        return bout;
    }

    /**
     * The same body goes to both players, with boutId added.
     */
    private void pushBout(Bout bout, int code, JsonObject body) {
        body.addProperty("boutId", bout.id);
        for (String id : bout.players) {
            server.push(id, code, body);
        }
    }

    /** By the pictures the app shows (O fist, Y scissors, W cloth): O beats Y, Y beats W, W beats O. */
    private static boolean beats(String a, String b) {
        return a.equals("O") && b.equals("Y") || a.equals("Y") && b.equals("W") || a.equals("W") && b.equals("O");
    }

    /**
     * Sets the end state and pushes -501 to both players with the score as "mine:theirs"; with
     * wins A 2 and B 1, A gets "2:1" and B "1:2". A tie sends winner "".
     */
    private void endBout(Bout bout, int state, String winner) {
        bout.state = state;
        bout.winner = winner;
        JsonObject result = new JsonObject();
        result.addProperty("winner", winner == null ? "" : winner);
        result.addProperty("boutId", bout.id);
        for (String id : bout.players) { // the result screen shows "mine:theirs"
            // A bout reaching here has two players, since only a bout in state 2 can end this way.
            String other = bout.players.get(0).equals(id) ? bout.players.get(1) : bout.players.get(0);
            result.addProperty("score", bout.wins.getOrDefault(id, 0) + ":" + bout.wins.getOrDefault(other, 0));
            server.push(id, -501, result.deepCopy());
        }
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
        // The token is sent only while playing, so players see it after the start.
        info.addProperty("token", game.state == 3 ? game.token : "");
        JsonArray players = new JsonArray();
        game.players.forEach((seat, id) -> players.add(ludoPlayer(seat, id)));
        info.add("players", players);
        return info;
    }

    /**
     * The LudoPlayer bean with name, avatar and seat.
     */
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
        // Both roomid and gameid must match, and a game in state 4 gives GAME_NOT_FOUND.
        Ludo game = ludos.get(r.num("roomid", -1));
        if (game == null || game.state == 4 || !String.valueOf(game.id).equals(r.str("gameid"))) {
            throw fail("GAME_NOT_FOUND");
        }
        return game;
    }

    /** Players must be on a mic of the room (the app asks them to take one on 480). */
    private void checkOnMic(Room room, Account account) {
        // Seat 0 counts as a mic as well; the 480 code makes the app ask the player to take one.
        if (!java.util.Arrays.asList(room.seats).contains(account.id)) {
            throw new ApiError(480, "NOT_ON_MIC");
        }
    }

    /** A game's stake or a price, taken from the player (the app answers COIN_LOW with its wallet prompt). */
    private void takeStake(Account account, int ante) {
        if (account.coin < ante) throw fail("COIN_LOW");
        setCoin(account, account.coin - ante);
    }

    /**
     * Adds the game id and state and pushes the event to the room's chat.
     */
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
            Account winner = users.get(turn.dropOrder.get(turn.dropOrder.size() - 1)); // the pot the result screen shows
            setCoin(winner, winner.coin + (long) turn.ante * turn.players.size());
            return null;
        }
        return turn;
    }

    /**
     * One 4-second drop per player but the last, plus the start and the result.
     */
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
        // Goes through turn(roomId), so an expired plate is ended first and then reported as
        // GAME_NOT_FOUND.
        Turn turn = turn(r.num("roomid", -1));
        if (turn == null || !String.valueOf(turn.id).equals(r.str("gameid"))) {
            throw fail("GAME_NOT_FOUND");
        }
        return turn;
    }

    // ---- PK ----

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
        data.addProperty("silent", room.silent);
        data.addProperty("miccharm", room.miccharm);
        JsonArray seats = new JsonArray();
        for (int no = 0; no < room.seats.length; no++) {
            JsonObject seat = new JsonObject();
            String userId = room.seats[no];
            seat.add("user", userId == null ? JsonNull.INSTANCE : user(users.get(userId), null));
            seat.addProperty("muted", room.muted[no]);
            seat.addProperty("locked", room.locked[no]);
            seat.addProperty("charm", room.charms[no]);
            seat.addProperty("tag_id", room.tags[no]);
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
        JsonArray waiters = new JsonArray();
        for (String id : room.waiters) {
            waiters.add(user(users.get(id), null));
        }
        data.add("waiters", waiters);
        data.add("bg", room.info.get("bg"));
        Turn turn = turn(room.id);
        if (turn != null) {
            data.add("tb", turnBean(turn)); // only while a plate is on
        }
        // A null pk is stored as JSON null by JsonObject.add.
        data.add("pk", room.pk);
        return data;
    }

    /**
     * Takes the user out of members, waiters and any seat, the owner's seat 0 included, tells the
     * room and sets roomId to 0 even when the room is gone.
     */
    private void leave(Account account) {
        Room room = rooms.get(account.roomId);
        if (room != null) {
            room.members.remove(account.id);
            room.waiters.remove(account.id);
            for (int no = 0; no < room.seats.length; no++) {
                if (account.id.equals(room.seats[no])) {
                    room.seats[no] = null;
                }
            }
            JsonObject left = new JsonObject();
            left.addProperty("user_id", account.id);
            left.addProperty("onlines", room.members.size());
            left.addProperty("zombie", false);
            server.pushChatRoom(room.id, "leave", left);
        }
        account.roomId = 0;
    }

    /** Seats the member on seat no (leaving any other seat of his, and the waiting list) and tells the room. */
    private void seat(Room room, Account account, int no) {
        for (int i = 1; i < room.seats.length; i++) {
            if (account.id.equals(room.seats[i])) {
                room.seats[i] = null;
            }
        }
        room.seats[no] = account.id;
        room.waiters.remove(account.id);
        JsonObject sit = new JsonObject();
        sit.addProperty("no", no);
        sit.add("user", user(account, null));
        server.pushChatRoom(room.id, "sit", sit);
    }

    /** A tag of the config's or one the user made (Tag: id, word). */
    private JsonObject tagOf(Account account, String id) {
        for (JsonElement tag : staticConfig.getAsJsonArray("tags")) {
            if (tag.getAsJsonObject().get("id").getAsString().equals(id)) return tag.getAsJsonObject();
        }
        for (JsonObject tag : account.ownTags) {
            if (tag.get("id").getAsString().equals(id)) return tag;
        }
        throw fail("TAG_NOT_FOUND");
    }

    private JsonObject photoOf(String id) {
        JsonObject photo = photos.get(id);
        if (photo == null) {
            throw fail("PHOTO_NOT_FOUND");
        }
        return photo;
    }

    /** An uploaded video as the Video bean reads it: the file's url; no cover frame is made here. */
    private JsonObject videoOf(String id) {
        JsonObject video = new JsonObject();
        video.add("id", photoOf(id).get("id"));
        video.add("url", photoOf(id).get("big_url"));
        video.addProperty("duration", 0);
        return video;
    }

    /** An album or feed item (Media): type 1 a photo, 2 a video (its file stands as the photo too). */
    private JsonObject media(int type, String id) {
        JsonObject media = new JsonObject();
        media.addProperty("id", nextId++);
        media.add("photo", photoOf(id));
        if (type == 2) {
            media.add("video", videoOf(id));
        }
        media.addProperty("type", type);
        return media;
    }

    // ---- feeds, families ----

    private JsonObject feedView(JsonObject feed, Account viewer) {
        JsonObject view = feed.deepCopy();
        view.addProperty("liked", feed.getAsJsonArray("likers").contains(new JsonPrimitive(viewer.id)));
        view.remove("likers");
        for (JsonElement media : view.getAsJsonArray("medias")) { // another's private photo is locked until this viewer unlocked it
            JsonObject m = media.getAsJsonObject();
            m.addProperty("locked", m.has("private") && m.get("private").getAsBoolean() && !viewer.id.equals(feed.get("user_id").getAsString())
                    && !(m.has("unlockers") && m.getAsJsonArray("unlockers").contains(new JsonPrimitive(viewer.id))));
            m.remove("unlockers");
        }
        Account author = users.get(feed.get("user_id").getAsString());
        JsonObject author0 = user(author, viewer);
        view.add("user", author0);
        return view;
    }

    /**
     * Lists each feed and, once per author in order of first appearance, the author's profile.
     */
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
            if ((since <= 0 || feed.get("id").getAsLong() < since) && filter.test(feed) && !r.user.hiddenFeeds.contains(feed.get("id").getAsString())) {
                list.add(feed);
            }
        }
        return page(list, 0, r.num("limit", 20));
    }

    /**
     * Matches the "id" field as text; FEED_NOT_FOUND when none does.
     */
    private JsonObject feed(Request r) {
        for (JsonObject feed : feeds) {
            if (feed.get("id").getAsString().equals(r.str("id"))) {
                return feed;
            }
        }
        throw fail("FEED_NOT_FOUND");
    }

    /** Files the notice of a like (type 1) or comment (type 3) on a feed (scene 3) or a comment (scene 4); none for one's own. */
    private void notice(Account from, String to, int type, int scene, JsonObject feed, JsonObject comment, JsonObject reply) {
        if (to.equals(from.id)) {
            return;
        }
        JsonObject n = new JsonObject();
        n.addProperty("id", nextId++);
        n.addProperty("type", type);
        n.addProperty("scene", scene);
        n.addProperty("created_at", System.currentTimeMillis() / 1000);
        n.addProperty("content", reply != null ? reply.get("content").getAsString() : comment != null ? comment.get("content").getAsString() : "");
        n.addProperty("title", feed.get("text").getAsString());
        JsonArray medias = feed.getAsJsonArray("medias");
        if (medias.size() > 0) {
            n.add("photo", medias.get(0).getAsJsonObject().get("photo"));
        }
        n.addProperty("from_id", from.id);
        n.addProperty("to", to);
        n.addProperty("feed_id", feed.get("id").getAsString());
        n.addProperty("comment_id", comment == null ? "" : comment.get("id").getAsString());
        n.addProperty("reply_id", reply == null ? "" : reply.get("id").getAsString());
        notices.add(n);
    }

    /** The types of a request's "types" list ("[1,3]"). */
    private static List<String> types(Request r) {
        // Brackets and spaces are stripped before StandInServer.split, so "[1, 3]" gives the types
        // 1 and 3 as text.
        return StandInServer.split(r.str("types").replaceAll("[\\[\\]\\s]", ""));
    }

    /**
     * COMMENT_NOT_FOUND when no comment has this id.
     */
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
        // Returns the list itself, not a copy.
        return reports;
    }

    private Family family(String fid) {
        Family family = families.get(fid);
        if (family == null) {
            throw fail("FAMILY_NOT_FOUND");
        }
        return family;
    }

    /**
     * The first application of this user still pending (status 0), or null.
     */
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

    /** The most members a family takes (FamilyBean's max, the IM team's limit). */
    private static final int FAMILY_MAX = 100;

    /** Sets the family's team up in the IM service, as the app's server does after each change of its members. */
    private static void syncTeam(Family family) {
        JsonObject ext = new JsonObject();
        ext.addProperty("lvl", 1);
        if (family.annoBy != null) {
            JsonObject anno = new JsonObject();
            anno.addProperty("u", family.annoBy);
            anno.addProperty("t", family.annoAt);
            ext.add("anno", anno);
        }
        com.netease.nimlib.local.LocalStore.get().putTeam(family.fid, family.name, family.cover == null ? "" : family.cover.get("small_url").getAsString(), family.anno, ext.toString(), family.master,
                family.members, muteLeft(family).keySet(), family.allMuted, FAMILY_MAX);
    }

    /**
     * A lower number is a higher rank, and family/removeMember compares these numbers.
     */
    private static int familyRole(Family family, Account account) {
        return family.master.equals(account.id) ? 1 : family.admins.contains(account.id) ? 2 : family.members.contains(account.id) ? 3 : 0; // 1 chief, 2 admin, 3 member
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
        // The score is the member count.
        bean.addProperty("score", family.members.size());
        return bean;
    }

    /** TinyFamilyUser, named in a team notice. */
    private static JsonObject tinyUser(Account account) {
        JsonObject bean = new JsonObject();
        bean.addProperty("user_id", account.id);
        bean.addProperty("name", account.info.get("name").getAsString());
        return bean;
    }

    /** FamilySimpleUser. */
    private JsonObject familyUser(Family family, Account account) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", account.id);
        bean.addProperty("name", account.info.get("name").getAsString());
        bean.addProperty("photo_url", account.info.getAsJsonObject("photo").get("small_url").getAsString());
        bean.addProperty("age", account.info.get("age").getAsInt());
        bean.addProperty("no", account.info.get("no").getAsInt());
        bean.addProperty("gender", account.info.get("gender").getAsInt());
        bean.addProperty("role", familyRole(family, account));
        return bean;
    }

    /**
     * Newest family first: the creation order is reversed before the page is taken.
     */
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
            // The sign is checked before anything else. login_type 2 sends the app to the password
            // page when the account has a password or one is pending for the phone; otherwise type
            // 1 comes with a code issued at once.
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
        // The sign is checked only when the request carries one.
        Function<Request, JsonElement> sendCode = r -> {
            if (r.params.containsKey("sign")) {
                checkPhoneSign(r, "phone_number");
            }
            return issueCode(r.str("phone_number"));
        };
        onOpen("auth/sms/resendCode", sendCode);
        // sendCode is asked only by the account deletion page, whose code boxes take six digits
        onOpen("auth/sms/sendCode", r -> issueCode(r.str("phone_number"), 6));
        // The hash and the code must both match. A match removes the code, so it works once, and
        // returns a registration token; a miss answers result false and keeps the code for another
        // try.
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
        // The registration token must belong to this phone. An existing account has its password
        // changed and is signed in; otherwise the password waits in pendingPasswords for
        // account/register, and the token is left for that call.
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
        // The password is checked against the account, or for a new phone against the pending
        // password, which gives a new registration token. An account without a password cannot
        // match, so it gets PASSWORD_ERROR.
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
        // The key follows the phones scheme, so a known platform account signs in directly. A new
        // one gets the key as its phone_no and a registration token, and account/register then
        // records the key like a phone.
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
        // Case-insensitive against every user, with the asked name trimmed.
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
        // Checks run in order: the registration token, the phone already registered, the name. The
        // token is removed only after they pass, so a failed attempt can be retried with it.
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
            // Moves a pending password into the account; an account signed up through a platform
            // gets null.
            account.password = pendingPasswords.remove(phone);
            if (photos.containsKey(r.str("photo"))) {
                account.info.add("photo", photos.get(r.str("photo")));
            }
            JsonObject signup = new JsonObject();
            signup.addProperty("register_coin", 0);
            JsonObject auth = auth(account);
            JsonObject result = new JsonObject();
            result.add("signup", signup);
            // reg_user comes from loginData, so this first sign-in also sets seenAt; the same
            // token is serverToken there and token in auth.
            result.add("reg_user", loginData(account, auth.get("token").getAsString()));
            result.add("auth", auth);
            return result;
        });
        // Saves the first uploaded part as a new photo and answers its JSON; shared by the upload
        // paths and upload/uploadRoomBG.
        Function<Request, JsonElement> upload = r -> {
            if (r.files.isEmpty()) {
                throw fail("FILE_EMPTY");
            }
            byte[] data = r.files.values().iterator().next();
            return photo(data, null);
        };
        onOpen("upload/uploadPhoto2", r -> {
            // Open so sign-up can upload an avatar: a registration token for the sent phone or a
            // signed-in user is enough.
            if (!r.str("phone_no").equals(regTokens.get(r.str("reg_token"))) && r.user == null) {
                throw new ApiError(401, "REG_TOKEN_INVALID");
            }
            return upload.apply(r);
        });
        for (String path : new String[]{"upload/uploadPhoto", "upload/uploadVideo", "upload/uploadEmotions"}) {
            // upload/uploadEmotions is replaced later by the handler that also files an emoji.
            on(path, upload);
        }
        // Answers the sign-in bundle with the request's own token, so loginData's come-back gift
        // check also runs here.
        on("account/login", r -> loginData(r.user, r.token));
        on("account/logOut", r -> {
            // Only this token goes; other sign-ins of the user stay valid.
            tokens.remove(r.token);
            return yes();
        });
        on("account/androidid", r -> yes());
        on("account/firebaseToken", r -> yes());
        on("help/setLanguage", r -> {
            // Kept in info, so it appears in later profiles.
            r.user.info.addProperty("language", r.str("lang"));
            return yes();
        });

        // configuration
        onOpen("help/getConfig", r -> config.deepCopy());
        // When the published version is not newer than the app's, the answer echoes the app's code
        // with critical false: published 12 and app 12 gives 12, not critical; app 10 gets the
        // published fields.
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
            // The count of banners serves as last_modified, so it changes whenever addBanner runs.
            slice.addProperty("last_modified", banners.size());
            slice.add("banners", bannersOf(r.num("scene", -1)));
            return slice;
        });
        on("help/getCS", r -> user(service, r.user));

        // the signed-in user
        on("user/getUserSelf", r -> user(r.user, r.user));
        // An empty id means the caller; meRoutes wraps this to add the gift wall.
        on("user/getUserFull", r -> user(account(r.str("id").isEmpty() ? r.user.id : r.str("id")), r.user));
        on("user/find", r -> {
            for (Account account : users.values()) {
                // Matches the id or the number users see, both trimmed.
                if (account.id.equals(r.str("q").trim()) || account.info.get("no").getAsString().equals(r.str("q").trim())) {
                    return user(account, r.user);
                }
            }
            throw fail("USER_NOT_FOUND");
        });
        on("web/getProfile", r -> { // the Me tab's figures (MeInfo): the user's name, number, counts, wallet, photo and task tip
            JsonObject me = new JsonObject();
            for (String field : new String[]{"id", "uno", "no", "name", "photo"}) me.add(field, r.user.info.get(field));
            me.addProperty("follow_num", r.user.following.size());
            me.addProperty("fans_num", fans(r.user).size());
            me.addProperty("coin", r.user.coin);
            me.addProperty("diamond", r.user.diamond);
            me.addProperty("coinlv", r.user.info.has("coinlv") ? r.user.info.get("coinlv").getAsLong() : 0);
            me.addProperty("charmlv", r.user.info.has("charmlv") ? r.user.info.get("charmlv").getAsInt() : 0);
            // One task a day, the check-in, so 1 until today's check-in and 0 after.
            int undone = LocalDate.now().equals(r.user.lastSign) ? 0 : 1; // the day's one task (user/getNewTaskList)
            JsonObject tip = new JsonObject();
            tip.addProperty("newbie_finish", true);
            tip.addProperty("daily", undone > 0);
            tip.addProperty("unfinish_num", undone);
            tip.addProperty("unfinish_daily_num", undone);
            me.add("task_redtip_data", tip);
            me.addProperty("task_num", undone);
            return me;
        });
        on("account/getCoin", r -> new JsonPrimitive(String.valueOf(r.user.coin)));
        on("account/getWallet", r -> {
            JsonObject wallet = new JsonObject();
            wallet.addProperty("user_id", r.user.id);
            wallet.addProperty("coin", r.user.coin);
            wallet.addProperty("diamond", r.user.diamond);
            // The diamonds' worth at USD_RATE, cut to a whole number: 250 diamonds show 2.
            wallet.addProperty("money", new java.math.BigDecimal(r.user.diamond).multiply(new java.math.BigDecimal(USD_RATE)).intValue());
            wallet.addProperty("diamond_in", r.user.diamondIn);
            wallet.addProperty("gift_in", r.user.diamondIn);
            wallet.addProperty("diamond_out", r.user.diamondOut);
            wallet.addProperty("min_drawmoney", DRAW_MIN);
            wallet.addProperty("bonus_num", 0);
            wallet.addProperty("encrypted", "");
            wallet.add("diamond_in_details", new JsonArray());
            wallet.addProperty("en_drawal", 1);
            return wallet;
        });
        on("user/preOrderCreate", r -> {
            // The product id is stored with the order number and not checked.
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
            // The start of tomorrow as epoch seconds counted in whole days, which is midnight UTC
            // of that date.
            info.addProperty("deadline", (int) (LocalDate.now().plusDays(1).toEpochDay() * 86400));
            info.addProperty("join", bigWinners.contains(r.user.id));
            info.addProperty("coins", BIG_WINNER_BET);
            return info;
        });
        // A user enters once and pays BIG_WINNER_BET coins.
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
                // Online means any live token for the id.
                status.addProperty("online", tokens.containsValue(id));
                array.add(status);
            }
            return array;
        });
        on("account/signList", r -> {
            JsonObject sign = new JsonObject();
            // Before today's check-in, a cycle finished yesterday shows as 0: signDays 7 gives 7 %
            // 7 = 0, a new week.
            sign.addProperty("days", LocalDate.now().equals(r.user.lastSign) ? r.user.signDays // the week's days signed (1 to 7); after the seventh a new week
                    : r.user.signDays % staticConfig.getAsJsonArray("sign_days").size());
            sign.addProperty("signed", LocalDate.now().equals(r.user.lastSign));
            return sign;
        });
        // Pays the day at index signDays % 7 and moves to the next day of the cycle: with signDays
        // 3 it pays 40 coins and sets 4, with 7 it pays 10 and sets 1.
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
            r.user.signDays = r.user.signDays % days.size() + 1; // the day within the week (1 to 7)
            r.user.lastSign = LocalDate.now();
            setCoin(r.user, r.user.coin + coins);
            bill(r.user.coinBills, 1, "sign", "Check in", coins, r.user.coin); // the day's coins in the coin records
            return new JsonPrimitive(r.user.signDays);
        });
        on("user/getNewTaskList", r -> { // the daily tasks: the day's sign-in (state 0 to do, 2 done)
            JsonObject task = new JsonObject();
            task.addProperty("dbid", 1);
            task.addProperty("name", "Check in");
            task.addProperty("state", LocalDate.now().equals(r.user.lastSign) ? 2 : 0);
            task.addProperty("target", "CheckInOnce");
            task.addProperty("target_type", 0);
            JsonArray days = staticConfig.getAsJsonArray("sign_days"); // the coins of the day's sign-in (account/signHand)
            // The day already paid today, or the day due next: signed today with signDays 3 gives
            // index 2 (30 coins), not signed gives index 3 (40 coins).
            int day = (r.user.signDays - (LocalDate.now().equals(r.user.lastSign) ? 1 : 0)) % days.size();
            int coins = 0;
            for (JsonElement item : days.get(day).getAsJsonObject().getAsJsonArray("items")) {
                if (item.getAsJsonObject().get("type").getAsInt() == 1) coins += item.getAsJsonObject().get("count").getAsInt();
            }
            JsonObject prize = new JsonObject();
            // The prize field is named bean but carries the day's coins.
            prize.addProperty("bean", coins);
            task.add("prize", prize);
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
            // vip counts only when the flag is present and true.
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
            // Adds the likes of every moment the user wrote.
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
        // Replaced later by the handler that counts notices.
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
            // Only gender changes; the answer returns the current photo.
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
        on("album/add", r -> { // type and object_id, as AlbumManager sends them; answers the Media
            // type and object_id pick the upload; the medium is stored in the album and answered.
            JsonObject media = media(r.num("type", 1), r.str("object_id"));
            r.user.album.add(media);
            return media;
        });
        on("album/search", r -> {
            // An empty user_id means the caller; the album's media objects are sent as stored.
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
            // type 0 lists those followed, any other type the fans.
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
            // offset in the answer is where the next page starts, the old offset plus the users
            // returned.
            for (Account other : page(meetUsers(r.user), offset, r.num("limit", 10))) {
                array.add(user(other, r.user));
            }
            JsonObject bean = new JsonObject();
            bean.add("users", array);
            bean.addProperty("offset", offset + array.size());
            return bean;
        });
        // Only a first swipe files the like, with a new like id, in the other user's likers; later
        // calls change nothing and still answer true. The swipe also takes the user off the
        // caller's meet cards.
        on("user/like", r -> {
            Account other = account(r.str("id"));
            if (r.user.swiped.add(other.id)) {
                other.likers.put(r.user.id, ++likeSeq);
            }
            return new JsonPrimitive(true);
        });
        // Answers false when the user was already swiped.
        on("user/dislike", r -> new JsonPrimitive(r.user.swiped.add(account(r.str("id")).id)));
        // Reading the list marks every like up to the newest as read. The page runs newest first,
        // with ids below offset_id, up to limit (default 20). The newest is the last entry because
        // a liker is put in once, when the like id is made.
        on("account/getLikeds", r -> { // newest first; offset_id is the last id of the page before
            long offsetId = Long.parseLong(r.str("offset_id").isEmpty() ? "0" : r.str("offset_id"));
            List<Map.Entry<String, Long>> likes = new ArrayList<>(r.user.likers.entrySet());
            if (!likes.isEmpty()) {
                r.user.likesRead = Math.max(r.user.likesRead, likes.get(likes.size() - 1).getValue());
            }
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
            // putIfAbsent keeps the time of the first block.
            r.user.blocking.putIfAbsent(other.id, (int) (System.currentTimeMillis() / 1000));
            return new JsonPrimitive(true);
        });
        on("user/unblock", r -> new JsonPrimitive(r.user.blocking.remove(r.str("user_id")) != null));
        on("user/getBlocked", r -> {
            List<String> ids = new ArrayList<>(r.user.blocking.keySet());
            JsonArray array = new JsonArray();
            // offset_id is the last user id of the page before; an id not found gives indexOf -1,
            // so the page starts at 0.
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
            // peer_userids is a JSON array; null entries are skipped and unknown ids get
            // follow_state 0.
            for (JsonElement peer : JsonParser.parseString(r.str("peer_userids").isEmpty() ? "[]" : r.str("peer_userids")).getAsJsonArray()) { // the app sends a JSON array
                if (peer.isJsonNull()) continue;
                String id = peer.getAsString();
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
                // Unknown ids get room 0.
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
            // The uploaded cover named, else the owner's avatar.
            room.info.add("cover", photos.containsKey(r.str("cover_id")) ? photos.get(r.str("cover_id")) : r.user.info.get("photo"));
            // Label 1 when none is sent; an unknown label throws LABEL_NOT_FOUND.
            room.info.add("label", label(r.num("label_id", 1)));
            room.info.addProperty("password", r.str("password"));
            room.info.addProperty("mask", r.num("mask", 0));
            // true only for the text "true", as Boolean.parseBoolean reads it.
            room.info.addProperty("agora", Boolean.parseBoolean(r.str("agora")));
            room.info.addProperty("status", 0);
            room.openAt = (int) (System.currentTimeMillis() / 1000);
            room.visitors.clear();
            room.donationsFrom = donations.size();
            room.seats[0] = r.user.id;
            JsonObject bean = roomBean(room, r.user);
            bean.addProperty("fromCreate", true);
            return bean;
        });
        on("room/get", r -> roomBean(room(r), r.user));
        // For managers. The name and announcement are written as sent and the cover only when it
        // names a known photo; the room is told with a bean seen by no viewer.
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
            JsonObject edited = new JsonObject(); // those in the room take the new name and notice
            edited.add("room", roomBean(room, null));
            server.pushChatRoom(room.id, "edited", edited);
            return yes();
        });
        on("room/editAnnouncement", r -> {
            Room room = room(r);
            checkManager(room, r.user);
            room.info.addProperty("announcement", r.str("announcement"));
            return yes();
        });
        // Checks the room is open, the user not blocked and the password right (the owner needs
        // none). Then the user joins, the room goes to the front of his recent rooms, the owner
        // gets seat 0, and the user and every member already there enter each other's talked list.
        // The room is told and roomData answered.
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
            // Entering the room one is already in does not call leave, so the seat is kept.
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
            room.visitors.add(r.user.id);
            for (String other : room.members) { // those in the room meet: each is in the other's talked list
                if (!other.equals(r.user.id)) {
                    talk(r.user, users.get(other));
                    talk(users.get(other), r.user);
                }
            }
            JsonObject enter = new JsonObject();
            enter.add("user", user(r.user, null));
            enter.addProperty("onlines", room.members.size());
            enter.addProperty("recovery", Boolean.parseBoolean(r.str("recovery")));
            server.pushChatRoom(room.id, "enter", enter);
            JsonObject rank = new JsonObject(); // the room's rank entry shows to whoever comes in
            rank.addProperty("is_show", true);
            server.pushChatRoom(room.id, "showRank", rank);
            return roomData(room);
        });
        on("room/knock", r -> { // asked in the entry when joining the room's voice channel fails (404): the room is open to come in
            // Closed rooms get ROOM_INVALID.
            if (status(room(r)) != 0) throw fail("ROOM_INVALID");
            return yes();
        });
        // Owner only. Role 3 or 4 is stored, any other value clears the role, and the chat mute
        // follows role 4. The room is told as the IM tells roles: was manager and now muted gives
        // 306 then 312; was muted and now none gives 313 alone.
        on("room/setRole", r -> {
            Room room = room(r);
            if (!room.owner.equals(r.user.id)) {
                throw new ApiError(403, "NO_PERMISSION");
            }
            Account other = account(r.str("user_id"));
            int role = r.num("role", 0);
            Integer was = role == 3 || role == 4 ? room.roles.put(other.id, role) : room.roles.remove(other.id);
            server.muteInChatRoom(room.id, other.id, role == 4);
            // those in the room are told as the IM tells a member's role: muted 312, unmuted 313, manager 305, no longer 306
            Map<String, Object> ext = new HashMap<>();
            // The profile bits sent with the role notice; the photo only when the user has one as
            // an object.
            if (other.info.get("photo").isJsonObject()) ext.put("photo", new HashMap<>(Map.of("small_url", other.info.getAsJsonObject("photo").get("small_url").getAsString())));
            ext.put("age", other.info.get("age").getAsInt());
            ext.put("gender", other.info.get("gender").getAsInt());
            ext.put("viplvl", other.info.has("viplvl") ? other.info.get("viplvl").getAsInt() : 0);
            ext.put("vip", other.info.has("vip") && other.info.get("vip").getAsBoolean());
            String name = other.info.get("name").getAsString();
            if (was != null && was != role) server.roleInChatRoom(room.id, was == 4 ? 313 : 306, other.id, name, ext);
            if ((role == 3 || role == 4) && !Integer.valueOf(role).equals(was)) server.roleInChatRoom(room.id, role == 4 ? 312 : 305, other.id, name, ext);
            return yes();
        });
        // Managers kick anyone but the owner. A user in the room is announced with "kick" while
        // still listed, then removed; with block he also cannot come back, even if he was not in
        // the room.
        on("room/kick", r -> {
            Room room = room(r);
            checkManager(room, r.user);
            Account other = account(r.str("user_id"));
            if (room.owner.equals(other.id)) {
                throw new ApiError(403, "NO_PERMISSION");
            }
            if (other.roomId == room.id) {
                JsonObject kick = new JsonObject();
                kick.add("user", user(other, null));
                server.pushChatRoom(room.id, "kick", kick);
                leave(other);
            }
            if (Boolean.parseBoolean(r.str("block"))) {
                room.blocked.add(other.id);
            }
            return yes();
        });
        on("room/inputPassword", r -> {
            // Compares with the room's password; an empty password matches an empty answer.
            Room room = room(r);
            return new JsonPrimitive(room.info.get("password").getAsString().equals(r.str("password")));
        });
        on("room/leave", r -> {
            // Leaving a room one is not in changes nothing and still answers true.
            Room room = room(r);
            if (r.user.roomId == room.id) {
                leave(r.user);
            }
            return yes();
        });
        // For managers. The end screen counts visitors of this opening and sums each giver's charm
        // from the gifts since it opened: A giving 4 and 8 shows 12. Then everyone leaves, the
        // room closes and its chat is closed.
        on("room/close", r -> {
            Room room = room(r);
            checkManager(room, r.user);
            JsonObject balance = new JsonObject();
            balance.addProperty("members", room.visitors.size());
            balance.addProperty("msgs", 0);
            Map<String, Long> given = new LinkedHashMap<>(); // the charm each giver brought this opening
            for (Donation d : donations.subList(room.donationsFrom, donations.size())) {
                if (d.roomId == room.id) {
                    given.merge(d.from, d.charm, Long::sum);
                }
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Long> entry : given.entrySet()) {
                JsonObject donation = new JsonObject();
                donation.add("user", user(users.get(entry.getKey()), null));
                donation.addProperty("diamond", entry.getValue());
                list.add(donation);
            }
            balance.addProperty("diamond", given.values().stream().mapToLong(Long::longValue).sum());
            balance.add("donations", list);
            for (String id : new ArrayList<>(room.members)) {
                leave(users.get(id));
            }
            room.info.addProperty("status", 1);
            server.closeChatRoom(room.id);
            return balance;
        });
        // Checks in order: seat 1 to 9, not locked, free or already the user's, the user in the
        // room. Then the user moves off any other seat from 1 to 9 and the room is told.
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
        // Picks the lowest free, unlocked seat and runs the handler now under room/sit with it, so
        // the checks and push of room/sit apply.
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
        // A user may stand himself up; taking another off needs a manager. Seats 1 to 9 are
        // searched and each one cleared is told to the room.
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
        // For managers. The invitation with a new hash replaces any earlier one for this user, and
        // room/agreesit must send the hash back.
        on("room/asksit", r -> {
            Room room = room(r);
            checkManager(room, r.user);
            JsonObject invite = new JsonObject();
            invite.addProperty("roomid", room.id);
            invite.addProperty("hash", UUID.randomUUID().toString());
            invite.addProperty("timeout", 30);
            invite.addProperty("no", r.num("no", 0));
            room.invites.put(r.str("user_id"), invite);
            server.push(r.str("user_id"), -318, invite);
            return yes();
        });
        // Four paths share this handler. endsWith("lockMic") matches both lockMic and unlockMic,
        // so locking always needs a manager, while a speaker may mute or unmute his own seat.
        for (String action : new String[]{"lockMic", "unlockMic", "muteMic", "unmuteMic"}) {
            on("room/" + action, r -> {
                Room room = room(r);
                int no = r.num("no", -1);
                if (no < 0 || no >= room.seats.length) {
                    throw fail("SEAT_NOT_FOUND");
                }
                boolean own = r.user.id.equals(room.seats[no]); // a speaker mutes his own seat
                if (!own || action.endsWith("lockMic")) {
                    checkManager(room, r.user);
                }
                JsonObject event = new JsonObject();
                event.addProperty("no", no);
                if (action.endsWith("lockMic")) {
                    // Locking seat 0 keeps the owner on it; locking a higher seat takes its user
                    // off.
                    room.locked[no] = action.equals("lockMic");
                    if (room.locked[no] && no > 0) {
                        room.seats[no] = null;
                    }
                    event.addProperty("locked", room.locked[no]);
                    server.pushChatRoom(room.id, "lockMic", event);
                    return yes();
                }
                // 1 for a speaker who muted himself, 2 for a manager's mute, 0 after unmuteMic.
                room.muted[no] = action.equals("muteMic") ? (own ? 1 : 2) : 0;
                event.addProperty("muted", room.muted[no]);
                server.pushChatRoom(room.id, "muteMic", event);
                return action.equals("muteMic") ? new JsonPrimitive(room.muted[no]) : yes();
            });
        }
        // Room beans of one label (0 any) by heat, with the home banners (scene 1) and the label
        // counts.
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
        // Up to six rooms per label by heat; labels without an open room are left out.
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
        // The ten hottest rooms with their owners' country codes, each code once and empty ones
        // skipped.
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
        // One list of open rooms by heat, shared by two paths.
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
                // Closed rooms are left out; the user's own room comes separately as my_room.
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
            // Rooms of owners the user follows go to rooms, the rest to suggest.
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
        // The base room gift. Receivers are every member but the giver when user_id is empty, a
        // JSON array of ids, or a comma list. Each receiver costs the gift's coins times amount: a
        // Heart (2) times 3 to two users costs 12, and each gets 6 diamonds, a bill and a
        // Donation. Four wrappers registered later run around this.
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
                giftBill(receiver, r.user, gift, amount, gift.get("charm").getAsLong() * amount);
                Donation d = new Donation();
                d.from = r.user.id;
                d.to = receiver.id;
                d.roomId = room.id;
                d.coin = each;
                d.charm = gift.get("charm").getAsLong() * amount;
                d.day = LocalDate.now();
                d.giftId = gift.get("id").getAsInt();
                donations.add(d);
            }
            // Heat rises by the coins spent, 12 in the example above.
            room.heats += (int) (each * receivers.size());
            JsonObject result = new JsonObject();
            result.addProperty("amount", amount);
            result.addProperty("coin", r.user.coin);
            result.addProperty("gift_id", gift.get("id").getAsInt());
            return result;
        });
        // The first 50 users of the period, numbered from 1. cd is the seconds left until the next
        // day for scope 1, otherwise until a week after the period's first day.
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
        // Ranks within the room, numbered from offset + 1.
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
        // Counts the user's finished bouts (state 3 or 5), ties and wins. winRate is a whole
        // percent, 2 of 3 giving "66%". winHold is the run of wins at the end in bout order, reset
        // by any finished bout not won.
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
        // A user already waiting or playing gets yes with no change. Otherwise he joins the first
        // bout waiting for a second player, which starts it and pushes -504 to both, or he opens a
        // new waiting bout.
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
        // Takes one shape per player per stage; the other player is told with -505. Once both are
        // in, the stage is scored and recorded and both get -502. Two wins or the third stage end
        // the bout: A winning stage 1, a tie and B winning stage 3 is 1:1, a tie.
        on("room/fingerAction", r -> {
            Bout bout = bout(r);
            String shape = r.str("shape");
            // The length test is needed because "OYW".contains("") is true.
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
        // A bout still waiting is dropped; in a bout being played the other player wins with state
        // 5; a finished bout is left as it is.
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
                // Matches the number users see, which for rooms is the id.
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
            for (String id : StandInServer.split(r.str("photo_ids").replaceAll("[\\[\\]]", ""))) { // a JSON array of ids
                JsonObject media = new JsonObject();
                media.addProperty("id", nextId++);
                media.add("photo", photoOf(id));
                media.addProperty("type", 1);
                medias.add(media);
            }
            feed.add("medias", medias);
            if (!r.str("video_id").isEmpty()) {
                feed.add("video", videoOf(r.str("video_id")));
            }
            if (!r.str("place").isEmpty()) {
                // The place is stored as the JSON sent; the city feed filter reads its city field.
                feed.add("place", JsonParser.parseString(r.str("place"))); // Place: city is the area code the city feeds ask by
            }
            feed.add("likers", new JsonArray());
            feed.addProperty("likes", 0);
            feed.addProperty("liked", false);
            feeds.add(feed);
            JsonObject result = new JsonObject();
            result.addProperty("diamond", 0);
            return result;
        });
        on("feed/get", r -> feedView(feed(r), r.user));
        // Filters by author when user_id is sent and by place city when city is sent; moments
        // without a city are left out of the city filter.
        on("feed/search", r -> feedSlice(feedsBefore(r, f -> (r.str("user_id").isEmpty()
                || f.get("user_id").getAsString().equals(r.str("user_id"))) && (r.str("city").isEmpty()
                || f.has("place") && f.getAsJsonObject("place").has("city")
                && r.str("city").equals(f.getAsJsonObject("place").get("city").getAsString()))), r.user));
        on("feed/searchFollow", r -> feedSlice(feedsBefore(r, f -> r.user.following.contains(f.get("user_id").getAsString())), r.user));
        // Other users' moments, paged by offset within the first limit that feedsBefore took.
        on("feed/getMaybeLike", r -> feedSlice(page(feedsBefore(r, f -> !f.get("user_id").getAsString().equals(r.user.id)),
                r.num("offset", 0), r.num("limit", 20)), r.user));
        // The base like: a second like by the same user changes nothing; likes is recounted from
        // likers. It is wrapped later to file a notice.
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
        // The author alone may delete a moment.
        on("feed/delete", r -> {
            JsonObject feed = feed(r);
            if (!feed.get("user_id").getAsString().equals(r.user.id)) {
                throw new ApiError(403, "NO_PERMISSION");
            }
            feeds.remove(feed);
            return yes();
        });
        // Every medium of the user, album and moments alike, becomes private when its id is listed
        // and public otherwise.
        on("media/privatize", r -> { // the owner's listed media (a JSON array of ids) private, the rest of the owner's not
            List<String> ids = StandInServer.split(r.str("media_ids").replaceAll("[\\[\\]]", ""));
            List<JsonObject> own = new ArrayList<>(r.user.album);
            for (JsonObject feed : feeds) {
                if (feed.get("user_id").getAsString().equals(r.user.id)) feed.getAsJsonArray("medias").forEach(m -> own.add(m.getAsJsonObject()));
            }
            own.forEach(m -> m.addProperty("private", ids.contains(m.get("id").getAsString())));
            return yes();
        });
        // With pay "true" the unlock costs the config's coin1 (10) through takeStake, which
        // answers COIN_LOW when short; without pay only a VIP may unlock. The viewer goes into the
        // medium's unlockers, which feedView reads.
        on("media/unlock", r -> { // a feed's private photo, for coins (pay) or a VIP's free unlock
            for (JsonObject feed : feeds) {
                for (JsonElement media : feed.getAsJsonArray("medias")) {
                    JsonObject m = media.getAsJsonObject();
                    if (!m.get("id").getAsString().equals(r.str("id"))) continue;
                    if (r.str("pay").equals("true")) {
                        takeStake(r.user, config.getAsJsonObject("media").get("coin1").getAsInt());
                    } else if (!(r.user.info.has("vip") && r.user.info.get("vip").getAsBoolean())) {
                        throw new ApiError(403, "NO_PERMISSION");
                    }
                    if (!m.has("unlockers")) m.add("unlockers", new JsonArray());
                    m.getAsJsonArray("unlockers").add(r.user.id);
                    return yes();
                }
            }
            throw fail("PHOTO_NOT_FOUND");
        });
        on("feed/likers", r -> {
            JsonArray list = new JsonArray();
            // Liker entries are numbered from 1 in the order the likes came.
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
        // count covers every comment at this level. Up to limit comments newer than since_id are
        // listed, each with all its replies; an empty since_id reads as 0 because "0" is put in
        // front. Commenters are listed once each.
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
                    // Replies are not paged: every reply of a listed comment is sent.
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
        // The comment's author or the moment's author may delete it. A top comment goes with its
        // replies, and the moment's count drops by the number removed.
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
            // Answers the new report's id.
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
            family.no = 1000 + ++familiesMade; // numbers of families gone are not given again
            family.name = r.str("name").trim();
            family.anno = r.str("anno");
            family.annoAt = System.currentTimeMillis() / 1000;
            // An unknown photo id leaves cover null.
            family.cover = photos.get(r.str("cover"));
            family.master = r.user.id;
            family.members.add(r.user.id);
            families.put(family.fid, family);
            r.user.familyId = family.fid;
            syncTeam(family);
            return familyBean(family, r.user);
        });
        on("family/family", r -> {
            // An empty fid means the user's own family.
            Family family = family(r.str("fid").isEmpty() && r.user.familyId != null ? r.user.familyId : r.str("fid"));
            JsonObject info = new JsonObject();
            JsonObject bean = simpleFamily(family);
            bean.remove("score");
            bean.addProperty("join_mode", family.joinMode);
            bean.addProperty("max", FAMILY_MAX);
            bean.addProperty("nums", family.members.size());
            bean.addProperty("role", familyRole(family, r.user));
            JsonObject anno = new JsonObject();
            anno.addProperty("anno", family.anno);
            anno.addProperty("user_name", users.get(family.master).info.get("name").getAsString());
            anno.addProperty("update_time", family.annoAt);
            bean.add("anno", anno);
            // join requests the chief has not listed yet (the approval row's badge)
            bean.addProperty("unread_apply", Set.of(1, 2).contains(familyRole(family, r.user)) && family.applies.stream().anyMatch(a -> a.get("status").getAsInt() == 0 && !a.has("read")));
            info.add("family", bean);
            JsonArray familyRooms = new JsonArray();
            // The first 20 open rooms of members; family/rooms pages further.
            page(familyRooms(family), 0, 20).forEach(familyRooms::add); // the first page; family/rooms gives the next
            JsonArray stars = new JsonArray();
            for (String id : family.members) {
                stars.add(familyUser(family, users.get(id)));
            }
            info.add("rooms", familyRooms);
            info.add("stars", stars);
            return info;
        });
        on("family/newFamilies", r -> familyList(f -> true, r.num("offset", 0), r.num("limit", 20)));
        // Name contains the word ignoring case, or the number equals it; up to 50 results.
        on("family/searchFamily", r -> familyList(f -> f.name.toLowerCase().contains(r.str("word").toLowerCase())
                || String.valueOf(f.no).equals(r.str("word")), 0, 50));
        // With join mode 1 the user joins at once. Otherwise one pending application is filed and
        // the chief is pushed -328; a second request while one waits changes nothing and still
        // answers true.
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
                JsonObject unread = new JsonObject(); // the chief's family page shows its approval badge (-328)
                unread.addProperty("unread_apply", true);
                server.push(family.master, -328, unread);
            }
            return yes();
        });
        on("family/checkApply", r -> new JsonPrimitive(pendingApply(family(r.str("fid")), r.user) != null));
        // Lists the applications of the caller's own family and marks the listed ones read; -328
        // then tells the caller whether unread pending ones remain.
        on("family/getApplyList", r -> {
            Family family = family(r.user.familyId == null ? "" : r.user.familyId);
            JsonArray array = new JsonArray();
            for (JsonObject apply : page(family.applies, r.num("offset", 0), r.num("limit", 20))) {
                JsonObject info = apply.deepCopy();
                info.add("user", familyUser(family, users.get(apply.get("user_id").getAsString())));
                array.add(info);
                apply.addProperty("read", true);
            }
            JsonObject unread = new JsonObject(); // the family page's badge follows (-328)
            unread.addProperty("unread_apply", family.applies.stream().anyMatch(a -> a.get("status").getAsInt() == 0 && !a.has("read")));
            server.push(r.user.id, -328, unread);
            return array;
        });
        // For the chief or an admin. Only a pending application can be answered. Accepting a user
        // who has since joined another family stores status 3 instead; any other status is stored
        // as sent.
        on("family/handleJoin", r -> {
            Family family = managedFamily(r);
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
            // Only the chief may change the join mode.
            if (familyRole(family, r.user) != 1) {
                throw fail("NO_PERMISSION");
            }
            family.joinMode = r.num("mode", 0);
            return yes();
        });
        // The chief may leave only when alone; the family and its team then go. Otherwise the
        // member and any admin rank are removed and the team is updated.
        on("family/exit", r -> {
            Family family = family(r.user.familyId == null ? "" : r.user.familyId);
            if (family.master.equals(r.user.id) && family.members.size() > 1) {
                throw fail("MASTER_CANNOT_EXIT");
            }
            family.members.remove(r.user.id);
            family.admins.remove(r.user.id);
            r.user.familyId = null;
            if (family.members.isEmpty()) { // a chief alone: the family and its team go with him
                families.remove(family.fid);
                com.netease.nimlib.local.LocalStore.get().removeTeam(family.fid);
            } else {
                syncTeam(family);
            }
            return yes();
        });
        on("family/masterCandidate", r -> { // who the chief can hand the family to: the other members (FamilySimpleUser)
            Family family = family(r.user.familyId == null ? "" : r.user.familyId);
            List<String> ids = new ArrayList<>(family.members);
            ids.remove(r.user.id);
            JsonArray array = new JsonArray();
            for (String id : page(ids, r.num("offset", 0), r.num("limit", 20))) array.add(familyUser(family, users.get(id)));
            return array;
        });
        // The new chief loses any admin rank; the old chief stays as a plain member.
        on("family/changeMaster", r -> { // the chief hands the family to a member and stays a member
            Family family = family(r.user.familyId == null ? "" : r.user.familyId);
            if (familyRole(family, r.user) != 1) throw fail("NO_PERMISSION");
            if (!family.members.contains(r.str("user_id")) || r.user.id.equals(r.str("user_id"))) throw fail("NOT_FAMILY_MEMBER");
            family.master = r.str("user_id");
            family.admins.remove(family.master);
            syncTeam(family);
            return yes();
        });
        // The chief silences everyone (all) or one member other than himself. dur picks the
        // length, so index 1 silences for an hour and a missing index for good. The team is
        // updated and told with a family.mute notice from the caller to every member.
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
            JsonObject data = new JsonObject(); // the team is told (family.mute), so each member's chat checks its mute again
            data.addProperty("action", "family.mute");
            data.addProperty("mute", mute);
            data.addProperty("all", Boolean.parseBoolean(r.str("all")));
            data.add("operator", tinyUser(r.user));
            if (users.containsKey(r.str("user_id"))) data.add("peer", tinyUser(users.get(r.str("user_id"))));
            JsonObject notice = new JsonObject();
            notice.addProperty("action", "family.mute");
            notice.add("data", data);
            com.netease.nimlib.local.LocalStore.get().putTeamNotice(family.fid, r.user.id, family.members, notice.toString());
            return yes();
        });
        // dur is the silence the chat applies. With everyone silenced and the member not the
        // chief, a member with no timed silence, or one for good, gets Integer.MAX_VALUE;
        // otherwise the seconds left, 0 when free, or -1 for good.
        on("family/checkMute", r -> {
            Family family = family(r.user.familyId == null ? "" : r.user.familyId);
            Long left = muteLeft(family).get(r.str("user_id"));
            long[] last = family.muted.get(r.str("user_id"));
            JsonObject mute = new JsonObject();
            mute.addProperty("all", family.allMuted);
            // while everyone is silenced a member (not the chief) is silenced until the chief lifts it: seconds left, as the chat reads it
            boolean all = family.allMuted && !family.master.equals(r.str("user_id")) && (left == null || left < 0);
            mute.addProperty("dur", all ? Integer.MAX_VALUE : left == null ? 0 : left);
            mute.addProperty("last_mute", last == null ? 0 : last[0]);
            return mute;
        });
        on("family/memberList", r -> { // the user's own family (FamilySimpleUser); order: the chief first; no_self: without the asker; mute: each one's silence
            Family family = family(r.user.familyId == null ? "" : r.user.familyId);
            List<String> ids = new ArrayList<>(family.members);
            // Sorting by role puts the chief, then admins, then members; the sort is stable, so
            // join order stays within a rank.
            if (Boolean.parseBoolean(r.str("order"))) ids.sort((a, b) -> familyRole(family, users.get(a)) - familyRole(family, users.get(b)));
            if (Boolean.parseBoolean(r.str("no_self"))) ids.remove(r.user.id);
            Map<String, Long> silenced = muteLeft(family);
            JsonArray array = new JsonArray();
            for (String id : page(ids, r.num("offset", 0), r.num("limit", 20))) {
                JsonObject member = familyUser(family, users.get(id));
                member.addProperty("mute", silenced.containsKey(id));
                array.add(member);
            }
            return array;
        });
        // Newest first, keeping ids below offset_id, up to limit; the id is sent as text.
        on("user/talked", r -> { // those met, the latest first, after offset_id (Talked)
            List<Map.Entry<String, JsonObject>> met = new ArrayList<>(r.user.talked.entrySet());
            Collections.reverse(met);
            long after = r.str("offset_id").isEmpty() ? 0 : Long.parseLong(r.str("offset_id"));
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonObject> entry : met) {
                if (list.size() >= r.num("limit", 20)) break;
                if (after > 0 && entry.getValue().get("id").getAsLong() >= after) continue;
                JsonObject talked = entry.getValue().deepCopy();
                talked.addProperty("id", talked.get("id").getAsString());
                talked.add("user", user(users.get(entry.getKey()), r.user));
                list.add(talked);
            }
            return list;
        });
        // Answers whether an entry with this id was removed.
        on("user/deleteTalked", r -> new JsonPrimitive(r.user.talked.values().removeIf(t -> t.get("id").getAsString().equals(r.str("id")))));
        // the come-back gift of a user away BACK_DAYS (account/login's greet_back_gift): listed, then taken into the bag
        on("gift/backRecive", r -> {
            JsonArray items = new JsonArray();
            r.user.backGifts.forEach(item -> items.add(item.deepCopy()));
            JsonObject gift = new JsonObject();
            gift.add("items", items);
            return gift;
        });
        // Moves the waiting gift into the bag: counts add up, and goods with days get their expiry
        // moved from the later of now and the old expiry by days × count; a 7-day frame times 1
        // adds a week. The waiting list is then emptied.
        on("gift/backReceiveGift", r -> {
            long now = System.currentTimeMillis() / 1000;
            for (JsonObject gift : r.user.backGifts) {
                JsonObject item = mallItem(gift.get("item_id").getAsInt());
                JsonObject owned = bagEntry(r.user, item, now);
                owned.addProperty("cnt", owned.get("cnt").getAsInt() + gift.get("num").getAsInt());
                int days = item.get("effective_days").getAsInt() * gift.get("num").getAsInt();
                if (days > 0) owned.addProperty("ea", Math.max(now, owned.get("ea").getAsLong()) + days * 86400L);
            }
            r.user.backGifts.clear();
            return yes();
        });
        on("family/allMember", r -> {
            Family family = family(r.str("fid"));
            JsonArray array = new JsonArray();
            for (String id : page(new ArrayList<>(family.members), r.num("offset", 0), r.num("limit", 20))) {
                array.add(familyUser(family, users.get(id)));
            }
            return array;
        });

        // meet (part 13): the latest three likers (RecentLikers), all likers, and those since "who likes me" was listed
        on("account/getRecentLikers", r -> {
            List<Map.Entry<String, Long>> likes = new ArrayList<>(r.user.likers.entrySet());
            JsonArray people = new JsonArray();
            int unread = 0;
            for (int i = likes.size() - 1; i >= 0; i--) {
                if (people.size() < 3) {
                    people.add(user(users.get(likes.get(i).getKey()), r.user));
                }
                unread += likes.get(i).getValue() > r.user.likesRead ? 1 : 0;
            }
            JsonObject recent = new JsonObject();
            recent.addProperty("total", likes.size());
            recent.addProperty("unread", unread);
            recent.add("users", people);
            return recent;
        });

        // media (part 13): an uploaded photo or video put into the album slot "to" (replacing what was there)
        on("album/replace", r -> {
            JsonObject media = media(r.num("type", 1), r.str("object_id"));
            int to = r.num("to", r.user.album.size());
            if (to >= 0 && to < r.user.album.size()) {
                r.user.album.set(to, media);
            } else {
                r.user.album.add(media);
            }
            return media;
        });

        // user's own pages: profile tags, certification
        on("account/getTags", r -> {
            JsonArray array = new JsonArray();
            r.user.ownTags.forEach(array::add);
            return array;
        });
        // The word must be 1 to 20 characters after trimming, and at most five tags may be in use;
        // the new tag is both owned and put in use, as a copy.
        on("account/createTag", r -> {
            String word = r.str("word").trim();
            if (word.isEmpty()) throw fail("WORD_INVALID");
            if (word.length() > 20) throw fail("WORD_TOO_LONG");
            if (r.user.info.getAsJsonArray("tags").size() >= 5) throw fail("TAG_LIMIT");
            JsonObject tag = new JsonObject();
            tag.addProperty("id", nextId++);
            tag.addProperty("word", word);
            r.user.ownTags.add(tag);
            r.user.info.getAsJsonArray("tags").add(tag.deepCopy());
            return tag;
        });
        // contains compares tags by content, so enabling one already in use changes nothing;
        // otherwise the limit of five applies.
        on("account/enableTag", r -> {
            JsonObject tag = tagOf(r.user, r.str("tag_id"));
            JsonArray inUse = r.user.info.getAsJsonArray("tags");
            if (!inUse.contains(tag)) {
                if (inUse.size() >= 5) throw fail("TAG_LIMIT");
                inUse.add(tag.deepCopy());
            }
            return new JsonPrimitive(tag.get("word").getAsString());
        });
        on("account/disableTag", r -> {
            JsonObject tag = tagOf(r.user, r.str("tag_id"));
            r.user.info.getAsJsonArray("tags").remove(tag);
            return new JsonPrimitive(tag.get("word").getAsString());
        });
        // A config tag is not in ownTags, so deleting it answers false after taking it out of use.
        on("account/deleteTag", r -> {
            JsonObject tag = tagOf(r.user, r.str("tag_id"));
            r.user.info.getAsJsonArray("tags").remove(tag);
            return new JsonPrimitive(r.user.ownTags.remove(tag));
        });
        on("account/certification", r -> {
            if (r.user.info.has("certified") && r.user.info.get("certified").getAsBoolean()) throw fail("ALREADY_CERTIFIED");
            // The ID number must be 17 digits followed by a digit or X.
            if (r.str("name").trim().isEmpty() || !r.str("idcard").matches("[0-9]{17}[0-9Xx]")) throw fail("IDCARD_INVALID");
            r.user.info.addProperty("certified", true);
            r.user.info.addProperty("real_name", r.str("name").trim());
            r.user.info.addProperty("idcard", r.str("idcard"));
            return yes();
        });
        // user's own pages: wallet (diamond bills, diamonds to coins, pay accounts, withdrawals)
        on("account/diamondBills2", r -> billPage(bills(r.user.diamondBills, r, "typ")));
        // typ 0 to 2 in the order of the diamond bills' t values: gifts, to coins, withdrawals.
        on("account/diamondBillsCondis", r -> {
            JsonArray items = new JsonArray();
            String[] names = {"Gifts", "To coins", "Withdrawals"};
            for (int i = 0; i < names.length; i++) {
                JsonObject item = new JsonObject();
                item.addProperty("typ", String.valueOf(i));
                item.addProperty("name", names[i]);
                items.add(item);
            }
            return items;
        });
        // Sums gift bills only. A bill's day is its epoch seconds divided into whole days, UTC,
        // compared with local dates: today, since Monday, since the first of the month and the
        // month before.
        on("account/diamondBillsStatis", r -> {
            LocalDate today = LocalDate.now();
            LocalDate lastMonth = today.withDayOfMonth(1).minusMonths(1);
            long[] sums = new long[4]; // today, this week, this month, last month
            for (JsonObject bill : r.user.diamondBills) {
                if (!"gift".equals(bill.get("type").getAsString())) continue;
                LocalDate day = LocalDate.ofEpochDay(bill.get("time").getAsLong() / 86400);
                long amount = bill.get("income").getAsLong();
                if (day.equals(today)) sums[0] += amount;
                if (!day.isBefore(periodStart(2))) sums[1] += amount;
                if (!day.isBefore(periodStart(3))) sums[2] += amount;
                if (!day.isBefore(lastMonth) && day.isBefore(periodStart(3))) sums[3] += amount;
            }
            JsonObject statis = new JsonObject();
            statis.addProperty("today", sums[0]);
            statis.addProperty("week", sums[1]);
            statis.addProperty("month", sums[2]);
            statis.addProperty("last_month", sums[3]);
            return statis;
        });
        on("web/d2cProfile", r -> {
            JsonObject rule = new JsonObject();
            rule.addProperty("coin", D2C_COIN);
            rule.addProperty("diamond", D2C_DIAMOND);
            rule.addProperty("rule", D2C_DIAMOND + " diamond(s) make " + D2C_COIN + " coin(s); " + D2C_MIN + " diamonds at least");
            rule.addProperty("min", D2C_MIN);
            return rule;
        });
        // A preview of account/d2c's result without changing anything.
        on("help/d2cComplete", r -> {
            JsonObject convert = new JsonObject();
            convert.addProperty("diamond", r.num("diamond", 0));
            convert.addProperty("coin", r.num("diamond", 0) / D2C_DIAMOND * D2C_COIN);
            return convert;
        });
        // For example 10 diamonds make 10 coins: the diamond bill records -10 with t 1 and the
        // coin bill +10 with t 19 and arg1 10. Fewer than D2C_MIN or more than held are refused.
        on("account/d2c", r -> {
            int diamond = r.num("diamond", 0);
            if (diamond < D2C_MIN) throw fail("DIAMOND_TOO_FEW");
            if (diamond > r.user.diamond) throw fail("DIAMOND_NOT_ENOUGH");
            long coins = diamond / D2C_DIAMOND * D2C_COIN;
            r.user.diamond -= diamond;
            bill(r.user.diamondBills, 1, "d2c", "To coins", -diamond, r.user.diamond);
            setCoin(r.user, r.user.coin + coins);
            bill(r.user.coinBills, 19, "d2c", "From diamonds", coins, r.user.coin).addProperty("arg1", diamond);
            return yes();
        });
        on("account/coinBills", r -> {
            JsonArray items = new JsonArray();
            bills(r.user.coinBills, r, "t").forEach(bill -> items.add(bill.deepCopy()));
            return items;
        });
        on("account/coinBills2", r -> billPage(bills(r.user.coinBills, r, "t")));
        on("bank/getCards", r -> {
            JsonArray cards = new JsonArray();
            r.user.cards.forEach(card -> cards.add(card.deepCopy()));
            return cards;
        });
        // The type is lower-cased and must be one of the two the handler knows; binding again
        // replaces the card of the same type.
        on("bank/addCard", r -> {
            String type = r.str("card_type").toLowerCase();
            if (!type.equals("paypal") && !type.equals("payoneer")) throw fail("CARD_TYPE_INVALID");
            if (r.str("name").trim().isEmpty() || r.str("card_no").trim().isEmpty()) throw fail("CARD_INVALID");
            r.user.cards.removeIf(card -> card.get("card_type").getAsString().equals(type));
            JsonObject card = new JsonObject();
            card.addProperty("bank", type.equals("paypal") ? "PayPal" : "Payoneer");
            card.addProperty("card_no", r.str("card_no").trim());
            card.addProperty("card_type", type);
            card.addProperty("name", r.str("name").trim());
            card.addProperty("email", r.str("email"));
            r.user.cards.add(card);
            return yes();
        });
        on("bank/unbind", r -> new JsonPrimitive(r.user.cards.removeIf(card -> card.get("card_no").getAsString().equals(r.str("card_no")))));
        on("bank/getDrawInfo", r -> {
            JsonObject info = new JsonObject();
            info.addProperty("max_draw", DRAW_MAX);
            info.addProperty("min_draw", DRAW_MIN);
            info.addProperty("cny_rate", CNY_RATE);
            info.addProperty("usd_rate", USD_RATE);
            info.addProperty("payoneer_sw", true);
            return info;
        });
        // Pays to the card bound last. The diamonds go down, diamondOut goes up, a negative bill
        // is filed and a record waits with status 0; money is the diamonds at USD_RATE cut to
        // whole units, 250 giving 2.
        Function<Request, JsonElement> draw = r -> { // a withdrawal to the pay account bound last
            int diamond = r.num("diamond", 0);
            if (r.user.cards.isEmpty()) throw fail("CARD_NOT_BOUND");
            if (diamond < DRAW_MIN || diamond > DRAW_MAX) throw fail("AMOUNT_INVALID");
            if (diamond > r.user.diamond) throw fail("DIAMOND_NOT_ENOUGH");
            JsonObject card = r.user.cards.get(r.user.cards.size() - 1);
            r.user.diamond -= diamond;
            r.user.diamondOut += diamond;
            JsonObject bill = bill(r.user.diamondBills, 2, "withdraw", "Withdrawal", -diamond, r.user.diamond);
            JsonObject record = new JsonObject();
            record.addProperty("id", bill.get("id").getAsLong());
            record.addProperty("time", bill.get("time").getAsLong());
            record.addProperty("channel", card.get("card_type").getAsString());
            record.addProperty("account", card.get("card_no").getAsString());
            record.addProperty("diamond", diamond);
            record.addProperty("money", new java.math.BigDecimal(diamond).multiply(new java.math.BigDecimal(USD_RATE)).longValue());
            record.addProperty("currency", "USD");
            record.addProperty("status", 0); // waiting for the transfer
            record.addProperty("fee", 0);
            record.addProperty("trade_no", "W" + bill.get("id").getAsLong());
            record.addProperty("updated_at", bill.get("time").getAsLong());
            record.addProperty("reason", "");
            record.addProperty("transfer", 0);
            r.user.withdrawals.add(record);
            return yes();
        };
        on("bank/cash", draw);
        on("bank/drawMoney", draw);
        on("account/withdrawBills", r -> {
            List<JsonObject> list = new ArrayList<>();
            long offset = r.num("offset_id", 0);
            for (int i = r.user.withdrawals.size() - 1; i >= 0; i--) {
                JsonObject record = r.user.withdrawals.get(i);
                if (offset == 0 || record.get("id").getAsLong() < offset) list.add(record);
            }
            JsonArray records = new JsonArray();
            page(list, 0, r.num("limit", 20)).forEach(record -> records.add(record.deepCopy()));
            return records;
        });
        // user's own pages: VIP bought with coins for oneself or given to another user, picked up by the receiver
        on("account/buyVIP", r -> {
            JsonObject product = null;
            for (JsonElement p : config.getAsJsonArray("android_products")) {
                if (p.getAsJsonObject().get("id").getAsString().equals(r.str("productId"))) product = p.getAsJsonObject();
            }
            if (product == null || !"cvip".equals(product.get("type").getAsString())) throw fail("PRODUCT_NOT_FOUND");
            Account receiver = r.str("s_receiverId").isEmpty() ? null : account(r.str("s_receiverId"));
            if (receiver == r.user) throw fail("CANNOT_GIVE_SELF");
            int price = Integer.parseInt(product.get("price").getAsString());
            int days = Integer.parseInt(product.get("days").getAsString());
            if (r.user.coin < price) throw fail("COIN_NOT_ENOUGH");
            setCoin(r.user, r.user.coin - price);
            long now = System.currentTimeMillis() / 1000;
            JsonObject record = new JsonObject();
            record.addProperty("record_id", nextId++);
            record.addProperty("buyer_uid", r.user.id);
            record.addProperty("receiver_uid", receiver == null ? "" : receiver.id);
            record.addProperty("receiver_username", receiver == null ? "" : receiver.info.get("name").getAsString());
            record.addProperty("days", days);
            record.addProperty("price", price);
            record.addProperty("price_str", price + " coins");
            record.addProperty("pay_time", now);
            record.addProperty("channel", "coin");
            record.addProperty("message", r.str("receiverMsg"));
            record.addProperty("receive_state", receiver == null ? 0 : 1);
            record.addProperty("receive_expired_at", receiver == null ? 0 : now + VIP_PICK_SECONDS);
            record.addProperty("receive_time", 0);
            if (receiver == null) {
                long[] vip = addVip(r.user, days);
                record.addProperty("vip_enable_time", vip[0]);
                record.addProperty("vip_disable_time", vip[1]);
            }
            vipRecords.add(record);
            if (receiver != null) vipClaim(r.user, record);
            return yes();
        });
        // next_record_id is the last shown id when more records remain, else 0.
        on("vip/getBuyRecord", r -> {
            List<JsonObject> list = new ArrayList<>();
            long offset = r.num("offset_record_id", 0);
            for (int i = vipRecords.size() - 1; i >= 0; i--) {
                JsonObject record = vipRecords.get(i);
                if (record.get("buyer_uid").getAsString().equals(r.user.id) && (offset == 0 || record.get("record_id").getAsLong() < offset)) list.add(record);
            }
            JsonArray records = new JsonArray();
            List<JsonObject> shown = page(list, 0, r.num("limit", 20));
            shown.forEach(record -> records.add(record.deepCopy()));
            JsonObject wrapper = new JsonObject();
            wrapper.addProperty("next_record_id", shown.size() < list.size() ? shown.get(shown.size() - 1).get("record_id").getAsLong() : 0);
            wrapper.add("records", records);
            return wrapper;
        });
        on("vip/queryPickState", r -> {
            JsonObject record = vipRecord(r);
            JsonObject state = new JsonObject();
            state.addProperty("state", record.get("receive_state").getAsInt());
            state.addProperty("started_at", record.get("pay_time").getAsLong());
            state.addProperty("expired_at", record.get("receive_expired_at").getAsLong());
            state.addProperty("picked_at", record.get("receive_time").getAsLong());
            return state;
        });
        // Only the receiver picks up, while the record is waiting; otherwise ALREADY_PICKED for
        // state 2 and PICK_EXPIRED for other states.
        on("vip/receivePick", r -> {
            JsonObject record = vipRecord(r);
            if (!record.get("receiver_uid").getAsString().equals(r.user.id)) throw new ApiError(403, "NO_PERMISSION");
            if (record.get("receive_state").getAsInt() != 1) throw fail(record.get("receive_state").getAsInt() == 2 ? "ALREADY_PICKED" : "PICK_EXPIRED");
            long[] vip = addVip(r.user, record.get("days").getAsInt());
            record.addProperty("receive_state", 2);
            record.addProperty("receive_time", vip[0]);
            record.addProperty("vip_enable_time", vip[0]);
            record.addProperty("vip_disable_time", vip[1]);
            JsonObject pick = new JsonObject();
            pick.addProperty("started_at", vip[0]);
            pick.addProperty("expired_at", vip[1]);
            return pick;
        });
        // user's own pages: mall and bag (goods bought with coins for oneself or a user, used from the bag)
        on("item/getMallConfig", r -> {
            JsonObject mall = new JsonObject();
            JsonArray[] byKind = {new JsonArray(), new JsonArray(), new JsonArray()};
            for (JsonElement item : staticConfig.getAsJsonArray("items")) {
                int kind = item.getAsJsonObject().get("kind").getAsInt();
                if (kind >= 1 && kind <= 3) byKind[kind - 1].add(item.getAsJsonObject().get("id").getAsInt());
            }
            mall.add("items", byKind[0]);
            mall.add("effects", byKind[1]);
            mall.add("gifts", byKind[2]);
            mall.add("banners", new JsonArray());
            mall.add("hots", new JsonArray());
            return mall;
        });
        on("account/getCurrency", r -> new JsonPrimitive(r.user.beans));
        // give_id buys for another user. Goods with days extend from the later of now and the
        // current expiry, so two 7-day buys give 14 days; goods without days only add to the
        // count.
        on("item/buy", r -> {
            JsonObject item = mallItem(r.num("item_id", 0));
            if (!item.get("onmall").getAsBoolean()) throw fail("ITEM_NOT_ON_SALE");
            Account owner = r.str("give_id").isEmpty() ? r.user : account(r.str("give_id"));
            long coin = item.get("coin").getAsLong();
            if (r.user.coin < coin) throw fail("COIN_NOT_ENOUGH");
            setCoin(r.user, r.user.coin - coin);
            long now = System.currentTimeMillis() / 1000;
            int days = item.get("effective_days").getAsInt();
            JsonObject owned = bagEntry(owner, item, now);
            owned.addProperty("cnt", owned.get("cnt").getAsInt() + 1);
            if (days > 0) owned.addProperty("ea", Math.max(now, owned.get("ea").getAsLong()) + days * 86400L);
            return new JsonObject();
        });
        // Using goods for another user is refused. Using one clears the in-use mark of every owned
        // item of the same type, so one per type is in use.
        on("item/use", r -> {
            if (!r.str("target_user").isEmpty() && !r.str("target_user").equals(r.user.id)) throw new ApiError(403, "NO_PERMISSION");
            JsonObject owned = r.user.bag.get(r.num("item_id", 0));
            if (owned == null) throw fail("ITEM_NOT_OWNED");
            int type = mallItem(owned.get("item_id").getAsInt()).get("type").getAsInt();
            if (type == 1) throw fail("NOT_USABLE"); // a ring is worn through the CP's wearRing
            for (JsonObject other : r.user.bag.values()) { // one of a type in use at a time
                if (mallItem(other.get("item_id").getAsInt()).get("type").getAsInt() == type) other.addProperty("us", 0);
            }
            owned.addProperty("us", 1);
            return new JsonObject();
        });
        on("item/unuse", r -> {
            JsonObject owned = r.user.bag.get(r.num("item_id", 0));
            if (owned == null) throw fail("ITEM_NOT_OWNED");
            owned.addProperty("us", 0);
            return new JsonObject();
        });
        on("item/getBag", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("kind", r.num("kind", 0));
            data.add("items", bagOf(r.user, r.num("kind", 0)));
            return data;
        });
        // Replaced in roomPlayRoutes by the handler listing the prize-draw gifts.
        on("gift/getBag", r -> { // the room gifts held (BagBean): none are given into a bag here, so its slots are empty
            JsonObject bag = new JsonObject();
            bag.addProperty("unread", 0);
            bag.add("slots", new JsonArray());
            bag.addProperty("revision", 0);
            return bag;
        });

        // families: the chief renames the family and rewrites its announcement
        on("family/updateName", r -> {
            Family family = family(r.user.familyId == null ? "" : r.user.familyId);
            if (familyRole(family, r.user) != 1) {
                throw fail("NO_PERMISSION");
            }
            if (r.str("name").trim().isEmpty()) {
                throw fail("FAMILY_NAME_EMPTY");
            }
            family.name = r.str("name").trim();
            syncTeam(family);
            return yes();
        });
        // Records who set the announcement and when, which syncTeam passes to the team.
        on("family/updateAnno", r -> {
            Family family = family(r.user.familyId == null ? "" : r.user.familyId);
            if (familyRole(family, r.user) != 1) {
                throw fail("NO_PERMISSION");
            }
            family.anno = r.str("anno");
            family.annoBy = r.user.id;
            family.annoAt = System.currentTimeMillis() / 1000;
            syncTeam(family);
            return yes();
        });
        // families by what their members gave (type 1, wealth), got (2, charm) or how many gifts they gave (3, active),
        // today (scope 1) or this week (2); cd: the seconds left until the period starts again
        on("family/rank", r -> {
            int type = r.num("type", 1);
            int scope = r.num("scope", 1);
            Map<String, Long> scores = new LinkedHashMap<>();
            for (Donation d : donations) {
                Account member = users.get(type == 2 ? d.to : d.from);
                if (member.familyId != null && !d.day.isBefore(periodStart(scope))) {
                    scores.merge(member.familyId, type == 1 ? d.coin : type == 2 ? d.charm : 1, Long::sum);
                }
            }
            List<Map.Entry<String, Long>> list = new ArrayList<>(scores.entrySet());
            list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            JsonArray items = new JsonArray();
            int no = r.num("offset", 0);
            for (Map.Entry<String, Long> entry : page(list, r.num("offset", 0), r.num("limit", 20))) {
                JsonObject item = new JsonObject(); // RankItemBean
                item.add("family", simpleFamily(families.get(entry.getKey())));
                item.addProperty("no", ++no);
                item.addProperty("score", entry.getValue());
                items.add(item);
            }
            JsonObject rank = new JsonObject();
            rank.addProperty("cd", java.time.Duration.between(java.time.LocalDateTime.now(),
                    periodStart(scope).plusDays(scope == 1 ? 1 : 7).atStartOfDay()).getSeconds());
            rank.add("items", items);
            return rank;
        });

        // settings: the accounts bound to the user (BindThreeBean: "3000" the phone, a platform's number its
        // account); binding another platform's account, as a sign-in with it would find the user
        on("account/getBinding", r -> binding(r.user));
        // Both openId and accessToken are needed. A platform account bound to someone else is
        // refused; the user's earlier account of the same platform is replaced.
        on("account/bindThridPlat", r -> {
            if (r.str("openId").isEmpty() || r.str("accessToken").isEmpty()) {
                throw fail("THIRD_PLAT_ERROR");
            }
            String key = "plat" + r.str("plat") + ":" + r.str("openId");
            if (phones.containsKey(key) && !phones.get(key).equals(r.user.id)) {
                throw fail("THIRD_PLAT_ALREADY_REGISTERED");
            }
            phones.entrySet().removeIf(e -> e.getKey().startsWith("plat" + r.str("plat") + ":") && e.getValue().equals(r.user.id));
            phones.put(key, r.user.id);
            return binding(r.user);
        });
        // binding a phone to the account (a sign-in with it then finds the user), or changing the bound one
        on("account/bindPhone1", r -> {
            String phone = r.str("phone_number");
            if (phone.isEmpty() || phones.containsKey(phone)) {
                throw fail(phone.isEmpty() ? "PHONE_EMPTY" : "PHONE_REGISTERED");
            }
            return issueCode(phone);
        });
        // The code must match. The user's old phone keys, not the platform ones, are dropped
        // before the new number is bound, and the code is used up.
        on("account/bindPhone2", r -> {
            String phone = r.str("phone_number");
            String[] code = codes.get(phone);
            if (code == null || !code[0].equals(r.str("phone_code_hash")) || !code[1].equals(r.str("phone_code"))) {
                throw fail("PHONE_CODE_ERROR");
            }
            if (phones.containsKey(phone)) {
                throw fail("PHONE_REGISTERED");
            }
            codes.remove(phone);
            phones.entrySet().removeIf(e -> !e.getKey().startsWith("plat") && e.getValue().equals(r.user.id)); // the old number
            phones.put(phone, r.user.id);
            r.user.phone = phone;
            return new JsonPrimitive(phone);
        });
        // the notices the user wants (2 on, 1 off)
        on("account/setNotifySetting", r -> {
            JsonObject notify = r.user.info.getAsJsonObject("notify_setting");
            for (String kind : new String[]{"msg", "call", "sys"}) {
                notify.addProperty(kind, r.num(kind, 2) == 2);
            }
            return new JsonPrimitive("");
        });
        // the languages to choose (LanguageCodeBean) and a language's pack of texts: empty, the app keeps its own texts
        onOpen("user/langShows", r -> { // open, as the app asks before anyone signs in
            JsonArray list = new JsonArray();
            for (String[] language : LANGUAGES) {
                JsonObject bean = new JsonObject();
                bean.addProperty("code", language[0]);
                bean.addProperty("base", language[1]);
                bean.addProperty("orig", language[2]);
                bean.addProperty("version", 1);
                list.add(bean);
            }
            return list;
        });
        // Reuses the langShows handler for the list; an unknown or missing code picks English.
        onOpen("user/langList", r -> { // the language picked for the app (the one asked for when there is one, else English) and those offered
            JsonObject picked = new JsonObject();
            picked.addProperty("code", "en");
            for (String[] language : LANGUAGES) {
                if (language[0].equals(r.str("code"))) picked.addProperty("code", language[0]);
            }
            picked.add("list", handlers.get("user/langShows").apply(r));
            return picked;
        });
        onOpen("user/langPacket", r -> {
            for (String[] language : LANGUAGES) {
                if (language[0].equals(r.str("code"))) {
                    JsonObject pack = new JsonObject();
                    pack.addProperty("code", language[0]);
                    pack.addProperty("version", "1");
                    pack.addProperty("content", "{}");
                    return pack;
                }
            }
            throw fail("LANGUAGE_NOT_FOUND");
        });
        // deleting the account, with the code sent to its phone: nothing signs in as the user any more
        on("account/deleteAccount", r -> {
            String phone = null;
            for (Map.Entry<String, String> entry : phones.entrySet()) {
                if (!entry.getKey().startsWith("plat") && entry.getValue().equals(r.user.id)) {
                    phone = entry.getKey();
                }
            }
            String[] code = phone == null ? null : codes.get(phone);
            if (code == null || !code[0].equals(r.str("phone_code_hash")) || !code[1].equals(r.str("phone_code"))) {
                throw fail("PHONE_CODE_ERROR");
            }
            codes.remove(phone);
            phones.values().removeIf(r.user.id::equals);
            tokens.values().removeIf(r.user.id::equals);
            return new JsonPrimitive("");
        });
        // room voice, music, plugins, gift effects (voice room): the voice channel's join token for a member of the room
        on("room/getAgoraToken", r -> {
            // The nanosecond time makes every answer different.
            Room room = room(r);
            return new JsonPrimitive(StandInServer.hex("SHA-256", room.id + ":" + r.user.id + ":" + System.nanoTime()));
        });
        // the shared music list that rooms choose songs from
        on("upload/uploadMusic", r -> {
            if (r.files.isEmpty()) {
                throw fail("SOUND_EMPTY");
            }
            int id = (int) nextId++;
            files.put(id + ".mp3", r.files.values().iterator().next()); // the upload takes mp3 files
            sounds.put(id, server.httpUrl() + "files/" + id + ".mp3");
            JsonObject result = new JsonObject();
            result.addProperty("sound_id", id);
            return result;
        });
        // The sound is taken out of the waiting ones before the title and artist are checked; the
        // song is put first in the shared list.
        on("room/uploadMusic", r -> {
            String url = sounds.remove(r.num("sound_id", 0));
            if (url == null) {
                throw fail("SOUND_INVALID");
            }
            if (r.str("title").trim().isEmpty()) {
                throw fail("TITLE_EMPTY");
            }
            if (r.str("artist").trim().isEmpty()) {
                throw fail("ARTIST_EMPTY");
            }
            JsonObject song = new JsonObject();
            song.addProperty("id", r.num("sound_id", 0));
            song.addProperty("title", r.str("title"));
            song.addProperty("artist", r.str("artist"));
            JsonObject uploader = new JsonObject();
            uploader.addProperty("name", r.user.info.get("name").getAsString());
            song.add("uploader", uploader);
            JsonObject video = new JsonObject();
            video.addProperty("id", r.num("sound_id", 0));
            video.addProperty("url", url);
            song.add("video", video);
            song.addProperty("clicks", 0);
            songs.add(0, song);
            return yes();
        });
        on("room/searchMusic", r -> {
            String keyword = r.str("keyword").trim().toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject song : songs) {
                String text = (song.get("title").getAsString() + " " + song.get("artist").getAsString()).toLowerCase();
                // "*" lists every song; otherwise title and artist are searched together, ignoring
                // case.
                if (keyword.equals("*") || text.contains(keyword)) found.add(song);
            }
            JsonArray array = new JsonArray();
            for (JsonObject song : page(found, r.num("offset", 0), r.num("limit", 20))) array.add(song);
            return array;
        });
        on("room/clickMusic", r -> {
            for (JsonObject song : songs) {
                if (song.get("id").getAsInt() == r.num("music_id", 0)) {
                    song.addProperty("clicks", song.get("clicks").getAsInt() + 1);
                    return yes();
                }
            }
            throw fail("MUSIC_NOT_FOUND");
        });
        // PK and vote plugins: a manager starts one; gifts to its players score a PK, members' votes a vote;
        // the manager closes it and all see the result. A gift is shown to the room (its effect plays)
        on("room/pkstart", r -> {
            Room room = room(r);
            checkManager(room, r.user);
            if (room.pk != null) {
                throw fail("PK_RUNNING");
            }
            int type = r.num("type", 0);
            JsonArray players = new JsonArray();
            if (type == 2) { // teams by seat: 1, 2, 5, 6 red (team 1); 3, 4, 7, 8 blue (team 2)
                for (int no = 1; no <= 8; no++) {
                    // Seats 1, 2, 5 and 6 give no % 4 of 1 or 2 and make team 1; seats 3, 4, 7 and
                    // 8 team 2.
                    if (room.seats[no] != null) players.add(pkPlayer(room.seats[no], no % 4 == 1 || no % 4 == 2 ? 1 : 2));
                }
            } else if (type == 1 || type == 3) {
                for (JsonElement id : JsonParser.parseString(r.str("player_id").isEmpty() ? "[]" : r.str("player_id")).getAsJsonArray()) {
                    players.add(pkPlayer(account(id.getAsString()).id, 0));
                }
            } else {
                throw fail("TYPE_INVALID");
            }
            if (players.size() < 2) {
                throw fail("PLAYERS_TOO_FEW");
            }
            room.pk = new JsonObject();
            room.pk.addProperty("type", type);
            room.pk.addProperty("timeout", r.num("timeout", 0));
            room.pk.add("players", players);
            room.pk.addProperty("winteam", 0);
            room.pkVoters.clear();
            JsonObject start = new JsonObject();
            start.add("pk", room.pk);
            server.pushChatRoom(room.id, "pkstart", start);
            return yes();
        });
        // Only a vote (type 3), only members, one vote per member per PK; each vote adds 1 to the
        // player.
        on("room/pkvote", r -> {
            Room room = room(r);
            if (room.pk == null || room.pk.get("type").getAsInt() != 3) {
                throw fail("NO_VOTE");
            }
            if (!room.members.contains(r.user.id)) {
                throw fail("NOT_IN_ROOM");
            }
            if (pkPlayerOf(room, r.str("player_id")) == null) {
                throw fail("PLAYER_NOT_FOUND");
            }
            if (!room.pkVoters.add(r.user.id)) {
                throw fail("VOTED");
            }
            pkScore(room, r.str("player_id"), 1);
            return yes();
        });
        // Team totals pick the winning team: 1, 2, or 0 for a draw or when players have no team.
        // Players are sorted by score, the room gets the result, and the PK is cleared.
        on("room/pkclose", r -> {
            Room room = room(r);
            checkManager(room, r.user);
            if (room.pk == null) {
                throw fail("NO_PK");
            }
            long[] teams = new long[3];
            for (JsonElement player : room.pk.getAsJsonArray("players")) {
                teams[player.getAsJsonObject().get("team").getAsInt()] += player.getAsJsonObject().get("score").getAsLong();
            }
            room.pk.addProperty("winteam", teams[1] > teams[2] ? 1 : teams[2] > teams[1] ? 2 : 0);
            List<JsonElement> ranked = new ArrayList<>(); // the result names the players the highest score first
            room.pk.getAsJsonArray("players").forEach(ranked::add);
            ranked.sort((a, b) -> Long.compare(b.getAsJsonObject().get("score").getAsLong(), a.getAsJsonObject().get("score").getAsLong()));
            JsonArray players = new JsonArray();
            ranked.forEach(players::add);
            room.pk.add("players", players);
            JsonObject close = new JsonObject();
            close.add("pk", room.pk);
            room.pk = null;
            server.pushChatRoom(room.id, "pkclose", close);
            return yes();
        });
        // First wrapper of the room gift: runs the base, then adds the charm of gifts to PK
        // players to their scores (not in a vote), and shows the room the gift line naming every
        // receiver.
        Function<Request, JsonElement> donate = handlers.get("room/donate");
        on("room/donate", r -> {
            int before = donations.size();
            JsonElement result = donate.apply(r);
            Room room = room(r);
            JsonArray to = new JsonArray();
            for (Donation d : donations.subList(before, donations.size())) {
                to.add(user(users.get(d.to), null));
                if (room.pk != null && room.pk.get("type").getAsInt() != 3 && pkPlayerOf(room, d.to) != null) {
                    pkScore(room, d.to, d.charm);
                }
            }
            JsonObject line = new JsonObject(); // the room sees the gift (GiftLineInfo) and plays its effect
            line.addProperty("hit_id", r.str("hit_id"));
            line.addProperty("random_id", UUID.randomUUID().toString());
            line.addProperty("all", Boolean.parseBoolean(r.str("all")));
            line.addProperty("amount", Math.max(r.num("amount", 1), 1));
            line.addProperty("hits", Math.max(r.num("hits", 1), 1));
            line.addProperty("gift_id", r.num("gift_id", 0));
            line.add("from", user(r.user, null));
            line.add("to", to);
            server.pushChatRoom(room.id, "gift", line);
            return result;
        });
        // messages: a gift to one user outside rooms (the chat's gift panel)
        on("gift/donate", r -> {
            Account receiver = account(r.str("user_id"));
            JsonObject gift = gift(r.num("gift_id", 0));
            int amount = Math.max(r.num("amount", 1), 1);
            long coin = gift.get("coin").getAsLong() * amount;
            if (r.user.coin < coin) {
                throw fail("COIN_LOW");
            }
            setCoin(r.user, r.user.coin - coin);
            Donation d = new Donation();
            d.from = r.user.id;
            d.to = receiver.id;
            d.coin = coin;
            d.charm = gift.get("charm").getAsLong() * amount;
            d.day = LocalDate.now();
            d.giftId = gift.get("id").getAsInt();
            donations.add(d);
            receiver.diamond += d.charm;
            JsonObject result = new JsonObject();
            result.addProperty("amount", amount);
            result.addProperty("coin", r.user.coin);
            return result;
        });
        // messages: notices of likes and comments, filed as the likes and comments are made
        Function<Request, JsonElement> like = handlers.get("feed/like");
        on("feed/like", r -> {
            JsonObject feed = feed(r);
            boolean had = feed.getAsJsonArray("likers").contains(new JsonPrimitive(r.user.id));
            JsonElement result = like.apply(r);
            if (!had) {
                notice(r.user, feed.get("user_id").getAsString(), 1, 3, feed, null, null);
            }
            return result;
        });
        // The inner call appended the comment and set "id" to its moment. A top comment notifies
        // the moment's author (scene 4 otherwise): a reply notifies the user replied to, with the
        // thread's top comment and the reply.
        Function<Request, JsonElement> create = handlers.get("comment/create");
        on("comment/create", r -> {
            JsonElement result = create.apply(r);
            JsonObject comment = comments.get(comments.size() - 1);
            JsonObject feed = feed(r);
            if (comment.get("reply_id").getAsLong() == 0) {
                notice(r.user, feed.get("user_id").getAsString(), 3, 3, feed, comment, null);
            } else {
                notice(r.user, comment.get("reply_to").getAsString(), 3, 4, feed, comment(comment.get("parent_id").getAsString()), comment);
            }
            return result;
        });
        // Newest first, for this user and the types asked, with ids below since_id, up to limit.
        // Listing raises the seen mark of each type to the newest id listed.
        on("notification/search", r -> {
            long since = r.num("since_id", 0);
            JsonArray data = new JsonArray();
            JsonArray people = new JsonArray();
            Set<String> seen = new LinkedHashSet<>();
            for (int i = notices.size() - 1; i >= 0 && data.size() < r.num("limit", 20); i--) {
                JsonObject n = notices.get(i);
                if (!n.get("to").getAsString().equals(r.user.id) || !types(r).contains(n.get("type").getAsString())
                        || since > 0 && n.get("id").getAsLong() >= since) {
                    continue;
                }
                data.add(n);
                if (seen.add(n.get("from_id").getAsString())) {
                    people.add(user(users.get(n.get("from_id").getAsString()), r.user));
                }
                noticesSeen.merge(r.user.id + ":" + n.get("type").getAsString(), n.get("id").getAsLong(), Math::max);
            }
            JsonObject slice = new JsonObject();
            slice.add("data", data);
            slice.add("users", people);
            return slice;
        });
        // Counts per type asked the user's notices with ids above the seen mark, in the order of
        // the types.
        on("notification/unreadCount", r -> {
            JsonArray counts = new JsonArray();
            for (String type : types(r)) {
                long seen = noticesSeen.getOrDefault(r.user.id + ":" + type, 0L);
                int count = 0;
                for (JsonObject n : notices) {
                    if (n.get("to").getAsString().equals(r.user.id) && n.get("type").getAsString().equals(type) && n.get("id").getAsLong() > seen) {
                        count++;
                    }
                }
                counts.add(count);
            }
            return counts;
        });
        // Only the addressee gets a notice's detail, with its moment as he sees it and, when
        // named, its comment and reply.
        on("notification/getDetail", r -> {
            for (JsonObject n : notices) {
                if (n.get("id").getAsString().equals(r.str("id")) && n.get("to").getAsString().equals(r.user.id)) {
                    JsonObject detail = new JsonObject();
                    detail.add("notification", n);
                    r.params.put("id", n.get("feed_id").getAsString());
                    detail.add("feed", feedView(feed(r), r.user));
                    if (!n.get("comment_id").getAsString().isEmpty()) {
                        detail.add("comment", comment(n.get("comment_id").getAsString()));
                    }
                    if (!n.get("reply_id").getAsString().isEmpty()) {
                        detail.add("reply", comment(n.get("reply_id").getAsString()));
                    }
                    return detail;
                }
            }
            throw fail("NOTIFICATION_NOT_FOUND");
        });
        // messages: custom emoji, uploaded or added from a chat to a user's collection
        on("upload/uploadEmotions", r -> {
            if (r.files.isEmpty()) {
                throw fail("FILE_EMPTY");
            }
            JsonObject photo = photo(r.files.values().iterator().next(), null);
            JsonObject emoji = new JsonObject();
            emoji.addProperty("emid", String.valueOf(nextId++));
            emoji.addProperty("url", photo.get("big_url").getAsString());
            emoji.addProperty("tburl", photo.get("small_url").getAsString());
            emotions.put(emoji.get("emid").getAsString(), emoji);
            r.user.emotions.add(emoji.get("emid").getAsString());
            JsonArray ids = new JsonArray();
            ids.add(emoji.get("emid"));
            return ids;
        });
        on("user/getEmotions", r -> {
            JsonArray list = new JsonArray();
            for (String emid : r.user.emotions) {
                list.add(emotions.get(emid));
            }
            return list;
        });
        // emids is a JSON array. An unknown id stops the call, but ids before it are already
        // added; ids already collected are skipped.
        on("user/addEmotions", r -> {
            JsonArray added = new JsonArray();
            for (JsonElement emid : JsonParser.parseString(r.str("emids")).getAsJsonArray()) {
                if (!emotions.containsKey(emid.getAsString())) {
                    throw fail("EMOTION_NOT_FOUND");
                }
                if (!r.user.emotions.contains(emid.getAsString())) {
                    r.user.emotions.add(emid.getAsString());
                    added.add(emotions.get(emid.getAsString()));
                }
            }
            return added;
        });
        on("user/delEmotions", r -> {
            for (JsonElement emid : JsonParser.parseString(r.str("emids")).getAsJsonArray()) {
                r.user.emotions.remove(emid.getAsString());
            }
            return yes();
        });
        // messages: a block or unblock also sets the IM black list, as the app's server does through the IM server
        for (String path : new String[]{"user/block", "user/unblock"}) {
            Function<Request, JsonElement> handler = handlers.get(path);
            on(path, r -> {
                JsonElement result = handler.apply(r);
                com.netease.nimlib.local.LocalStore.get().putBlack(r.user.id, r.str("user_id"), path.equals("user/block"));
                return result;
            });
        }
        // messages: a meet-card like tells the liked user, in a system message
        Function<Request, JsonElement> meetLike = handlers.get("user/like");
        // first is read before the inner call adds the swipe. A first like sends the liked user a
        // system notice from the "no-reply" account, which is registered in LocalStore each time.
        on("user/like", r -> {
            Account other = account(r.str("id"));
            boolean first = !r.user.swiped.contains(other.id);
            JsonElement result = meetLike.apply(r);
            if (first) {
                JsonObject data = new JsonObject();
                data.add("user", user(r.user, other));
                data.addProperty("scene", 1);
                JsonObject notice = new JsonObject();
                notice.addProperty("action", "user.likeyou");
                notice.add("data", data);
                com.netease.nimlib.local.LocalStore.get().putUser("no-reply", "WinkChat", "");
                com.netease.nimlib.local.LocalStore.get().putNotice("no-reply", other.id, notice.toString());
            }
            return result;
        });
        // voice room seats, users, notice, end screens: invitations, the waiting list, the member list
        on("room/agreesit", r -> {
            Room room = room(r);
            JsonObject invite = room.invites.get(r.user.id);
            if (invite == null || !invite.get("hash").getAsString().equals(r.str("hash"))) {
                throw fail("INVITE_INVALID");
            }
            int no = invite.get("no").getAsInt();
            if (!room.members.contains(r.user.id) || room.locked[no] || (room.seats[no] != null && !room.seats[no].equals(r.user.id))) {
                throw fail("SEAT_TAKEN");
            }
            room.invites.remove(r.user.id);
            seat(room, r.user, no);
            return new JsonPrimitive(no);
        });
        // A repeat request changes nothing and tells the room nothing.
        on("room/waitMic", r -> {
            Room room = room(r);
            if (!room.members.contains(r.user.id)) {
                throw fail("NOT_IN_ROOM");
            }
            if (room.waiters.add(r.user.id)) {
                JsonObject wait = new JsonObject();
                wait.add("user", user(r.user, null));
                server.pushChatRoom(room.id, "wait", wait);
            }
            return yes();
        });
        // The room is told only when the user was waiting.
        on("room/cancelWait", r -> {
            Room room = room(r);
            if (room.waiters.remove(r.user.id)) {
                JsonObject cancel = new JsonObject();
                cancel.addProperty("user_id", r.user.id);
                server.pushChatRoom(room.id, "cancelWait", cancel);
            }
            return yes();
        });
        // For managers: seats the waiting user on the first free, unlocked seat found and answers
        // its number.
        on("room/acceptWait", r -> {
            Room room = room(r);
            checkManager(room, r.user);
            Account waiter = account(r.str("user_id"));
            if (!room.waiters.contains(waiter.id)) {
                throw fail("NOT_WAITING");
            }
            for (int no = 1; no < room.seats.length - 1; no++) {
                if (room.seats[no] == null && !room.locked[no]) {
                    seat(room, waiter, no);
                    return new JsonPrimitive(no);
                }
            }
            throw fail("SEATS_FULL");
        });
        on("room/searchMembers", r -> {
            Room room = room(r);
            JsonArray list = new JsonArray();
            for (String id : page(new ArrayList<>(room.members), r.num("offset", 0), r.num("limit", 20))) {
                list.add(user(users.get(id), r.user));
            }
            return list;
        });
        // room lists: rooms of a label, rooms whose owner is of a country
        on("room/searchLabel", r -> {
            JsonArray list = new JsonArray();
            for (Room room : page(openRooms(r.num("label_id", 0)), r.num("offset", 0), r.num("limit", 20))) {
                list.add(roomItem(room));
            }
            return list;
        });
        // Matches the owner's country code ignoring case.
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
        // room backgrounds: one's own uploads (RoomBgBean), found again by their MD5; a room's background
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
        // Compares the MD5 of each own background's file with the md5 sent; a match answers that
        // background and exist true.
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
        // For managers; the room sees the new background at once.
        on("room/updateBG", r -> {
            Room room = room(r);
            checkManager(room, r.user);
            room.info.add("bg", photoOf(r.str("photo_id")));
            JsonObject changed = new JsonObject(); // an open room shows it at once
            changed.add("photo", room.info.get("bg"));
            server.pushChatRoom(room.id, "bgUpdated", changed);
            return yes();
        });
        // ludo: created and joined on a mic, started by its creator; played in the web game, whose
        // report of the ranking (room/ludoGameOver) ends it: shares of the pot of antes by rank
        on("room/ludoInfo", r -> {
            // null when the room has no game or its game is over.
            Ludo game = ludos.get(r.num("roomid", -1));
            JsonObject wrapper = new JsonObject();
            wrapper.add("info", game == null || game.state == 4 ? JsonNull.INSTANCE : ludoBean(game));
            return wrapper;
        });
        // The creator must be on a mic and the room without a running game. seats must be four
        // characters with an open one; the creator takes the first open seat and pays the ante.
        // For example "1121" puts him on seat 1 and leaves "2121".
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
            takeStake(r.user, game.ante);
            game.seats = seats.toCharArray();
            game.seats[first] = '2';
            game.players.put(first + 1, r.user.id);
            ludos.put(room.id, game);
            pushLudo(game, "ludoGameInfo", new JsonObject());
            return yes();
        });
        // The seat must be 1 to 4 and open, the game waiting and the user not in it yet; he pays
        // the ante.
        on("room/ludoJoin", r -> {
            Ludo game = ludo(r);
            checkOnMic(room(r), r.user);
            int seat = r.num("seat", 0);
            if (game.state != 1 || game.players.containsValue(r.user.id) || seat < 1 || seat > 4 || game.seats[seat - 1] != '1') {
                throw fail("SEAT_INVALID");
            }
            takeStake(r.user, game.ante);
            game.seats[seat - 1] = '2';
            game.players.put(seat, r.user.id);
            JsonObject join = new JsonObject();
            join.add("joiner", ludoPlayer(seat, r.user.id));
            join.addProperty("seat", seat);
            pushLudo(game, "ludoGameJoin", join);
            return yes();
        });
        // A player other than the creator may leave a waiting game and gets his ante back. The map
        // is changed during the loop, but the return right after ends the iteration.
        on("room/ludoLeft", r -> {
            Ludo game = ludo(r);
            for (Map.Entry<Integer, String> player : game.players.entrySet()) {
                if (game.state == 1 && player.getValue().equals(r.user.id) && !game.creator.equals(r.user.id)) {
                    game.players.remove(player.getKey());
                    game.seats[player.getKey() - 1] = '1';
                    setCoin(r.user, r.user.coin + game.ante); // a game not begun gives the stake back
                    JsonObject left = new JsonObject();
                    left.addProperty("seat", player.getKey());
                    pushLudo(game, "ludoGameLeft", left);
                    return yes();
                }
            }
            return new JsonPrimitive(false);
        });
        // Only the creator, while waiting; every player, the creator included, gets the ante back.
        on("room/ludoCancel", r -> {
            Ludo game = ludo(r);
            if (!game.creator.equals(r.user.id) || game.state != 1) {
                return new JsonPrimitive(false);
            }
            game.state = 4;
            game.players.values().forEach(id -> setCoin(users.get(id), users.get(id).coin + game.ante)); // stakes back
            pushLudo(game, "ludoGameCancel", new JsonObject());
            return yes();
        });
        // Starts with two or four players, not three, and makes the game token.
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
        // The ranking, JSON or a list, must name every player once. The pot of antes is shared by
        // rank: 100 and 0 for two players, else 60, 30, 10, 0; four players at 10 coins get 24,
        // 12, 4 and 0. Every user is then pushed -508 with the winner.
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
                Account player = users.get(ranking.get(i));
                setCoin(player, player.coin + pot * shares[i] / 100); // what the result screen shows
            }
            JsonObject win = new JsonObject();
            win.add("winers", winners);
            win.add("spoils", spoils);
            pushLudo(game, "ludoGameWin", win);
            // the all-rooms banner: the win is told to everyone online (AllGgAnimBean, a win: main_type 2)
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
        // lucky plate: a manager sets it up, room members join, its creator starts it; the drop order is drawn then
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
                takeStake(r.user, turn.ante); // the creator joins too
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
            // The joiner must be in the plate's room, not joined yet, with places left.
            if (turn.state != 1 || r.user.roomId != turn.roomId || turn.players.contains(r.user.id) || turn.players.size() >= turn.maxCount) {
                throw fail("JOIN_INVALID");
            }
            takeStake(r.user, turn.ante);
            turn.players.add(r.user.id);
            JsonObject join = new JsonObject();
            join.addProperty("game_id", turn.id);
            join.addProperty("state", turn.state);
            join.add("joiner", joinPlayer(r.user.id));
            server.pushChatRoom(turn.roomId, "turntableJoin", join);
            return yes();
        });
        // The creator starts a waiting plate of two or more: the drop order and emoticons are
        // drawn, the room is told, and a timer ends the plate and pays the winner 100 ms after its
        // length, even if no request reads it.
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
            java.util.concurrent.CompletableFuture.delayedExecutor(turnLength(turn) + 100, java.util.concurrent.TimeUnit.MILLISECONDS)
                    .execute(() -> { synchronized (this) { turn(turn.roomId); } }); // the plate ends (its winner paid) on time
            return yes();
        });
        // For managers, before the plate turns; every player gets the ante back.
        on("room/turnCancel", r -> {
            Turn turn = turn(r);
            checkManager(rooms.get(turn.roomId), r.user);
            if (turn.state != 1) {
                return new JsonPrimitive(false);
            }
            turns.remove(turn.roomId);
            turn.players.forEach(id -> setCoin(users.get(id), users.get(id).coin + turn.ante)); // stakes back
            JsonObject cancel = new JsonObject();
            cancel.addProperty("game_id", turn.id);
            server.pushChatRoom(turn.roomId, "turntableCancel", cancel);
            return yes();
        });
        // cp and allGG: rings in the bag, a proposal told in a chat message, the couple, its rings, break-up; big gifts told everywhere
        on("item/getByType", r -> { // the user's goods of a type (PropListBean)
            // Owned goods still running whose item type matches the type asked.
            JsonArray props = new JsonArray();
            for (JsonElement owned : bagOf(r.user, 0)) {
                JsonObject item = mallItem(owned.getAsJsonObject().get("item_id").getAsInt());
                if (item.get("type").getAsInt() != r.num("type", 0)) continue;
                JsonObject prop = new JsonObject();
                prop.add("item_data", owned);
                prop.add("item_type", item.deepCopy());
                props.add(prop);
            }
            return props;
        });
        // Neither side may already be in a couple. The ring leaves the proposer's bag with the
        // proposal, and the peer gets it as a notice from the proposer.
        on("cp/propose", r -> {
            Account peer = account(r.str("peer_id"));
            if (peer == r.user || coupleOf(r.user.id) != null || coupleOf(peer.id) != null) throw fail("CP_EXISTS");
            takeRing(r.user, r.num("ring_id", 0)); // the ring goes with the proposal
            int id = proposals.size() + 1;
            JsonObject proposal = new JsonObject();
            proposal.addProperty("from", r.user.id);
            proposal.addProperty("to", peer.id);
            proposal.addProperty("ring_id", r.num("ring_id", 0));
            proposal.addProperty("message", r.str("message"));
            proposal.addProperty("state", 1);
            proposals.put(id, proposal);
            JsonObject data = new JsonObject(); // CPInvite, in a message from the proposer
            data.addProperty("proposal_id", id);
            data.addProperty("from_id", r.user.id);
            data.addProperty("message", r.str("message"));
            data.addProperty("txt", r.str("message"));
            JsonObject notice = new JsonObject();
            notice.addProperty("action", "cp.proposal");
            notice.add("data", data);
            com.netease.nimlib.local.LocalStore.get().putNotice(r.user.id, peer.id, notice.toString());
            return yes();
        });
        // The proposal must exist and from_id must be its proposer.
        Function<Request, JsonObject> proposal = r -> {
            JsonObject p = proposals.get(r.num("proposal_id", 0));
            if (p == null || !p.get("from").getAsString().equals(r.str("from_id"))) throw fail("PROPOSE_INVALID");
            return p;
        };
        on("cp/checkProposal", r -> proposal.apply(r).get("state"));
        // The invited user answers a waiting proposal. A refusal, or an acceptance when either
        // side has found a partner, sets state 0 and gives the ring back, remaking the bag entry
        // if it went; an acceptance then still fails with CP_EXISTS after those changes. Otherwise
        // the couple is made.
        for (String path : new String[]{"cp/accept", "cp/reject"}) {
            on(path, r -> {
                JsonObject p = proposal.apply(r);
                if (p.get("state").getAsInt() != 1 || !p.get("to").getAsString().equals(r.user.id)) throw fail("PROPOSE_INVALID");
                Account from = account(p.get("from").getAsString());
                int ring = p.get("ring_id").getAsInt();
                if (path.equals("cp/reject") || coupleOf(from.id) != null || coupleOf(r.user.id) != null) {
                    p.addProperty("state", 0);
                    JsonObject back = from.bag.computeIfAbsent(ring, k -> { // the ring goes back to the proposer
                        JsonObject owned = new JsonObject();
                        owned.addProperty("item_id", ring);
                        owned.addProperty("cnt", 0);
                        owned.addProperty("ca", System.currentTimeMillis() / 1000);
                        owned.addProperty("ea", 0);
                        owned.addProperty("us", 0);
                        owned.addProperty("cu", true);
                        owned.addProperty("cg", true);
                        return owned;
                    });
                    back.addProperty("cnt", back.get("cnt").getAsInt() + 1);
                    if (path.equals("cp/accept")) throw fail("CP_EXISTS");
                    return yes();
                }
                p.addProperty("state", 2);
                Couple couple = new Couple();
                couple.from = from.id;
                couple.to = r.user.id;
                couple.ring = ring;
                couple.rings.add(ring);
                couple.at = System.currentTimeMillis() / 1000;
                couple.vow = p.get("message").getAsString();
                couples.add(couple);
                cpChanged(couple, 2);
                return yes();
            });
        }
        // user_id picks another user's couple. Intimacy adds the coins of gifts between the two,
        // both ways, since the day the couple began (UTC); days counts that first day as 1.
        on("cp/getNest", r -> { // -4 when the user has no CP (the app's "no result": the CP card invites)
            Account who = r.str("user_id").isEmpty() ? r.user : account(r.str("user_id"));
            Couple couple = coupleOf(who.id);
            if (couple == null) throw new ApiError(-4, "CP_NOT_FOUND");
            JsonObject nest = new JsonObject();
            nest.add("user", user(who, r.user));
            Account peer = users.get(couple.from.equals(who.id) ? couple.to : couple.from);
            long intimacy = 0; // the coins of gifts between the two since they became a couple
            for (Donation d : donations) {
                if ((d.from.equals(who.id) && d.to.equals(peer.id) || d.from.equals(peer.id) && d.to.equals(who.id))
                        && !d.day.isBefore(LocalDate.ofEpochDay(couple.at / 86400))) intimacy += d.coin;
            }
            nest.add("peer", user(peer, r.user));
            nest.addProperty("from_id", couple.from);
            nest.addProperty("ring_id", couple.ring);
            JsonArray rings = new JsonArray();
            couple.rings.forEach(rings::add);
            nest.add("rings", rings);
            nest.addProperty("days", (System.currentTimeMillis() / 1000 - couple.at) / 86400 + 1);
            nest.addProperty("intimacy", intimacy);
            nest.addProperty("created_at", couple.at);
            nest.addProperty("vow", couple.vow);
            return nest;
        });
        // new="true" takes a ring from the bag and adds it to the couple's rings; otherwise the
        // ring must already be one of theirs.
        on("cp/wearRing", r -> { // new: a ring from the bag joins the couple's rings; else one of theirs
            Couple couple = coupleOf(r.user.id);
            if (couple == null) throw fail("CP_NOT_FOUND");
            int ring = r.num("ring_id", 0);
            if (Boolean.parseBoolean(r.str("new"))) {
                takeRing(r.user, ring);
                if (!couple.rings.contains(ring)) couple.rings.add(ring);
            } else if (!couple.rings.contains(ring)) {
                throw fail("RING_NOT_OWNED");
            }
            couple.ring = ring;
            cpChanged(couple, 3);
            return yes();
        });
        // force ends the couple now for the config's divorce_coin (99); otherwise the partner gets
        // an ask as a notice.
        on("cp/divorce", r -> { // force ends it at once; else the other is asked, in a message
            Couple couple = coupleOf(r.user.id);
            if (couple == null) throw fail("CP_NOT_FOUND");
            if (Boolean.parseBoolean(r.str("force"))) { // costs the config's divorce_coin
                long coin = config.getAsJsonObject("cp").get("divorce_coin").getAsLong();
                if (r.user.coin < coin) throw fail("COIN_LOW");
                setCoin(r.user, r.user.coin - coin);
                cpChanged(couple, 0);
                couples.remove(couple);
                return yes();
            }
            int id = divorceAsks.size() + 1;
            divorceAsks.put(id, r.user.id);
            JsonObject data = new JsonObject(); // CPBreakUp
            data.addProperty("divorce_id", id);
            data.addProperty("from_id", r.user.id);
            JsonObject notice = new JsonObject();
            notice.addProperty("action", "cp.divorce");
            notice.add("data", data);
            com.netease.nimlib.local.LocalStore.get().putNotice(r.user.id, couple.from.equals(r.user.id) ? couple.to : couple.from, notice.toString());
            return yes();
        });
        // The ask is taken out either way; from_id must match it and both must still be in the
        // same couple.
        for (String path : new String[]{"cp/consent", "cp/refuse"}) {
            on(path, r -> {
                String from = divorceAsks.remove(r.num("divorce_id", 0));
                Couple couple = coupleOf(r.user.id);
                if (from == null || !from.equals(r.str("from_id")) || couple == null || couple != coupleOf(from)) throw fail("DIVORCE_INVALID");
                if (path.equals("cp/consent")) {
                    cpChanged(couple, 0);
                    couples.remove(couple);
                }
                return yes();
            });
        }
        // Second wrapper of the room gift: a gift with an effect (a video url) is pushed -508 to
        // every user, once per receiver. amount is recovered from the coins: three Cakes cost 24
        // and 24 / 8 = 3.
        Function<Request, JsonElement> roomGift = handlers.get("room/donate");
        on("room/donate", r -> {
            int before = donations.size();
            JsonElement result = roomGift.apply(r);
            JsonObject gift = gift(r.num("gift_id", 0));
            if (gift.getAsJsonObject("video").has("url")) { // a gift with a full-screen effect is told to everyone (AllGgAnimBean, type 1)
                for (Donation d : donations.subList(before, donations.size())) {
                    JsonObject gg = new JsonObject();
                    for (String[] side : new String[][]{{"from_user", d.from}, {"to_user", d.to}}) {
                        JsonObject user = new JsonObject();
                        user.addProperty("id", side[1]);
                        user.addProperty("photo_url", users.get(side[1]).info.getAsJsonObject("photo").get("small_url").getAsString());
                        gg.add(side[0], user);
                    }
                    gg.add("gift", gift);
                    gg.addProperty("amount", d.coin / gift.get("coin").getAsLong());
                    gg.addProperty("room_id", d.roomId);
                    gg.addProperty("main_type", 1);
                    for (String id : users.keySet()) server.push(id, -508, gg);
                }
            }
            return result;
        });
        // These groups register after the wrappers above, so their room/donate and gift/donate
        // wrappers run outside the ones here.
        roomPlayRoutes();
        momentMediaRoutes();
        chatRoutes();
        familyMemberRoutes();
        meRoutes();
        meMoreRoutes();
    }

    /** Voice room: the prize draw, seat tags and charm, the manager's switches, room invites, the rematch, lucky bags. */
    private void roomPlayRoutes() {
        // the prize draw (RoomWheel): 12 grids of config gifts with their counts; button_coins are the
        // prices of 1, 5 and 10 draws as the screen shows them (the first, ten and a hundred times it)
        JsonObject wheel = new JsonObject();
        // Added to the room config, so redirect/scfg sends it with the rest.
        wheel.addProperty("rule", "Each draw lights one of the 12 prizes; the prize goes into your bag.");
        JsonArray prices = new JsonArray();
        for (int price : WHEEL_PRICES) prices.add(price);
        wheel.add("button_coins", prices);
        JsonArray grids = new JsonArray();
        // Twelve grids of gift id and count; the ids must be config gifts, since the draw prices
        // them with gift().
        int[][] prizes = {{1, 5}, {2, 3}, {3, 2}, {4, 1}, {5, 1}, {6, 1}, {7, 1}, {8, 1}, {1, 5}, {2, 3}, {3, 2}, {4, 1}}; // gift id, count
        for (int[] prize : prizes) {
            JsonObject grid = new JsonObject(); // RoomWheelGrid
            grid.addProperty("gift_id", prize[0]);
            grid.addProperty("n", prize[1]);
            grid.addProperty("type", 1);
            grids.add(grid);
        }
        wheel.add("grids", grids);
        staticConfig.getAsJsonObject("room").add("wheel", wheel);
        // The 20 latest prizes of any room, newest first.
        on("room/getWheelState", r -> { // WheelWinners: the latest winners of every room, the newest first
            JsonArray winners = new JsonArray();
            for (int i = wheelWins.size() - 1; i >= 0 && winners.size() < 20; i--) {
                JsonObject win = wheelWins.get(i);
                JsonObject winner = new JsonObject();
                winner.add("user", user(users.get(win.get("user_id").getAsString()), null));
                winner.add("grid", wheelGrid(win));
                winners.add(winner);
            }
            JsonObject state = new JsonObject();
            state.add("winners", winners);
            return state;
        });
        // Button 1, 5 or 10 (or 2 and 3 for 5 and 10) sets the draws and price. The weight of a
        // grid is 1 / (gift coins × count), so Rose × 5 weighs 0.2 and Castle × 1 about 0.0078.
        // Prizes go into the gift bag, and the room is shown the dearest prize of this call.
        on("room/turnWheel", r -> {
            Room room = room(r);
            int button = r.num("button", 0);
            int draws = button == 2 ? 5 : button == 3 ? 10 : button; // the screen sends the count itself
            int price = draws == 1 ? WHEEL_PRICES[0] : draws == 5 ? WHEEL_PRICES[1] : draws == 10 ? WHEEL_PRICES[2] : -1;
            if (price < 0) throw fail("PARAMS_ERROR");
            if (r.user.coin < price) throw fail("COIN_LOW");
            setCoin(r.user, r.user.coin - price);
            JsonArray all = staticConfig.getAsJsonObject("room").getAsJsonObject("wheel").getAsJsonArray("grids");
            double[] weights = new double[all.size()]; // the dearer a prize, the rarer
            double total = 0;
            for (int i = 0; i < weights.length; i++) {
                JsonObject grid = all.get(i).getAsJsonObject();
                total += weights[i] = 1.0 / (gift(grid.get("gift_id").getAsInt()).get("coin").getAsLong() * grid.get("n").getAsInt());
            }
            long bid = nextId++;
            JsonArray won = new JsonArray();
            JsonObject best = null;
            for (int d = 0; d < draws; d++) {
                double at = random.nextDouble() * total;
                // The point drawn is walked down the weights until it falls below 0; the last grid
                // takes anything left over.
                int i = 0;
                while (i < weights.length - 1 && (at -= weights[i]) >= 0) i++;
                JsonObject grid = all.get(i).getAsJsonObject();
                int giftId = grid.get("gift_id").getAsInt(), n = grid.get("n").getAsInt();
                r.user.giftBag.merge(giftId, n, Integer::sum);
                JsonObject win = new JsonObject(); // RoomPrizeDrawHistory, with the winner
                win.addProperty("id", nextId++);
                win.addProperty("bid", bid);
                win.addProperty("created_at", System.currentTimeMillis() / 1000);
                win.addProperty("gift_id", giftId);
                win.addProperty("amount", n);
                win.addProperty("coin", gift(giftId).get("coin").getAsLong() * n);
                win.addProperty("user_id", r.user.id);
                wheelWins.add(win);
                won.add(grid.deepCopy());
                if (best == null || win.get("coin").getAsLong() > best.get("coin").getAsLong()) best = win;
            }
            JsonObject news = new JsonObject(); // the room's news line shows the best prize of the draw
            news.add("user", user(r.user, null));
            news.add("grid", wheelGrid(best));
            server.pushChatRoom(room.id, "wheelWinner", news);
            return won;
        });
        // The user's prizes, newest first, 10 a page from page 1.
        on("room/getWheelHistory", r -> { // the user's prizes, the newest first, 10 a page
            List<JsonObject> mine = new ArrayList<>();
            for (int i = wheelWins.size() - 1; i >= 0; i--) {
                if (wheelWins.get(i).get("user_id").getAsString().equals(r.user.id)) mine.add(wheelWins.get(i));
            }
            int page = Math.max(r.num("page", 1), 1);
            JsonArray list = new JsonArray();
            for (JsonObject win : page(mine, (page - 1) * 10, 10)) {
                JsonObject item = win.deepCopy();
                item.remove("user_id");
                item.addProperty("page", page);
                list.add(item);
            }
            return list;
        });
        // Replaces the empty bag: one slot per gift held, with the count won.
        on("gift/getBag", r -> { // the room gifts held (BagBean), those won in the prize draw
            JsonArray slots = new JsonArray();
            for (Map.Entry<Integer, Integer> held : r.user.giftBag.entrySet()) {
                JsonObject slot = new JsonObject();
                slot.addProperty("id", held.getKey());
                slot.addProperty("gift_id", held.getKey());
                slot.addProperty("n", held.getValue());
                slot.add("gift", gift(held.getKey()));
                slots.add(slot);
            }
            JsonObject bag = new JsonObject();
            bag.addProperty("unread", 0);
            bag.add("slots", slots);
            bag.addProperty("revision", 0);
            return bag;
        });
        // seat settings and the manager's switches: each told to the room as the app's room events
        on("room/tagMic", r -> {
            Room room = room(r);
            checkManager(room, r.user);
            int no = r.num("no", -1), tag = r.num("tag_id", -1);
            if (no < 0 || no >= room.seats.length) throw fail("SEAT_NOT_FOUND");
            if (tag < 0 || tag > 2) throw fail("PARAMS_ERROR");
            room.tags[no] = tag;
            JsonObject event = new JsonObject();
            event.addProperty("no", no);
            event.addProperty("tag_id", tag);
            server.pushChatRoom(room.id, "tagMic", event);
            return yes();
        });
        // Adds minus the seat's charm, which sets it to 0 and tells the room.
        on("room/clearMiccharm", r -> {
            Room room = room(r);
            checkManager(room, r.user);
            int no = r.num("no", -1);
            if (no < 0 || no >= room.seats.length) throw fail("SEAT_NOT_FOUND");
            seatCharm(room, no, -room.charms[no]);
            return yes();
        });
        on("room/toggleMiccharm", r -> {
            Room room = room(r);
            checkManager(room, r.user);
            room.miccharm = Boolean.parseBoolean(r.str("open"));
            if (!room.miccharm) java.util.Arrays.fill(room.charms, 0); // closed, the seats start again from 0
            JsonObject event = new JsonObject();
            event.addProperty("open", room.miccharm);
            server.pushChatRoom(room.id, "toggleMiccharm", event);
            return yes();
        });
        on("room/toggleSilent", r -> {
            Room room = room(r);
            checkManager(room, r.user);
            room.silent = Boolean.parseBoolean(r.str("silent"));
            JsonObject event = new JsonObject();
            event.addProperty("silent", room.silent);
            server.pushChatRoom(room.id, "toggleSilent", event);
            return yes();
        });
        // Third wrapper of the room gift: adds the charm of this call's gifts to the receivers'
        // seats.
        Function<Request, JsonElement> donate = handlers.get("room/donate");
        on("room/donate", r -> { // while charm values are on, a gift's charm adds to its receiver's seat
            int before = donations.size();
            JsonElement result = donate.apply(r);
            seatCharms(room(r), before);
            return result;
        });
        // room invites: the invited user gets the room in a chat message (RoomInviteAttachment)
        on("room/invite", r -> {
            Account invited = account(r.str("user_id"));
            JsonObject data = new JsonObject();
            data.add("room", roomBean(room(r), invited));
            JsonObject message = new JsonObject();
            message.addProperty("action", "room.invitation");
            message.add("data", data);
            com.netease.nimlib.local.LocalStore.get().putMessage(r.user.id, invited.id, message.toString());
            return yes();
        });
        // rock-paper-scissors rematch: one player asks (-506 to the other), the other agrees and a new bout starts (-504)
        on("room/fingerRebout", r -> {
            Bout bout = bout(r);
            if (bout.state != 3 && bout.state != 5) throw fail("ACTION_INVALID");
            bout.rematchBy = r.user.id;
            JsonObject asked = new JsonObject();
            asked.addProperty("boutId", bout.id);
            asked.addProperty("playerId", r.user.id);
            for (String id : bout.players) {
                if (!id.equals(r.user.id)) server.push(id, -506, asked);
            }
            return yes();
        });
        // The other player agrees: a new bout starts straight away in state 2 at stage 1 and both
        // get -504.
        on("room/fingerConfirm", r -> {
            Bout bout = bout(r);
            if (bout.rematchBy == null || bout.rematchBy.equals(r.user.id)) throw fail("ACTION_INVALID");
            bout.rematchBy = null;
            Bout again = new Bout();
            again.id = nextId++;
            again.players.addAll(bout.players);
            again.state = 2;
            again.at = again.stageAt = System.currentTimeMillis() / 1000;
            bouts.put(again.id, again);
            pushBout(again, -504, boutBean(again));
            return yes();
        });
        // lucky bags (Fudai): bought at their price, each receiver gets a gift drawn from the bag
        int[][] bags = {{101, 5, 1, 2, 3}, {102, 20, 3, 4, 5}, {103, 60, 5, 6, 7, 8}}; // id, coins, the gifts inside
        String[] bagNames = {"Small lucky bag", "Big lucky bag", "Gold lucky bag"};
        for (int i = 0; i < bags.length; i++) {
            JsonObject bag = gift(bags[i][2]).deepCopy();
            bag.addProperty("id", bags[i][0]);
            bag.addProperty("name", bagNames[i]);
            bag.addProperty("coin", bags[i][1]);
            bag.addProperty("charm", 0);
            bag.add("video", new JsonObject());
            bag.getAsJsonObject("video").add("cover", gift(bags[i][2]).getAsJsonObject("video").get("cover"));
            JsonArray inside = new JsonArray();
            for (int g = 2; g < bags[i].length; g++) inside.add(bags[i][g]);
            bag.add("gifts", inside);
            staticConfig.getAsJsonArray("fudais").add(bag);
        }
        // Receivers are the room but the giver, a JSON array or one id, which is put in brackets
        // and parsed as an array. openBags gives the gifts; the room is told who got which and
        // seats gain the charm.
        on("room/donateFudai", r -> {
            Room room = room(r);
            List<Account> receivers = new ArrayList<>();
            String to = r.str("user_id").trim();
            if (to.isEmpty()) { // the whole room but the giver
                for (String id : room.members) if (!id.equals(r.user.id)) receivers.add(users.get(id));
            } else {
                for (JsonElement id : JsonParser.parseString(to.startsWith("[") ? to : "[" + to + "]").getAsJsonArray()) receivers.add(account(id.getAsString()));
            }
            int before = donations.size();
            JsonObject result = openBags(r, receivers, room.id);
            JsonArray opened = new JsonArray(); // FudaiEventBean.to: who got which gift
            for (Donation d : donations.subList(before, donations.size())) {
                JsonObject got = new JsonObject();
                got.addProperty("id", d.to);
                got.addProperty("name", users.get(d.to).info.get("name").getAsString());
                got.addProperty("gift_id", d.giftId);
                opened.add(got);
            }
            JsonObject event = new JsonObject(); // the room sees the bags opened
            event.addProperty("fudai_id", r.num("fudai_id", 0));
            event.addProperty("hits", Math.max(r.num("hits", 1), 1));
            event.addProperty("hit_id", r.str("hit_id"));
            event.addProperty("random_id", nextId++);
            event.addProperty("all", Boolean.parseBoolean(r.str("all")));
            event.add("from", user(r.user, null));
            event.add("to", opened);
            server.pushChatRoom(room.id, "fudai", event);
            seatCharms(room, before);
            return result;
        });
        // One receiver, outside any room (room 0).
        on("gift/donateFudai", r -> openBags(r, java.util.Collections.singletonList(account(r.str("user_id"))), 0));
    }

    /** Adds to a seat's charm (a negative amount takes it off) and tells the room the seat's new charm. */
    private void seatCharm(Room room, int no, long charm) {
        room.charms[no] += charm;
        JsonObject event = new JsonObject();
        event.addProperty("no", no);
        event.addProperty("charm", room.charms[no]);
        server.pushChatRoom(room.id, "miccharmUpdated", event);
    }

    /** While the room's charm values are on, the charm of the gifts given from this donation on adds to the seats of their receivers. */
    private void seatCharms(Room room, int from) {
        if (!room.miccharm) return;
        for (Donation d : donations.subList(from, donations.size())) {
            for (int no = 0; no < room.seats.length; no++) {
                if (d.to.equals(room.seats[no])) seatCharm(room, no, d.charm);
            }
        }
    }

    /** Buys a lucky bag (fudai_id) for each receiver and gives each a gift drawn from it; GiftDonateResult with the first gift drawn. */
    private JsonObject openBags(Request r, List<Account> receivers, int roomId) {
        JsonObject bag = null;
        for (JsonElement fudai : staticConfig.getAsJsonArray("fudais")) {
            if (fudai.getAsJsonObject().get("id").getAsInt() == r.num("fudai_id", 0)) bag = fudai.getAsJsonObject();
        }
        if (bag == null) throw fail("GIFT_NOT_FOUND");
        if (receivers.isEmpty()) throw fail("NO_RECEIVER");
        long price = bag.get("coin").getAsLong();
        if (r.user.coin < price * receivers.size()) throw fail("COIN_LOW");
        setCoin(r.user, r.user.coin - price * receivers.size());
        JsonArray inside = bag.getAsJsonArray("gifts");
        int first = 0;
        for (Account receiver : receivers) {
            JsonObject gift = gift(inside.get(random.nextInt(inside.size())).getAsInt());
            if (first == 0) first = gift.get("id").getAsInt();
            receiver.diamond += gift.get("charm").getAsLong();
            giftBill(receiver, r.user, gift, 1, gift.get("charm").getAsLong());
            Donation d = new Donation();
            d.from = r.user.id;
            d.to = receiver.id;
            d.roomId = roomId;
            d.coin = price;
            d.charm = gift.get("charm").getAsLong();
            d.day = LocalDate.now();
            d.giftId = gift.get("id").getAsInt();
            donations.add(d);
        }
        JsonObject result = new JsonObject();
        result.addProperty("amount", 1);
        result.addProperty("coin", r.user.coin);
        result.addProperty("gift_id", first);
        return result;
    }

    /** The prices of 1, 5 and 10 draws of the prize draw. */
    private static final int[] WHEEL_PRICES = {10, 100, 1000};
    /** Every prize of the prize draw, the latest last (RoomPrizeDrawHistory fields and the winner's user_id). */
    private final List<JsonObject> wheelWins = new ArrayList<>();

    /** The grid (RoomWheelGrid) of a prize won. */
    private static JsonObject wheelGrid(JsonObject win) {
        JsonObject grid = new JsonObject();
        grid.addProperty("gift_id", win.get("gift_id").getAsInt());
        grid.addProperty("n", win.get("amount").getAsInt());
        grid.addProperty("type", 1);
        return grid;
    }

    /** Moments and media: the write page's settings, hidden moments, comment likes, gift notices. */
    private void momentMediaRoutes() {
        // Up to three private photos a moment; the other fields are empty.
        on("feed/setting", r -> { // PartSetting: at most private_limit private photos a moment; no rules, buttons or default place
            JsonObject setting = new JsonObject();
            setting.add("buttons", new JsonArray());
            setting.add("rules", new JsonArray());
            setting.addProperty("default_poi", "");
            setting.addProperty("private_limit", 3);
            setting.addProperty("private_cond", 0);
            return setting;
        });
        // The hidden moment is left out of this user's lists in feedsBefore.
        on("feed/rid", r -> { // "Hide" on another's moment
            r.user.hiddenFeeds.add(feed(r).get("id").getAsString());
            return yes();
        });
        // The id is removed before a like adds it, so a user is in likers at most once.
        for (String path : new String[]{"comment/like", "comment/unlike"}) {
            on(path, r -> {
                JsonObject comment = comment(r.str("id"));
                if (!comment.has("likers")) comment.add("likers", new JsonArray());
                JsonArray likers = comment.getAsJsonArray("likers");
                likers.remove(new JsonPrimitive(r.user.id));
                if (path.equals("comment/like")) likers.add(r.user.id);
                return yes();
            });
        }
        // Wraps the comment list with like counts. It works on a deep copy, because the inner call
        // puts the stored comments in the slice and removing likers there would change them.
        Function<Request, JsonElement> search = handlers.get("comment/search");
        on("comment/search", r -> { // each comment with its likes and this viewer's like
            JsonObject slice = search.apply(r).getAsJsonObject().deepCopy();
            for (String list : new String[]{"comments", "child_comments"}) {
                for (JsonElement c : slice.getAsJsonArray(list)) {
                    JsonObject comment = c.getAsJsonObject();
                    JsonArray likers = comment.has("likers") ? comment.remove("likers").getAsJsonArray() : new JsonArray();
                    comment.addProperty("likes", likers.size());
                    comment.addProperty("liked", likers.contains(new JsonPrimitive(r.user.id)));
                }
            }
            return slice;
        });
        // Outermost wrappers of both gift paths: every gift of the call gets a gift notice to its
        // receiver.
        for (String path : new String[]{"room/donate", "gift/donate"}) { // the receivers' gift notices
            Function<Request, JsonElement> donate = handlers.get(path);
            on(path, r -> {
                int before = donations.size();
                JsonElement result = donate.apply(r);
                for (Donation d : donations.subList(before, donations.size())) giftNotice(r, d.to);
                return result;
            });
        }
    }

    /** The gift notice (GiftReceiptAttachment) from the gift account "bot-1", whose messages are the Messages tab's gift messages. */
    private void giftNotice(Request r, String to) {
        JsonObject data = new JsonObject();
        data.addProperty("from_id", r.user.id);
        data.addProperty("gift_id", r.num("gift_id", 0));
        data.addProperty("amount", Math.max(r.num("amount", 1), 1));
        if (r.str("scene").equals("moment")) data.addProperty("moment_id", r.num("scene_id", 0));
        JsonObject notice = new JsonObject();
        notice.addProperty("action", "gift.receipt");
        notice.add("data", data);
        com.netease.nimlib.local.LocalStore.get().putUser("bot-1", "WinkChat", "");
        com.netease.nimlib.local.LocalStore.get().putNotice("bot-1", to, notice.toString());
    }

    /**
     * Chats: translation, red packets and coupons, greeting recommended fans, a report's screenshot.
     * help/translate is a stand-in of a translation service (none can be had here): its "translation" is the
     * text marked with the language asked for, e.g. "[en] hola".
     */
    private void chatRoutes() {
        // Answers the text prefixed with the language code in brackets.
        on("help/translate", r -> new JsonPrimitive("[" + r.str("lang") + "] " + r.str("text")));
        // red packets the operators send (sendRedpacket): unpicked and expired are told apart by their codes
        on("account/getRedpacket", r -> {
            JsonObject packet = redpacket(r);
            if (packet.has("picked_at")) return picked(packet);
            throw fail(packet.get("expired_at").getAsLong() < System.currentTimeMillis() / 1000 ? "REDPACKET_EXPIRED" : "REDPACKET_UNPICKED");
        });
        // A packet is picked once, before it expires. Type 1 pays its coins, any other type makes
        // a coupon good for COUPON_DAYS and a system notice about it.
        on("account/pickRedpacket", r -> {
            JsonObject packet = redpacket(r);
            long now = System.currentTimeMillis() / 1000;
            if (packet.has("picked_at")) throw fail("ALREADY_PICKED");
            if (packet.get("expired_at").getAsLong() < now) throw fail("REDPACKET_EXPIRED");
            packet.addProperty("picked_at", now);
            if (packet.get("type").getAsInt() == 1) {
                setCoin(r.user, r.user.coin + packet.get("coin").getAsLong());
            } else { // a coupon (CouponBean): status 0 unused; it is good for COUPON_DAYS
                JsonObject coupon = new JsonObject();
                coupon.addProperty("id", nextId++);
                coupon.addProperty("coin", packet.get("coin").getAsLong());
                coupon.addProperty("status", 0);
                coupon.addProperty("expired_at", now + COUPON_DAYS * 86400L);
                r.user.coupons.add(coupon);
                JsonObject notice = new JsonObject(); // the coupon notice in System messages (SecuritieAttachment), which opens My coupons
                notice.addProperty("action", "due.bonus");
                JsonObject data = new JsonObject();
                for (String field : new String[]{"id", "coin", "expired_at"}) data.add(field, coupon.get(field));
                notice.add("data", data);
                com.netease.nimlib.local.LocalStore.get().putNotice("no-reply", r.user.id, notice.toString());
            }
            return picked(packet);
        });
        // the user's coupons, the latest first; offset is the page the lists ask for (0, 1, ...), as they send it
        on("account/bonuses", r -> {
            long now = System.currentTimeMillis() / 1000;
            JsonArray page = new JsonArray();
            int limit = Math.max(1, r.num("limit", 10));
            List<JsonObject> list = new ArrayList<>(r.user.coupons);
            Collections.reverse(list);
            for (int i = r.num("offset", 0) * limit; i >= 0 && i < list.size() && page.size() < limit; i++) {
                JsonObject coupon = list.get(i).deepCopy();
                if (coupon.get("status").getAsInt() == 0 && coupon.get("expired_at").getAsLong() < now) coupon.addProperty("status", 2);
                page.add(coupon);
            }
            return page;
        });
        // Wraps the wallet to add the count of coupons still usable.
        Function<Request, JsonElement> wallet = handlers.get("account/getWallet");
        on("account/getWallet", r -> {
            JsonObject result = wallet.apply(r).getAsJsonObject();
            result.addProperty("bonus_num", unusedCoupons(r.user));
            return result;
        });
        // Runs when the object is built, so the config answered later marks the VIP packages as
        // taking coupons.
        for (JsonElement product : config.getAsJsonArray("android_products")) { // the VIP packages take coupons
            if ("cvip".equals(product.getAsJsonObject().get("type").getAsString())) product.getAsJsonObject().addProperty("useVoucher", true);
        }
        // "Say hi" to the fans recommended by the push -322: a greeting from the sender in a chat with each
        on("user/onekeyGreet", r -> {
            for (JsonElement id : JsonParser.parseString(r.str("peer_userids").isEmpty() ? "[]" : r.str("peer_userids")).getAsJsonArray()) {
                if (id.isJsonNull() || id.getAsString().equals(r.user.id) || !users.containsKey(id.getAsString())) continue;
                com.netease.nimlib.local.LocalStore.get().putText(r.user.id, id.getAsString(), GREETING);
            }
            return yes();
        });
        // The reporter attaches a known photo to his report; a report of someone else is not
        // found.
        on("help/reportScreenshot", r -> {
            JsonObject report = null;
            for (JsonObject one : reports) {
                if (one.get("id").getAsString().equals(r.str("report_id")) && one.get("reporter").getAsString().equals(r.user.id)) report = one;
            }
            if (report == null) throw fail("RECORD_NOT_FOUND");
            if (!photos.containsKey(r.str("photo_id"))) throw fail("PHOTO_NOT_FOUND");
            if (!report.has("screenshots")) report.add("screenshots", new JsonArray());
            report.getAsJsonArray("screenshots").add(r.str("photo_id"));
            return yes();
        });
    }

    /** The user's coupons neither used nor expired. */
    private static int unusedCoupons(Account account) {
        long now = System.currentTimeMillis() / 1000;
        int unused = 0;
        for (JsonObject coupon : account.coupons) {
            if (coupon.get("status").getAsInt() == 0 && coupon.get("expired_at").getAsLong() >= now) unused++;
        }
        return unused;
    }

    /** Red packets sent by sendRedpacket, by pick id (to, type: 1 coins, 2 a coupon, coin, title, created_at, expired_at, picked_at once picked). */
    private final Map<Long, JsonObject> redpackets = new LinkedHashMap<>();
    private static final int COUPON_DAYS = 30;
    private static final String GREETING = "Hello";

    /**
     * Sends the user a red packet as the server's operators do, in a message from the system account
     * (RedpacketAttachment: pick_id, txt): coins (type 1) or a coupon adding coins to a recharge (type 2),
     * to be picked within the given seconds. Returns its pick id.
     */
    public synchronized long sendRedpacket(String userId, int type, int coin, long seconds) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject packet = new JsonObject();
        packet.addProperty("to", userId);
        packet.addProperty("type", type);
        packet.addProperty("coin", coin);
        packet.addProperty("title", type == 1 ? "A red packet of " + coin + " coins" : "A coupon: " + coin + " coins more on a recharge");
        packet.addProperty("created_at", now);
        packet.addProperty("expired_at", now + seconds);
        long id = nextId++;
        redpackets.put(id, packet);
        JsonObject data = new JsonObject();
        data.addProperty("pick_id", id);
        data.addProperty("txt", packet.get("title").getAsString());
        JsonObject message = new JsonObject();
        message.addProperty("action", "redpacket");
        message.add("data", data);
        com.netease.nimlib.local.LocalStore.get().putUser("no-reply", "WinkChat", "");
        com.netease.nimlib.local.LocalStore.get().putNotice("no-reply", userId, message.toString());
        return id;
    }

    /** The server's push -322: these users are recommended to the user as fans to greet. */
    public synchronized void recommendFans(String userId, String... fanIds) {
        JsonArray list = new JsonArray();
        for (String id : fanIds) list.add(user(users.get(id), users.get(userId)));
        JsonObject body = new JsonObject();
        body.add("users", list);
        server.push(userId, -322, body);
    }

    private JsonObject redpacket(Request r) {
        // pick_id is read as an int; the packet must be addressed to the caller.
        JsonObject packet = redpackets.get((long) r.num("pick_id", 0));
        if (packet == null || !packet.get("to").getAsString().equals(r.user.id)) throw fail("RECORD_NOT_FOUND");
        return packet;
    }

    /** The packet as picked (PickedRedpacket). */
    private static JsonObject picked(JsonObject packet) {
        JsonObject result = new JsonObject();
        for (String field : new String[]{"type", "coin", "title", "created_at"}) result.add(field, packet.get(field));
        return result;
    }

    /** Families: the invite link, inviting users, removing members, admins, the family's rooms. */
    private void familyMemberRoutes() {
        // Runs when the object is built, so the sentence exists before any request.
        SENTENCES.put("USER_IN_FAMILY", "That user is already in a family.");
        on("in/family/invite", r -> { // the family's link to share
            Family family = managedFamily(r);
            JsonObject link = new JsonObject();
            // The link holds the family id and the inviter's id.
            link.addProperty("link", server.httpUrl() + "family/" + family.fid + "?inviter=" + r.user.id);
            return link;
        });
        // For the chief or an admin: the users he follows who follow him back, each with his
        // family and whether this family's invite waits for him.
        on("family/inviteStatus", r -> { // the chief's friends (followed, following back), with their family and a pending invite
            Family family = managedFamily(r);
            List<Account> friends = new ArrayList<>();
            for (String id : r.user.following) {
                if (users.containsKey(id) && users.get(id).following.contains(r.user.id)) friends.add(users.get(id));
            }
            JsonArray array = new JsonArray();
            for (Account friend : page(friends, r.num("offset", 0), r.num("limit", 20))) array.add(inviteRow(family, friend));
            return array;
        });
        // Matches the number users see; with no match the answer is an empty object.
        on("family/findUser", r -> {
            Family family = managedFamily(r);
            JsonObject found = new JsonObject();
            for (Account account : users.values()) {
                if (account.info.get("no").getAsString().equals(r.str("no").trim())) found.add("user", inviteRow(family, account));
            }
            return found;
        });
        // fid must be the asker's own family, and the invitee must not be in a family. reason 1
        // means the family is full; a full family or an invite already waiting gets no new one.
        // Otherwise the invite is filed and sent as a message.
        on("family/inviteMember", r -> {
            Family family = managedFamily(r);
            Account invitee = account(r.str("user_id"));
            if (!family.fid.equals(r.str("fid"))) throw new ApiError(403, "NO_PERMISSION");
            if (invitee.familyId != null) throw fail("USER_IN_FAMILY");
            JsonObject reason = new JsonObject();
            reason.addProperty("reason", family.members.size() >= FAMILY_MAX ? 1 : 0);
            if (family.members.size() >= FAMILY_MAX || pendingInvite(family, invitee) != null) return reason;
            JsonObject invite = new JsonObject();
            invite.addProperty("invite_id", nextId++);
            invite.addProperty("user_id", invitee.id);
            invite.addProperty("inviter", r.user.id);
            invite.addProperty("status", 0);
            family.invites.add(invite);
            JsonObject data = new JsonObject(); // FamilyInvite, in a message from the inviter
            data.add("invite_id", invite.get("invite_id"));
            data.addProperty("no", family.no);
            data.addProperty("fid", family.fid);
            data.addProperty("name", family.name);
            data.add("inviter", tinyUser(r.user));
            data.add("be_inviter", tinyUser(invitee));
            data.addProperty("status", 0);
            data.addProperty("action", "family.invite");
            JsonObject message = new JsonObject();
            message.addProperty("action", "family.invite");
            message.add("data", data);
            com.netease.nimlib.local.LocalStore.get().putMessage(r.user.id, invitee.id, message.toString());
            return reason;
        });
        on("family/checkInviteEvent", r -> {
            JsonObject status = new JsonObject();
            status.addProperty("invite_id", r.num("invite_id", 0));
            status.addProperty("status", inviteStatus(r.num("invite_id", 0)));
            return status;
        });
        // Only the invitee answers a pending invite, with 1 or 2. Accepting into a full family
        // stores 3, closed, and answers false; otherwise true.
        on("family/handleInvite", r -> { // the invitee accepts (1) or refuses (2); closed (3) when he has a family meanwhile, or it is full or gone
            int status = inviteStatus(r.num("invite_id", 0));
            JsonObject invite = null;
            Family family = null;
            for (Family f : families.values()) {
                for (JsonObject i : f.invites) if (i.get("invite_id").getAsInt() == r.num("invite_id", 0)) { invite = i; family = f; }
            }
            if (invite == null || !invite.get("user_id").getAsString().equals(r.user.id) || status != 0) throw fail("INVITE_INVALID");
            status = r.num("status", 0);
            if (status != 1 && status != 2) throw fail("PARAMS_ERROR");
            if (status == 1 && family.members.size() >= FAMILY_MAX) {
                status = 3;
            } else if (status == 1) {
                family.members.add(r.user.id);
                r.user.familyId = family.fid;
                syncTeam(family);
            }
            invite.addProperty("status", status);
            return new JsonPrimitive(status != 3);
        });
        // Every id is checked before any is removed, so one bad id leaves the family as it was. A
        // member may be removed only by someone of a higher rank: the chief removes admins and
        // members, an admin only members.
        on("family/removeMember", r -> { // the chief or an admin takes out those ranked below him, as family/exit does
            Family family = managedFamily(r);
            String ids = r.str("user_ids").trim();
            List<Account> removed = new ArrayList<>();
            // user_ids may be a JSON array or a single id, which is put in quotes and brackets.
            for (JsonElement id : ids.startsWith("[") ? JsonParser.parseString(ids).getAsJsonArray() : JsonParser.parseString("[\"" + ids + "\"]").getAsJsonArray()) {
                Account member = account(id.getAsString());
                if (!family.members.contains(member.id)) throw fail("NOT_FAMILY_MEMBER");
                if (familyRole(family, member) <= familyRole(family, r.user)) throw new ApiError(403, "NO_PERMISSION");
                removed.add(member);
            }
            for (Account member : removed) {
                family.members.remove(member.id);
                family.admins.remove(member.id);
                member.familyId = null;
            }
            syncTeam(family);
            return yes();
        });
        // Only the chief, and only for a member other than himself.
        on("family/setAdmin", r -> {
            Family family = family(r.user.familyId == null ? "" : r.user.familyId);
            if (familyRole(family, r.user) != 1) throw new ApiError(403, "NO_PERMISSION");
            if (!family.members.contains(r.str("user_id")) || family.master.equals(r.str("user_id"))) throw fail("NOT_FAMILY_MEMBER");
            if (Boolean.parseBoolean(r.str("admin"))) family.admins.add(r.str("user_id"));
            else family.admins.remove(r.str("user_id"));
            return yes();
        });
        // Any family by fid, paged.
        on("family/rooms", r -> {
            JsonArray array = new JsonArray();
            page(familyRooms(family(r.str("fid"))), r.num("offset", 0), r.num("limit", 20)).forEach(array::add);
            return array;
        });
    }

    /** The rooms of a family's members that are open (RoomListItem), as the family page lists them. */
    private List<JsonObject> familyRooms(Family family) {
        List<JsonObject> rooms = new ArrayList<>();
        for (String id : family.members) {
            Room room = ownRoom(users.get(id));
            if (room != null && status(room) == 0) rooms.add(roomItem(room));
        }
        return rooms;
    }

    /** The asker's family, which he runs (its chief or an admin). */
    private Family managedFamily(Request r) {
        Family family = family(r.user.familyId == null ? "" : r.user.familyId);
        if (familyRole(family, r.user) > 2) throw new ApiError(403, "NO_PERMISSION");
        return family;
    }

    /** AddFamilyBean: a user, his family (null when he has none) and whether this family's invite waits for him. */
    private JsonObject inviteRow(Family family, Account account) {
        JsonObject row = new JsonObject();
        row.add("user", familyUser(family, account));
        Family own = account.familyId == null ? null : families.get(account.familyId);
        row.add("family", own == null ? JsonNull.INSTANCE : simpleFamily(own));
        row.addProperty("invite", pendingInvite(family, account) != null);
        return row;
    }

    /**
     * The first pending invite (status 0) of this family for the user, or null.
     */
    private static JsonObject pendingInvite(Family family, Account account) {
        for (JsonObject invite : family.invites) {
            if (invite.get("user_id").getAsString().equals(account.id) && invite.get("status").getAsInt() == 0) return invite;
        }
        return null;
    }

    /** An invite's status; a pending one is closed (3) once its family is gone or the invitee has joined a family. */
    private int inviteStatus(int inviteId) {
        for (Family family : families.values()) {
            for (JsonObject invite : family.invites) {
                if (invite.get("invite_id").getAsInt() != inviteId) continue;
                int status = invite.get("status").getAsInt();
                return status == 0 && users.get(invite.get("user_id").getAsString()).familyId != null ? 3 : status;
            }
        }
        return 3;
    }

    /** Me: task rewards, gift details and the gift wall, VIP resending, special IDs, beans. */
    private void meRoutes() {
        // the daily tasks after the check-in: done when the stand-in sees the user do them, their beans claimed once a day
        Function<Request, JsonElement> taskList = handlers.get("user/getNewTaskList");
        // Appends the three daily tasks after the check-in, with dbid 2 to 4 matching their place
        // in TASKS.
        on("user/getNewTaskList", r -> {
            JsonObject data = taskList.apply(r).getAsJsonObject();
            for (int i = 0; i < TASKS.length; i++) {
                JsonObject task = new JsonObject();
                task.addProperty("dbid", i + 2);
                task.addProperty("name", (String) TASKS[i][1]);
                task.addProperty("state", taskState(r.user, (String) TASKS[i][0]));
                task.addProperty("target", (String) TASKS[i][0]);
                task.addProperty("target_type", 0);
                JsonObject prize = new JsonObject();
                prize.addProperty("bean", (Integer) TASKS[i][2]);
                task.add("prize", prize);
                data.getAsJsonArray("task_list").add(task);
            }
            return data;
        });
        // Wraps the three paths so doing them marks the day's task. For user/follow an unfollow
        // does not count.
        for (String[] deed : new String[][]{{"room/enter", "EnterRoom"}, {"user/follow", "FollowUser"}, {"feed/create", "CreateFeed"}}) {
            Function<Request, JsonElement> handler = handlers.get(deed[0]);
            on(deed[0], r -> {
                JsonElement result = handler.apply(r);
                // put returns the day stored before, so the -329 push goes only when the task was
                // not already done today.
                if (r.num("cancel", 0) != 1 && !LocalDate.now().equals(r.user.tasksDone.put(deed[1], LocalDate.now()))) {
                    server.push(r.user.id, -329, new JsonObject()); // the task center reloads its list
                }
                return result;
            });
        }
        // dbid maps back to TASKS; the task must be done today and not yet claimed, and the prize
        // is added to beans.
        on("user/getTaskReward", r -> {
            int index = r.num("dbid", 0) - 2;
            if (index < 0 || index >= TASKS.length) throw fail("RECORD_NOT_FOUND");
            int state = taskState(r.user, (String) TASKS[index][0]);
            if (state != 1) throw fail(state == 2 ? "ALREADY_PICKED" : "ACTION_INVALID");
            r.user.tasksClaimed.put((String) TASKS[index][0], LocalDate.now());
            r.user.beans += (Integer) TASKS[index][2];
            JsonObject reward = new JsonObject(); // TaskRewardBean: the prize is beans, no coins or experience
            reward.addProperty("dbid", index + 2);
            reward.addProperty("state", 2);
            reward.addProperty("coin", 0);
            reward.addProperty("exp", 0);
            reward.addProperty("force_flush", false);
            return reward;
        });
        // gift details, and the gifts a user has received (UserInfo.gift_history: ReceivedGiftItem id, n)
        on("gift/getDetail", r -> {
            JsonObject gift = gift(r.num("gift_id", 0));
            JsonObject detail = new JsonObject(); // GiftDetail
            for (String field : new String[]{"id", "name", "coin", "charm", "status", "video"}) detail.add(field, gift.get(field));
            detail.addProperty("des", "Gives the receiver " + gift.get("charm").getAsLong() + " charm");
            detail.addProperty("diamond", gift.get("charm").getAsLong());
            detail.addProperty("statxt", gift.get("status").getAsInt() == 1 ? "On sale" : "No longer sold");
            detail.addProperty("animated", gift.getAsJsonObject("video").has("url"));
            return detail;
        });
        // Wraps the full profile with the gift wall: counts of gifts received per gift id in id
        // order. The count comes from charm over the gift's charm: three Hearts with 6 charm count
        // 3.
        Function<Request, JsonElement> userFull = handlers.get("user/getUserFull");
        on("user/getUserFull", r -> {
            JsonObject info = userFull.apply(r).getAsJsonObject();
            Map<Integer, Long> counts = new java.util.TreeMap<>();
            for (Donation d : donations) {
                if (d.giftId > 0 && d.to.equals(info.get("id").getAsString())) counts.merge(d.giftId, d.charm / gift(d.giftId).get("charm").getAsLong(), Long::sum);
            }
            JsonArray wall = new JsonArray();
            counts.forEach((id, n) -> {
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty("n", n);
                wall.add(item);
            });
            info.add("gift_history", wall);
            return info;
        });
        // a VIP given and not picked up yet: its claim message sent to the receiver again
        on("vip/resend", r -> {
            JsonObject record = vipRecord(r);
            if (!record.get("buyer_uid").getAsString().equals(r.user.id) || record.get("receiver_uid").getAsString().isEmpty()) throw new ApiError(403, "NO_PERMISSION");
            if (record.get("receive_state").getAsInt() != 1) throw fail(record.get("receive_state").getAsInt() == 2 ? "ALREADY_PICKED" : "PICK_EXPIRED");
            vipClaim(r.user, record);
            return yes();
        });
        // special IDs: the mall's class of type 100, the numbers on sale (UniqueNoBean), bought with coins
        JsonObject specialIds = new JsonObject();
        specialIds.addProperty("id", 100);
        specialIds.addProperty("name", "Special IDs");
        specialIds.addProperty("type", 100);
        specialIds.add("fore", photos.get("1"));
        specialIds.add("back", photos.get("1"));
        specialIds.addProperty("use_coin", 1);
        specialIds.addProperty("use_bean", 0);
        staticConfig.getAsJsonArray("item_class").add(specialIds);
        // Number, level and price in coins.
        String[][] numbers = {{"88888", "3", "60"}, {"666666", "2", "40"}, {"520520", "2", "20"}, {"168168", "1", "8"}}; // no, level, coins
        for (String[] number : numbers) {
            JsonObject no = new JsonObject();
            no.addProperty("no", number[0]);
            no.addProperty("lv", Integer.parseInt(number[1]));
            no.addProperty("digit", number[0].length());
            no.addProperty("updated", System.currentTimeMillis() / 1000);
            no.addProperty("price", Integer.parseInt(number[2]));
            uniqueNos.add(no);
        }
        // conds is searched as a substring; empty lists every number on sale.
        on("item/uniqueNoList", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject no : uniqueNos) {
                if (no.get("no").getAsString().contains(r.str("conds").trim())) list.add(no.deepCopy());
            }
            JsonObject wrapper = new JsonObject();
            wrapper.add("list", list);
            return wrapper;
        });
        // The number replaces the user's shown number and is taken off sale; uno 1 marks it
        // special.
        on("item/uniqueNoBuy", r -> {
            JsonObject no = uniqueNos.stream().filter(n -> n.get("no").getAsString().equals(r.str("no"))).findFirst().orElseThrow(() -> fail("ITEM_NOT_FOUND"));
            if (r.user.coin < no.get("price").getAsLong()) throw fail("COIN_NOT_ENOUGH");
            setCoin(r.user, r.user.coin - no.get("price").getAsLong());
            r.user.info.addProperty("no", no.get("no").getAsString());
            r.user.info.addProperty("uno", 1); // the app's mark of a special ID
            uniqueNos.remove(no);
            return yes();
        });
        // beans: two products of the config, exchanged for coins
        for (int[] pack : new int[][]{{100, 10}, {600, 50}}) { // beans, coins
            JsonObject beans = new JsonObject();
            beans.addProperty("id", "beans_" + pack[0]);
            beans.addProperty("type", "beans");
            beans.addProperty("beans", String.valueOf(pack[0]));
            beans.addProperty("price", String.valueOf(pack[1]));
            beans.addProperty("desc", pack[0] + " beans");
            config.getAsJsonArray("android_products").add(beans);
        }
        // A bean product costs its price in coins and adds its beans.
        on("account/exchangeBeans", r -> {
            JsonObject product = null;
            for (JsonElement p : config.getAsJsonArray("android_products")) {
                if (p.getAsJsonObject().get("id").getAsString().equals(r.str("productId"))) product = p.getAsJsonObject();
            }
            if (product == null || !"beans".equals(product.get("type").getAsString())) throw fail("PRODUCT_NOT_FOUND");
            long price = Long.parseLong(product.get("price").getAsString());
            if (r.user.coin < price) throw fail("COIN_NOT_ENOUGH");
            setCoin(r.user, r.user.coin - price);
            r.user.beans += Long.parseLong(product.get("beans").getAsString());
            return yes();
        });
    }

    /** The receiver's notice of a VIP given (record), in the giver's chat with him. */
    private static void vipClaim(Account buyer, JsonObject record) {
        JsonObject notice = new JsonObject();
        notice.addProperty("record_id", record.get("record_id").getAsLong());
        notice.addProperty("days", record.get("days").getAsInt());
        notice.addProperty("pick_expired_time", record.get("receive_expired_at").getAsLong());
        notice.addProperty("title", buyer.info.get("name").getAsString() + " gave you " + record.get("days").getAsInt() + " days of VIP");
        notice.addProperty("message", record.get("message").getAsString());
        JsonObject message = new JsonObject();
        message.addProperty("action", "vip.receive");
        message.add("data", notice);
        com.netease.nimlib.local.LocalStore.get().putMessage(buyer.id, record.get("receiver_uid").getAsString(), message.toString());
    }

    /** The daily tasks after the check-in (TaskItem): the target TaskCenterActivity.taskJump names, the name, the prize in beans. */
    private static final Object[][] TASKS = {{"EnterRoom", "Enter a room", 10}, {"FollowUser", "Follow a user", 10}, {"CreateFeed", "Post a moment", 20}};
    /** The special IDs on sale (UniqueNoBean). */
    private final List<JsonObject> uniqueNos = new ArrayList<>();

    /** A daily task's state today: 0 to do, 1 done (its prize to claim), 2 claimed. */
    private static int taskState(Account account, String target) {
        return LocalDate.now().equals(account.tasksClaimed.get(target)) ? 2 : LocalDate.now().equals(account.tasksDone.get(target)) ? 1 : 0;
    }

    /** Me: feedback, the network test, invite codes, the custom emoji order. */
    private void meMoreRoutes() {
        // The description must not be empty; the answer is the id of the kept record.
        on("help/newIssue", r -> {
            if (r.str("description").trim().isEmpty()) throw fail("PARAMS_ERROR");
            return new JsonPrimitive(keep(r, "description", "contact", "photo_id").get("id").getAsString());
        });
        // the network test: the stand-in's own address, pinged and fetched (TestNetBean: tar, typ 1 ping, 2 get), open to a signed-out user
        onOpen("sys/setting/netable_list", r -> {
            JsonArray targets = new JsonArray();
            // The host of the HTTP address, for the ping, and the notice address, for the fetch.
            String[] tars = {java.net.URI.create(server.httpUrl()).getHost(), server.noticeUrl()};
            for (int i = 0; i < tars.length; i++) {
                JsonObject target = new JsonObject();
                target.addProperty("tar", tars[i]);
                target.addProperty("typ", i + 1);
                targets.add(target);
            }
            return targets;
        });
        // Open, so keep records an empty user_id when no one is signed in.
        onOpen("sys/setting/netable_result", r -> {
            keep(r, "result");
            return yes();
        });
        on("upload/uploadLog", r -> {
            if (r.files.isEmpty()) throw fail("FILE_EMPTY");
            // The log is kept and its bytes stored under its id, served at files/<id>.
            JsonObject log = keep(r, "channel", "version_code", "version", "phone_type", "phone_os_version", "module");
            files.put(log.get("id").getAsString(), r.files.values().iterator().next()); // served under files/<id>
            return new JsonPrimitive(log.get("id").getAsString());
        });
        // invite codes: the link shared leads to the sign-up's invite link of the sharer's code
        on("share/info", r -> {
            JsonObject info = new JsonObject();
            int invited = 0;
            for (Account account : users.values()) if (r.user.id.equals(account.inviter)) invited++;
            info.addProperty("cnt", invited);
            info.addProperty("coins", 0);
            info.addProperty("richUrl", "https://invite.example/s/" + r.user.info.get("invite_code").getAsString());
            return info;
        });
        on("share/report", r -> yes());
        // A code matching another user's, ignoring case, sets the inviter once; later codes answer
        // true without change, and one's own code is not found.
        on("share/useInviteCode", r -> {
            for (Account account : users.values()) {
                if (account != r.user && account.info.get("invite_code").getAsString().equalsIgnoreCase(r.str("code"))) {
                    if (r.user.inviter == null) r.user.inviter = account.id; // a user is invited once
                    return yes();
                }
            }
            throw fail("INVITE_INVALID");
        });
        // Moves the listed emoji to the front in the order given; each must already be collected.
        on("user/moveEmotions", r -> {
            List<String> moved = new ArrayList<>();
            for (JsonElement emid : JsonParser.parseString(r.str("emids")).getAsJsonArray()) {
                if (!r.user.emotions.contains(emid.getAsString())) throw fail("EMOTION_NOT_FOUND");
                moved.add(emid.getAsString());
            }
            r.user.emotions.removeAll(moved);
            r.user.emotions.addAll(0, moved);
            return yes();
        });
    }

    /** What users sent to be kept, by path: feedback (help/newIssue), network test results, logs. */
    private final Map<String, List<JsonObject>> kept = new HashMap<>();

    /**
     * Records the user, a new id and the named fields as text under the request's path, and
     * returns the record.
     */
    private JsonObject keep(Request r, String... fields) {
        JsonObject record = new JsonObject();
        record.addProperty("id", nextId++);
        record.addProperty("user_id", r.user == null ? "" : r.user.id);
        for (String field : fields) record.addProperty(field, r.str(field));
        kept.computeIfAbsent(r.path, path -> new ArrayList<>()).add(record);
        return record;
    }

    /** What was sent to this path to be kept (help/newIssue, sys/setting/netable_result, upload/uploadLog). */
    public synchronized List<JsonObject> kept(String path) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject record : kept.getOrDefault(path, Collections.emptyList())) records.add(record.deepCopy());
        return records;
    }

    /**
     * A PK player shown with no viewer, starting at score 0.
     */
    private JsonObject pkPlayer(String userId, int team) {
        JsonObject player = new JsonObject();
        player.add("user", user(users.get(userId), null));
        player.addProperty("score", 0);
        player.addProperty("team", team);
        player.addProperty("left", false);
        return player;
    }

    /**
     * Matches the player's user id; callers make sure a PK is running first.
     */
    private static JsonObject pkPlayerOf(Room room, String userId) {
        for (JsonElement player : room.pk.getAsJsonArray("players")) {
            if (player.getAsJsonObject().getAsJsonObject("user").get("id").getAsString().equals(userId)) return player.getAsJsonObject();
        }
        return null;
    }

    /** Adds to a player's score and tells the room the player's new total. */
    private void pkScore(Room room, String userId, long points) {
        JsonObject player = pkPlayerOf(room, userId);
        player.addProperty("score", player.get("score").getAsLong() + points);
        JsonObject vote = new JsonObject();
        vote.addProperty("player_id", userId);
        vote.addProperty("d", points);
        vote.addProperty("score", player.get("score").getAsLong());
        server.pushChatRoom(room.id, "pkvote", vote);
    }
}
