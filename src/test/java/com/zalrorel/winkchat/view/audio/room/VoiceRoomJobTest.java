/*
 * Robolectric end-to-end tests drive the voice room's screens against the server StandIn starts
 * for each test. Each test registers accounts, signs in through the login page, creates a room
 * with the app's HTTP client and enters it from the main home. It then taps views and polls with
 * StandIn.idleUntil until the screen or the server shows the result. The state the steps share is
 * global: UserManager's session, the "http_token" cache entry that decides which account the HTTP
 * client speaks for, and the RoomInfoManager singleton, which is non-null only while a room is
 * entered. Tests switch users by signing in again, or only for a moment through elsewhere, and
 * tearDown resets all of it so the next test starts signed out with no room.
 */
package com.zalrorel.winkchat.view.audio.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.chatRoom.MicrListManager;
import com.zalrorel.winkchat.chatRoom.bean.MuteStatus;
import com.zalrorel.winkchat.model.beans.ConfigUtilKt;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.module.gift.GiftDialog;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.zalrorel.winkchat.view.login.LoginActivity;
import com.zalrorel.winkchat.view.audio.room.dialog.RoomInviteDialog;
import com.zalrorel.winkchat.view.audio.room.dialog.RoomUserInfoDialog;
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager;
import com.zalrorel.winkchat.view.audio.room.model.ChatMessage;
import com.zalrorel.winkchat.view.audio.room.model.LinkState;
import com.zalrorel.winkchat.view.audio.room.model.MessageContent;
import com.zalrorel.winkchat.view.audio.room.model.MessageType;
import com.zalrorel.winkchat.view.audio.room.model.NoticeContent;
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle;
import com.zalrorel.winkchat.view.audio.room.model.TextContent;
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils;
import com.zalrorel.winkchat.view.follow.FollowUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The voice room: the owner opens and closes it; a listener enters, takes a seat and leaves; a blocked one stays out;
 * members chat in it and send gifts; the owner names hosts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class VoiceRoomJobTest {
    /**
     * Set up fresh in setUp and stopped in tearDown; its register gives back the token that signIn
     * and elsewhere take.
     */
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        // The microphone permission is granted before any room screen is built, so entering a room
        // does not depend on a permission request during a test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // getInstance is null once leave has finished, so destroy only runs when a test ended
        // while still inside a room, for example after a failed assertion.
        if (RoomInfoManager.getInstance() != null) RoomInfoManager.getInstance().destroy();
        // Sign-out comes after the room teardown and before the activities are finished; StandIn
        // is stopped last, after the app-side state it served is cleared.
        UserManager.getInstance().exit(); // signed out as the settings page does, for the tests that follow
        AppManager.getAppManager().finishAllActivity();
        standIn.stop();
    }

    /** Signs in on the login page (server, then the IM client); returns the user's id. */
    private static String signIn(String token) throws Exception {
        // Signing out first makes the login page's flow run even when an earlier call left a
        // session; without it isLogin would already be true and the wait below would return before
        // the new account is in.
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        StandIn.loginPage().login(token);
        // The login runs asynchronously (server, then the IM client), so the user id is read only
        // after the session reports signed in.
        StandIn.idleUntil(() -> UserManager.getInstance().isLogin());
        return UserManager.getInstance().getUserId();
    }

    /** The room's own request, as its create page sends it; returns the room id. */
    private static int createRoom(String name) {
        // Blocks on the first response and reads roomid from its result. The owner is whichever
        // account the cached token belongs to, so a token put into the cache directly, without
        // signing in, also works.
        return HttpExtendsKt.iPost().createChatRoom(name, "", 0, 1, "", 0, false).blockingFirst().result.roomid;
    }

    /** Whether the room's message list shows an item of this type with this text. */
    private static boolean shows(AudioRoomActivity room, MessageType type, String text) {
        // Reads the adapter's list rather than the drawn rows, so it also finds messages scrolled
        // out of view; an empty list gives false.
        for (ChatMessage message : room.getMsgAdapter().getMsgList()) {
            MessageContent content = message.getContent();
            // Only text and notice contents are compared, both by their content field; any other
            // content type never matches, even with the same text.
            if (message.getType() == type && content instanceof TextContent && text.equals(((TextContent) content).content)) return true;
            if (message.getType() == type && content instanceof NoticeContent && text.equals(((NoticeContent) content).content)) return true;
        }
        return false;
    }

    /** The next screen the activity started of this class, built and shown. */
    private static <T extends android.app.Activity> T started(android.app.Activity from, Class<T> type) {
        // Consumes started intents in order and drops those of other classes until one names the
        // wanted class; the intents it skips are gone for later reads.
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null && !type.getName().equals(next.getComponent().getClassName())) ;
        // setup runs the lifecycle through resume and visible attaches the window, so views get
        // laid out and can be tapped and checked for visibility.
        return Robolectric.buildActivity(type, next).setup().visible().get();
    }

    /** What the user's own phone sends meanwhile (his token), while this one is signed in as someone else. */
    private static <T> T elsewhere(String token, java.util.concurrent.Callable<T> request) throws Exception {
        // Only the cached token changes, not UserManager's session, so the request speaks for the
        // other account while the screens stay signed in as the current user.
        String mine = CacheManager.INSTANCE.get("http_token");
        CacheManager.INSTANCE.put("http_token", token);
        try {
            return request.call();
        } finally {
            // Restored in finally, so a request that throws still leaves the signed-in user's
            // token in place for the requests that follow.
            CacheManager.INSTANCE.put("http_token", mine);
        }
    }

    /** The seat grid's item at this position (seat number - 1), as it shows now. */
    private static View seat(AudioRoomActivity room, int position) throws Exception {
        // Position 0 is seat 1, position 1 is seat 2, and so on.
        RecyclerView seats = room.findViewById(R.id.micList);
        // The grid binds its rows after layout, so the holder is polled for before its view is
        // read.
        StandIn.idleUntil(() -> seats.findViewHolderForAdapterPosition(position) != null);
        return seats.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The user card's button with this label. */
    private static View button(RoomUserInfoDialog card, String label) {
        // Each row's label is compared against the wanted text. A label that is absent throws
        // AssertionError, so calling this alone checks that the card offers the button.
        RecyclerView buttons = card.inflate.findViewById(R.id.rc);
        for (int i = 0; i < buttons.getAdapter().getItemCount(); i++) {
            View item = buttons.findViewHolderForAdapterPosition(i).itemView;
            if (label.equals(((TextView) item.findViewById(R.id.tv)).getText().toString())) return item;
        }
        throw new AssertionError("no button " + label);
    }

    /** The names the online list holds (its rows). */
    private static java.util.List<String> names(RoomUserListActivity list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        // The rows come from the list's first fragment; before they load, getDatas may be null and
        // the result is empty, which lets a containsAll check keep polling.
        java.util.List<UserInfo> rows = ((RoomUserListFragment) list.getMfragments().get(0)).getDatas();
        if (rows != null) for (UserInfo row : rows) names.add(row.name);
        return names;
    }

    /** Taps the shown text in the dialog shown last. */
    private static void tapInDialog(String label) {
        // Menus that open one another are each searched in the newest dialog, so a chain of calls
        // such as a menu and then its submenu taps through in order.
        StandIn.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
    }

    /** The chat row's text as the screen shows it: whole, in the chat's list. */
    private static TextView chatText(AudioRoomActivity room, String text) {
        // The text must be inside the chat list itself, not only somewhere on the screen.
        TextView shown = StandIn.findText(room.findViewById(R.id.message_list), text);
        android.graphics.Rect seen = new android.graphics.Rect();
        // Visible only when the row is drawn in full: a 60 px row scrolled so that only 40 px show
        // gives a rect of height 40, not 60, and so null.
        return shown != null && shown.getGlobalVisibleRect(seen) && seen.height() == shown.getHeight() ? shown : null;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a room from the main home; returns the room screen it opens. */
    private static AudioRoomActivity open(int roomId) throws Exception {
        // The home is the context RoomUtils.enterRoom starts from; it is built without visible,
        // since only its started intents are read.
        BaseActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        // One idle pass lets the home's startup run, and the loop below throws away every screen
        // it started, so the next started intent is the room's.
        StandIn.idleUntil(() -> true);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        RoomUtils.enterRoom(home, roomId);
        // A one-element array holds the intent, because the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        StandIn.idleUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        // The room screen is only built and shown here; the server and IM entry may still be
        // running when this returns.
        return Robolectric.buildActivity(AudioRoomActivity.class, next[0]).setup().visible().get();
    }

    private static AudioRoomActivity enter(int roomId) throws Exception {
        AudioRoomActivity room = open(roomId);
        // Waits until the entry has gone through; tests that expect the entry to be refused call
        // open instead.
        StandIn.idleUntil(() -> RoomInfoManager.getInstance() != null && RoomInfoManager.getInstance().isEnterRoomSuccess());
        return room;
    }

    private static void leave(boolean close) throws Exception {
        // The listener is registered before exitRoom so that a callback arriving at once is not
        // missed.
        boolean[] left = new boolean[1];
        RoomInfoManager.getInstance().getRoomEnterAndExitManager().registerLeaveRoomListener((code, pair) -> left[0] = true);
        // true closes the room as its owner; false only leaves it.
        RoomInfoManager.getInstance().getRoomEnterAndExitManager().exitRoom(close);
        // Waits for both the callback and the singleton's removal, so the next signIn or enter
        // starts with no room manager.
        StandIn.idleUntil(() -> left[0] && RoomInfoManager.getInstance() == null);
    }

    @Test
    public void theOwnerOpensHisRoomOnTheMainSeatAndClosesIt() throws Exception {
        signIn(standIn.register("8613800000021", "Ann", "secret1"));
        int roomId = createRoom("Ann's songs");
        AudioRoomActivity room = enter(roomId);
        // The account that created the room enters it as its owner.
        assertEquals(RoomUserStyle.OWNER, RoomInfoManager.getInstance().getUserStyle());
        assertEquals("Ann's songs", text(room, R.id.roomName));
        // The main seat's name arrives after the entry has finished, so it is polled for.
        StandIn.idleUntil(() -> "Ann".equals(text(room, R.id.nickName))); // on the main seat
        // Seat 1 of the grid still shows the join label, so the owner sits on the main seat and
        // not in the grid.
        assertEquals(room.getString(R.string.Live_JoinMic), ((TextView) seat(room, 0).findViewById(R.id.tv_name)).getText().toString());

        leave(true);
        // Closing the room starts the owner's end screen, which is built and then finished so
        // tearDown has no extra screen to close.
        started(room, AudioRoomEndHouseOwnerActivity.class).finish(); // the end screen he is shown
        // The server's status for the room reads 1 after the close.
        assertEquals(1, HttpExtendsKt.iPost().getRoom(roomId).blockingFirst().result.status);
    }

    @Test
    public void aListenerTheOwnerBlockedCantComeBack() throws Exception {
        String bob = standIn.register("8613800000025", "Bob", "secret2");
        // The listener signs in first only to learn his user id; the owner then signs in over him.
        String bobId = signIn(bob);
        signIn(standIn.register("8613800000024", "Ann", "secret1"));
        int roomId = createRoom("Ann's club");
        // The owner's request puts the listener out of the room before he has entered it.
        HttpExtendsKt.iPost().killRoom(String.valueOf(roomId), bobId, true, 0).blockingFirst();

        signIn(bob);
        // open, not enter, because this entry is expected to fail and isEnterRoomSuccess would
        // never become true.
        AudioRoomActivity room = open(roomId);
        TextView toast = room.getCustomToast().getView().findViewById(R.id.tv);
        // The room's own toast view carries the kicked-out text.
        StandIn.idleUntil(() -> toast.getText().toString().equals(room.getString(R.string.Live_BeKickedOut)));
        // The refused entry leaves no room manager behind.
        assertNull(RoomInfoManager.getInstance());
    }

    @Test
    public void aMembersTextShowsInTheRoomChatOfTheNextOne() throws Exception {
        String bob = standIn.register("8613800000027", "Bob", "secret2");
        String ann = standIn.register("8613800000026", "Ann", "secret1");
        signIn(ann);
        int roomId = createRoom("Ann's talk");

        signIn(bob);
        AudioRoomActivity room = enter(roomId);
        // His joined row is his name, a space and the enter title.
        String joined = "Bob " + room.getString(R.string.Live_EnterTitle);
        StandIn.idleUntil(() -> chatText(room, joined) != null); // his joined row
        // The joined row's parent holds no separate view with the name alone, so the name is not
        // shown a second time beside the row.
        assertNull(StandIn.findText((View) chatText(room, joined).getParent(), "Bob")); // the name shows once
        StandIn.tap(room.findViewById(R.id.input_alert));
        // The list size before an empty send; it must not grow.
        int before = room.getMsgAdapter().getMsgList().size();
        StandIn.tap(room.findViewById(R.id.send)); // nothing typed: nothing sent
        // One idle pass lets any send the tap started finish before the size is compared.
        StandIn.idleUntil(() -> true);
        assertEquals(before, room.getMsgAdapter().getMsgList().size());
        ((EditText) room.findViewById(R.id.input)).setText("Hi all");
        // Waiting 600 ms, longer than the button's half-second throttle, makes the next tap count.
        Thread.sleep(600); // the button takes one tap each half second
        StandIn.tap(room.findViewById(R.id.send));
        StandIn.idleUntil(() -> shows(room, MessageType.TEXT, "Hi all") && chatText(room, "Hi all") != null);
        int[] line = new int[2], input = new int[2];
        chatText(room, "Hi all").getLocationInWindow(line);
        room.findViewById(R.id.input).getLocationInWindow(input);
        // The row's bottom must not pass the input bar's top: a row at y 500 that is 40 px high
        // ends at 540, which is fine with the input at 600.
        assertTrue(line[1] + chatText(room, "Hi all").getHeight() <= input[1]); // seen above the input bar while typing
        // He leaves without closing, so the room stays open for the owner.
        leave(false);

        signIn(ann);
        AudioRoomActivity owners = enter(roomId);
        // The owner enters after he has left and still sees his message in the room's chat.
        StandIn.idleUntil(() -> chatText(owners, "Hi all") != null);
        StandIn.tap(owners.findViewById(R.id.input_alert));
        ((EditText) owners.findViewById(R.id.input)).setText("Hello Bob");
        StandIn.tap(owners.findViewById(R.id.send));
        StandIn.idleUntil(() -> { // a new room's chat shows what comes in, one message a tick
            // Each poll moves the main looper's clock 100 ms ahead, so the chat, which takes one
            // message per tick, drains its queue.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return shows(owners, MessageType.TEXT, "Hello Bob");
        });
        leave(false);
    }

    @Test
    public void aGiftToTheOwnerOnHisSeatTakesTheSendersCoins() throws Exception {
        String bob = standIn.register("8613800000029", "Bob", "secret2");
        String ann = standIn.register("8613800000028", "Ann", "secret1");
        signIn(ann);
        int roomId = createRoom("Ann's songs");
        // The listener's token goes into the cache directly so the check-in request credits him
        // without a sign-in; his signIn below replaces the session anyway.
        CacheManager.INSTANCE.put("http_token", bob);
        HttpExtendsKt.iPost().dailySign().blockingFirst(); // the check-in page's request: the day's coins

        signIn(bob);
        AudioRoomActivity room = enter(roomId);
        StandIn.tap(room.findViewById(R.id.gift));
        GiftDialog gifts = (GiftDialog) ShadowDialog.getLatestDialog();
        View panel = gifts.getWindow().getDecorView();
        // The cell's text is the gift's name and price joined by a line break.
        StandIn.idleUntil(() -> StandIn.findText(panel, "Heart\n2") != null); // a cell: the gift's name and price
        // A line count of 2 checks that the cell shows both lines.
        assertEquals(2, StandIn.findText(panel, "Heart\n2").getLineCount()); // shown whole, two lines
        StandIn.tapText(panel, "Heart\n2");
        assertEquals("Heart", gifts.getCurGift().name);
        // The price shown in the cell.
        int price = 2;
        TextView balance = gifts.findViewById(R.id.gift_dialog_coinshow);
        // The balance before sending; the check below makes sure it covers the gift.
        int coins = Integer.parseInt(balance.getText().toString());
        assertTrue(coins >= price);
        RecyclerView receivers = gifts.findViewById(R.id.rc_users);
        StandIn.idleUntil(() -> receivers.findViewHolderForAdapterPosition(0) != null);
        // The first receiver is the owner, on her main seat.
        View ann0 = receivers.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ann", ((TextView) ann0.findViewById(R.id.tvGiftUserName)).getText().toString());
        StandIn.tap(ann0); // Ann, on the owner's seat
        StandIn.tap(gifts.findViewById(R.id.giftDonate));
        // The expected balance after one gift: 10 coins, for example, leave "8".
        String left = String.valueOf(coins - price);
        StandIn.idleUntil(() -> left.equals(balance.getText().toString()));
        // The server's wallet agrees with the panel.
        assertEquals(left, String.valueOf(HttpExtendsKt.iPost().rxGetMyMoneyInfo().blockingFirst().result.getCoin()));
        View strip = room.findViewById(R.id.gift_float_item); // the room's gift strip: from Bob to Ann
        StandIn.idleUntil(() -> strip.isShown() && "Bob".equals(((TextView) strip.findViewById(R.id.from_nick)).getText().toString()));
        assertEquals("Ann", ((TextView) strip.findViewById(R.id.to_nick)).getText().toString());

        // Closing the panel first lets the room's rank entry be seen and tapped.
        gifts.onBackPressed(); // the panel put away; the room's rank entry opens its rank page
        StandIn.idleUntil(() -> room.findViewById(R.id.llRankLayout).isShown());
        StandIn.tap(room.findViewById(R.id.llRankLayout));
        com.zalrorel.winkchat.view.RankListActivity ranks = started(room, com.zalrorel.winkchat.view.RankListActivity.class);
        // The rank page's first fragment shows the sender as its top entry.
        StandIn.idleUntil(() -> "Bob".equals(((TextView) ranks.getMfragments().get(0).getView().findViewById(R.id.tv_name_no1)).getText().toString()));
        leave(false);
        // After leaving, the cache is switched to the owner's token to read her wallet.
        CacheManager.INSTANCE.put("http_token", ann); // the receiver's wallet
        // Her diamonds equal the one gift's price, since her account is new.
        assertEquals(price, HttpExtendsKt.iPost().rxGetMyMoneyInfo().blockingFirst().result.getDiamond());
    }

    @Test
    public void theOwnerMakesAListenerHost() throws Exception {
        String bob = standIn.register("8613800000031", "Bob", "secret2");
        String bobId = signIn(bob);
        signIn(standIn.register("8613800000030", "Ann", "secret1"));
        int roomId = createRoom("Ann's club");
        // With his token, the listener enters the room and takes seat 1 through requests while the
        // owner stays signed in, so she finds him at grid position 0.
        elsewhere(bob, () -> HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(roomId), false, "", 0).blockingFirst());
        elsewhere(bob, () -> HttpExtendsKt.iPost().upMick(roomId, 1).blockingFirst());
        AudioRoomActivity room = enter(roomId);
        StandIn.tap(seat(room, 0)); // his card, from his seat
        StandIn.idleUntil(() -> room.getRoomUserInfoDialog() != null);
        boolean[] done = new boolean[1];
        // The listener reports the result of the card's action; it records only success, so a
        // failed call keeps the wait below polling.
        RoomInfoManager.getInstance().setHandlerUserListener((type, success, error) -> done[0] = success);
        StandIn.tap(button(room.getRoomUserInfoDialog(), room.getString(R.string.room_set_host)));
        // right_bt is the confirm dialog's accepting button here.
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.right_bt)); // confirmed
        StandIn.idleUntil(() -> done[0]);
        leave(false);

        signIn(bob);
        enter(roomId);
        // On his next entry the listener has the host role.
        assertEquals(RoomUserStyle.HOST, RoomInfoManager.getInstance().getUserStyle());
        leave(false);
    }

    @Test
    public void theOwnerInvitesAListenerToASeatAndHeAccepts() throws Exception {
        String bob = standIn.register("8613800000033", "Bob", "secret2");
        String ann = standIn.register("8613800000032", "Ann", "secret1");
        signIn(ann);
        int roomId = createRoom("Ann's club");
        // He enters with his own token so that the invite list holds his row.
        elsewhere(bob, () -> HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(roomId), false, "", 0).blockingFirst());
        AudioRoomActivity owners = enter(roomId);
        // seat 2's menu "invite" lists who is in; his row's button sends the invitation
        StandIn.tap(seat(owners, 1));
        // Seat 2's menu item opens the list of people in the room.
        tapInDialog(owners.getString(R.string.Live_InviteOnMic));
        RoomUserListActivity list = started(owners, RoomUserListActivity.class);
        StandIn.idleUntil(() -> StandIn.findText(list.getWindow().getDecorView(), owners.getString(R.string.Live_InviteOnMic)) != null);
        StandIn.tapText(list.getWindow().getDecorView(), owners.getString(R.string.Live_InviteOnMic));
        // His row's button changes to the invited label once the invitation is sent.
        StandIn.idleUntil(() -> StandIn.findText(list.getWindow().getDecorView(), owners.getString(R.string.Invite_HaveInvited)) != null);
        list.finish();
        leave(false);

        // his phone: the owner's invitation (sent from hers meanwhile) shows; he accepts it
        String me = signIn(bob);
        AudioRoomActivity room = enter(roomId);
        // The owner's invite request, sent with her token while he is inside, names seat 2.
        elsewhere(ann, () -> HttpExtendsKt.iPost().inviteUp(String.valueOf(roomId), me, 2).blockingFirst());
        StandIn.idleUntil(() -> room.getInviteUpDialog() != null && room.getInviteUpDialog().isShowing());
        StandIn.tap(room.getInviteUpDialog().findViewById(R.id.tv_accept));
        // Index 1 in the seat list is seat 2.
        StandIn.idleUntil(() -> MicrListManager.INSTANCE.getIndexInMicrList(me) == 1);
        leave(false);
    }

    @Test
    public void theOwnerLocksASeatNobodyCanTakeAndMutesASpeaker() throws Exception {
        String bob = standIn.register("8613800000035", "Bob", "secret2");
        String ann = standIn.register("8613800000034", "Ann", "secret1");
        signIn(ann);
        int roomId = createRoom("Ann's club");
        elsewhere(bob, () -> HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(roomId), false, "", 0).blockingFirst());
        // He is on seat 1 before the owner enters, so the card tapped below is his.
        elsewhere(bob, () -> HttpExtendsKt.iPost().upMick(roomId, 1).blockingFirst());
        AudioRoomActivity room = enter(roomId);

        StandIn.tap(seat(room, 1));
        tapInDialog(room.getString(R.string.Live_LockMic)); // seat 2's menu
        // A locked seat shows the lock label in place of a name.
        StandIn.idleUntil(() -> room.getString(R.string.Live_LockMic).equals(((TextView) seat(room, 1).findViewById(R.id.tv_name)).getText().toString()));
        StandIn.tap(seat(room, 0)); // Bob's card, from his seat
        StandIn.idleUntil(() -> room.getRoomUserInfoDialog() != null);
        assertEquals("Bob", ((TextView) room.getRoomUserInfoDialog().inflate.findViewById(R.id.nick_name)).getText().toString());
        StandIn.tap(button(room.getRoomUserInfoDialog(), room.getString(R.string.Live_MicPhoneClose)));
        // The muted mark on his seat shows that the mute took effect.
        StandIn.idleUntil(() -> seat(room, 0).findViewById(R.id.iv_no_say).getVisibility() == View.VISIBLE);
        leave(false);

        signIn(bob);
        AudioRoomActivity his = enter(roomId);
        // On his own entry he is muted, as the owner left it.
        assertEquals(MuteStatus.BEMUTED, MicrListManager.INSTANCE.getMuteStatus());
        StandIn.tap(seat(his, 1)); // the locked seat
        TextView toast = his.getCustomToast().getView().findViewById(R.id.tv);
        // Tapping the locked seat only shows the lock toast.
        StandIn.idleUntil(() -> toast.getText().toString().equals(his.getString(R.string.Live_LockMic)));
        // He stays on seat 1, index 0.
        assertEquals(0, MicrListManager.INSTANCE.getIndexInMicrList(UserManager.getInstance().getUserId()));
        leave(false);
    }

    @Test
    public void aListenerAsksForASeatAndTheOwnerSeatsHimFromTheWaitingList() throws Exception {
        String bob = standIn.register("8613800000037", "Bob", "secret2");
        String ann = standIn.register("8613800000036", "Ann", "secret1");
        signIn(ann);
        int roomId = createRoom("Ann's club");
        String bobId = signIn(bob);
        AudioRoomActivity his = enter(roomId);
        assertEquals("Ann's club", text(his, R.id.roomName));
        StandIn.idleUntil(() -> "Ann".equals(text(his, R.id.nickName)));
        // Only the listener is in the room; its owner has not entered.
        assertEquals(1, HttpExtendsKt.iPost().getRoom(roomId).blockingFirst().result.onlines);
        // Tapping a free seat opens a popup whose text joins the waiting list.
        StandIn.tap(seat(his, 0)); // a free seat: a member joins the waiting list
        StandIn.tap(his.getWaitingMicroPopupWindow().getView().findViewById(R.id.tv));
        // The waiting counter shows one request.
        StandIn.idleUntil(() -> "1".equals(text(his, R.id.waiting_mic)));
        assertEquals(LinkState.REQUESTING, MicrListManager.INSTANCE.getLinkState());
        // The screen is finished and the manager destroyed without leave, so the server still
        // holds his request when the owner enters.
        his.finish(); // his phone is put away, still in the room
        StandIn.idleUntil(() -> true);
        RoomInfoManager.getInstance().destroy();

        signIn(ann);
        AudioRoomActivity room = enter(roomId);
        StandIn.idleUntil(() -> "1".equals(text(room, R.id.waiting_mic)));
        // The counter opens the waiting list; its first row is his request.
        StandIn.tap(room.findViewById(R.id.waiting_mic));
        RecyclerView waiting = room.getWaitingMicroPopupWindow().getView().findViewById(R.id.rc);
        StandIn.idleUntil(() -> waiting.findViewHolderForAdapterPosition(0) != null);
        StandIn.tap(waiting.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_accept));
        // He is on seat 1 and the waiting counter is back to zero.
        StandIn.idleUntil(() -> MicrListManager.INSTANCE.getIndexInMicrList(bobId) == 0 && "0".equals(text(room, R.id.waiting_mic)));
        leave(false);

        // he leaves the seat from the seat list's popup
        signIn(bob);
        AudioRoomActivity again = enter(roomId);
        // His name on seat 1 confirms the owner's seating kept him there.
        StandIn.idleUntil(() -> "Bob".equals(((TextView) seat(again, 0).findViewById(R.id.tv_name)).getText().toString()));
        // Tapping another seat while seated brings up a popup whose text leaves the seat.
        StandIn.tap(seat(again, 1));
        StandIn.tap(again.getWaitingMicroPopupWindow().getView().findViewById(R.id.tv)); // "leave the seat"
        StandIn.idleUntil(() -> MicrListManager.INSTANCE.getIndexInMicrList(bobId) < 0);
        leave(false);
        // After his leave, the server counts no one in the room.
        assertEquals(0, HttpExtendsKt.iPost().getRoom(roomId).blockingFirst().result.onlines);
    }

    @Test
    public void theRoomsNoticeShowsToWhoeverEnters() throws Exception {
        // Loads the static config the same way the app's start does before any room screen opens.
        ConfigUtilKt.initStaticConfig(); // as the app's start does
        String bob = standIn.register("8613800000039", "Bob", "secret2");
        signIn(standIn.register("8613800000038", "Ann", "secret1"));
        // The second argument is the room's notice text.
        int roomId = HttpExtendsKt.iPost().createChatRoom("Ann's songs", "Songs at nine", 0, 1, "", 0, false).blockingFirst().result.roomid;

        signIn(bob);
        AudioRoomActivity room = enter(roomId); // the room's enter event welcomes him with the notice
        // The notice arrives as a NOTICE message in the chat list.
        StandIn.idleUntil(() -> shows(room, MessageType.NOTICE, "Songs at nine"));
        StandIn.settle();
        leave(false);
    }

    @Test
    public void theOwnerSeesWhoIsInFollowsAListenerFromHisCardAndRemovesHim() throws Exception {
        String bob = standIn.register("8613800000041", "Bob", "secret2");
        String ann = standIn.register("8613800000040", "Ann", "secret1");
        String bobId = signIn(bob);
        signIn(ann);
        int roomId = createRoom("Ann's club");
        elsewhere(bob, () -> HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(roomId), false, "", 0).blockingFirst());
        elsewhere(bob, () -> HttpExtendsKt.iPost().upMick(roomId, 1).blockingFirst());
        AudioRoomActivity room = enter(roomId);

        // The online count opens the list of who is in.
        StandIn.tap(room.findViewById(R.id.onlineMask));
        RoomUserListActivity list = started(room, RoomUserListActivity.class);
        // Both names must be present; the rows load after the screen opens, so it polls.
        StandIn.idleUntil(() -> names(list).containsAll(java.util.Arrays.asList("Bob", "Ann")));
        list.finish();

        StandIn.tap(seat(room, 0)); // his card, from his seat
        StandIn.idleUntil(() -> room.getRoomUserInfoDialog() != null);
        RoomUserInfoDialog card = room.getRoomUserInfoDialog();
        StandIn.tap(card.inflate.findViewById(R.id.ll_follow));
        TextView follow = card.inflate.findViewById(R.id.tv_follow);
        // The follow button's label switching to unfollow shows the request went through.
        StandIn.idleUntil(() -> room.getString(R.string.IM_UnFollow).equals(follow.getText().toString()));
        // The server's follow state for his account confirms it.
        assertTrue(FollowUtil.INSTANCE.isFollow(HttpExtendsKt.iPost().rxGetUserInfo(bobId, "").blockingFirst().result.follow_state));

        StandIn.tap(button(card, room.getString(R.string.Live_KickOut)));
        // Here left_bt confirms the kick.
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.left_bt)); // confirmed
        // The kick shows a notice with his name in the chat, and his seat goes back to the join
        // label.
        StandIn.idleUntil(() -> shows(room, MessageType.NOTICE, "Bob" + room.getString(R.string.Live_KickedOutOfRoom))
                && room.getString(R.string.Live_JoinMic).equals(((TextView) seat(room, 0).findViewById(R.id.tv_name)).getText().toString()));
        leave(false);
    }

    @Test
    public void aListenerTheOwnerMutedFromHisCardCantChat() throws Exception {
        String bob = standIn.register("8613800000043", "Bob", "secret2");
        String ann = standIn.register("8613800000042", "Ann", "secret1");
        signIn(ann);
        int roomId = createRoom("Ann's club");
        elsewhere(bob, () -> HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(roomId), false, "", 0).blockingFirst());
        elsewhere(bob, () -> HttpExtendsKt.iPost().upMick(roomId, 1).blockingFirst());
        AudioRoomActivity room = enter(roomId);
        StandIn.tap(seat(room, 0));
        StandIn.idleUntil(() -> room.getRoomUserInfoDialog() != null);
        boolean[] done = new boolean[1];
        // The captured success flag is part of the wait below, next to the chat notice.
        RoomInfoManager.getInstance().setHandlerUserListener((type, success, error) -> done[0] = success);
        StandIn.tap(button(room.getRoomUserInfoDialog(), room.getString(R.string.ChatRoom_Mute)));
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.right_bt)); // confirmed
        StandIn.idleUntil(() -> { // the chat tells of it, one message a tick
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return done[0] && shows(room, MessageType.NOTICE, "Bob" + room.getString(R.string.Live_BannedToPost));
        });
        // The card shown now; the wait below needs a different instance, so a new card was opened.
        RoomUserInfoDialog before = room.getRoomUserInfoDialog();
        StandIn.tap(seat(room, 0)); // his card again offers Unmute
        StandIn.idleUntil(() -> room.getRoomUserInfoDialog() != before);
        // button throws when the label is absent, so this call checks that the new card offers
        // Unmute.
        button(room.getRoomUserInfoDialog(), room.getString(R.string.Live_CancelMute));
        leave(false);

        signIn(bob);
        AudioRoomActivity his = enter(roomId);
        // A muted listener enters with the MUTE style.
        assertEquals(RoomUserStyle.MUTE, RoomInfoManager.getInstance().getUserStyle());
        StandIn.tap(his.findViewById(R.id.input_alert));
        ((EditText) his.findViewById(R.id.input)).setText("Hi all");
        StandIn.tap(his.findViewById(R.id.send));
        TextView toast = his.getCustomToast().getView().findViewById(R.id.tv);
        // The send fails with the failure toast.
        StandIn.idleUntil(() -> toast.getText().toString().equals(his.getString(R.string.Error_MessageSendFailed)));
        // His text never enters the chat list.
        assertFalse(shows(his, MessageType.TEXT, "Hi all"));
        leave(false);
    }

    @Test
    public void aMemberSharesTheRoomThroughTheSystemShareSheet() throws Exception {
        String bob = standIn.register("8613800000045", "Bob", "secret2");
        signIn(standIn.register("8613800000044", "Ann", "secret1"));
        int roomId = createRoom("Ann's club");
        signIn(bob);
        AudioRoomActivity room = enter(roomId);

        StandIn.tap(room.findViewById(R.id.invite));
        RoomInviteDialog[] sheet = new RoomInviteDialog[1];
        // The invite sheet is a fragment; it is polled for until it is attached and has a view.
        StandIn.idleUntil(() -> (sheet[0] = (RoomInviteDialog) room.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RoomInviteDialog).findFirst().orElse(null)) != null && sheet[0].getView() != null);
        RecyclerView channels = sheet[0].getView().findViewById(R.id.shareItemListView);
        // The last channel in the list is the system share sheet.
        int last = channels.getAdapter().getItemCount() - 1; // the system's share sheet
        // Scrolling first brings the last item into view so that it gets bound.
        channels.scrollToPosition(last);
        StandIn.idleUntil(() -> channels.findViewHolderForAdapterPosition(last) != null);
        StandIn.tap(channels.findViewHolderForAdapterPosition(last).itemView);
        Intent[] send = new Intent[1];
        StandIn.idleUntil(() -> (send[0] = shadowOf(room).getNextStartedActivity()) != null && Intent.ACTION_SEND.equals(send[0].getAction()));
        // The shared text carries the room id as a room_id parameter.
        assertTrue(send[0].getStringExtra(Intent.EXTRA_TEXT).contains("room_id=" + roomId));
        leave(false);
    }

    @Test
    public void aListenerLeavesAndTheOwnerClosesTheRoomFromItsSettingsAndSeesItsEndScreen() throws Exception {
        String bob = standIn.register("8613800000047", "Bob", "secret2");
        String ann = standIn.register("8613800000046", "Ann", "secret1");
        signIn(ann);
        int roomId = createRoom("Ann's club");
        signIn(bob);
        AudioRoomActivity his = enter(roomId);
        StandIn.tap(his.findViewById(R.id.close_room));
        // right_bt confirms leaving the room.
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.right_bt)); // "leave"
        StandIn.idleUntil(() -> his.isFinishing() && RoomInfoManager.getInstance() == null);
        // After he leaves, the server counts no one in the room.
        assertEquals(0, HttpExtendsKt.iPost().getRoom(roomId).blockingFirst().result.onlines);

        signIn(ann);
        AudioRoomActivity room = enter(roomId);
        // The manage menu's settings item opens the settings screen.
        StandIn.tap(room.findViewById(R.id.function_list)); // the manage menu
        tapInDialog(room.getString(R.string.Live_PopSetting));
        com.zalrorel.winkchat.chatRoom.RoomSettingActivity settings = started(room, com.zalrorel.winkchat.chatRoom.RoomSettingActivity.class);
        // The close button gets its listener once the room's data has loaded.
        StandIn.idleUntil(() -> settings.findViewById(R.id.closeRoom).hasOnClickListeners()); // the room loaded
        View close = settings.findViewById(R.id.closeRoom);
        // Scrolls the close button into view.
        close.requestRectangleOnScreen(new android.graphics.Rect(0, 0, close.getWidth(), close.getHeight()), true); // scrolled to
        // The scroll runs on the main looper, so it is idled before the tap.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        StandIn.tap(close);
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.right_bt)); // "close"
        Intent[] end = new Intent[1];
        // Closing from the settings starts the owner's end screen from the room screen.
        StandIn.idleUntil(() -> (end[0] = shadowOf(room).getNextStartedActivity()) != null);
        AudioRoomEndHouseOwnerActivity screen = Robolectric.buildActivity(AudioRoomEndHouseOwnerActivity.class, end[0]).setup().visible().get();
        // The end screen counts two visitors, the owner and the listener.
        assertEquals("2", text(screen, R.id.total_user)); // Ann and Bob came
        // The back button finishes the end screen.
        StandIn.tap(screen.findViewById(R.id.ivBack));
        assertTrue(screen.isFinishing());
        // The server's status for the room reads 1 after the close.
        assertEquals(1, HttpExtendsKt.iPost().getRoom(roomId).blockingFirst().result.status);
        screen.finish();
    }

    @Test
    public void theListenersSeeTheEndScreenWhenTheOwnerClosesTheRoom() throws Exception {
        String bob = standIn.register("8613800000049", "Bob", "secret2");
        String ann = standIn.register("8613800000048", "Ann", "secret1");
        signIn(ann);
        int roomId = createRoom("Ann's club");
        signIn(bob);
        AudioRoomActivity room = enter(roomId);

        // The close request goes out with the owner's token while the listener's screen is open.
        elsewhere(ann, () -> HttpExtendsKt.iPost().closeRoom(String.valueOf(roomId)).blockingFirst()); // from her phone
        AudioRoomEndAudienceActivity[] end = new AudioRoomEndAudienceActivity[1];
        // Each poll builds the end screen once its intent appears, then waits for the owner's name
        // to show on it.
        StandIn.idleUntil(() -> {
            Intent next = shadowOf(room).getNextStartedActivity();
            if (next != null) end[0] = Robolectric.buildActivity(AudioRoomEndAudienceActivity.class, next).setup().visible().get();
            return end[0] != null && "Ann".equals(text(end[0], R.id.tvName));
        });
        // The room screen finishes as its end screen opens.
        assertTrue(room.isFinishing());
        StandIn.tap(end[0].findViewById(R.id.ivBack));
        assertTrue(end[0].isFinishing());
    }

    /** The charm value a seat of the grid shows. */
    private static String charm(AudioRoomActivity room, int position) throws Exception {
        View seat = seat(room, position);
        // null when the charm badge is hidden, which tells charm values being off apart from a
        // value of "0".
        return seat.findViewById(R.id.flCharm).isShown() ? ((TextView) seat.findViewById(R.id.tvCharm)).getText().toString() : null;
    }

    @Test
    public void theOwnerMakesAnEmptySeatTheHostSeatAndResetsTheCharmOfALockedOne() throws Exception {
        String bob = standIn.register("8613800000070", "Bob", "secret2");
        String bobId = signIn(bob);
        // The owner gets 10 coins on the server for the gift below; signIn gives back her id.
        standIn.server.api().coins(signIn(standIn.register("8613800000071", "Ann", "secret1")), 10);
        int roomId = createRoom("Ann's club");
        elsewhere(bob, () -> HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(roomId), false, "", 0).blockingFirst());
        // Seat 3 is grid position 2.
        elsewhere(bob, () -> HttpExtendsKt.iPost().upMick(roomId, 3).blockingFirst());
        // Charm values are turned on for the room before the gift is sent.
        HttpExtendsKt.iPost().toggleMicCharm(String.valueOf(roomId), true).blockingFirst(); // charm values on
        // A gift worth 2 from the owner to the listener, which puts 2 on his seat's charm.
        HttpExtendsKt.iPost().roomDonate(roomId, "[\"" + bobId + "\"]", 2, 1, "h1", false, false, 1, false).blockingFirst(); // a heart: 2
        AudioRoomActivity room = enter(roomId);

        StandIn.tap(seat(room, 1)); // seat 2, empty
        // The seat menu's order setting opens a submenu holding the host-seat item.
        tapInDialog(room.getString(R.string.Live_MicOrderSetting));
        tapInDialog(room.getString(R.string.Live_SetHostSeat));
        StandIn.idleUntil(() -> seat(room, 1).findViewById(R.id.seatTag).isShown());
        // The seat's tag shows the host label.
        assertEquals(room.getString(R.string.Live_Host), ((TextView) seat(room, 1).findViewById(R.id.seatTag)).getText().toString());

        // His seat shows charm 2 before it is locked.
        assertEquals("2", charm(room, 2)); // Bob's seat, locked now: its charm stays until reset
        // Locked through a request while the screen is open; the grid updates on its own.
        HttpExtendsKt.iPost().lockMicr(String.valueOf(roomId), 3).blockingFirst();
        StandIn.idleUntil(() -> room.getString(R.string.Live_LockMic).equals(((TextView) seat(room, 2).findViewById(R.id.tv_name)).getText().toString()));
        StandIn.tap(seat(room, 2));
        tapInDialog(room.getString(R.string.Live_ClearCharm));
        // The clear action asks for confirmation before it runs.
        tapInDialog(room.getString(R.string.Common_Sure));
        // The locked seat's charm is reset to zero.
        StandIn.idleUntil(() -> "0".equals(charm(room, 2)));
        leave(false);
    }

    @Test
    public void theOwnerTurnsOnCharmValuesAndOffThePublicChatForWhoeverIsIn() throws Exception {
        String bob = standIn.register("8613800000072", "Bob", "secret2");
        signIn(standIn.register("8613800000073", "Ann", "secret1"));
        int roomId = createRoom("Ann's club");
        AudioRoomActivity room = enter(roomId);

        StandIn.tap(room.findViewById(R.id.function_list)); // the manager's sheet
        tapInDialog(room.getString(R.string.Live_MicOrderCharm));
        // With charm values on, seat 1 shows 0 even though it is empty.
        StandIn.idleUntil(() -> "0".equals(charm(room, 0)));
        Thread.sleep(600); // the button takes one tap each 500 ms
        StandIn.tap(room.findViewById(R.id.function_list));
        tapInDialog(room.getString(R.string.Live_CloseChat));
        // Closing the public chat posts a notice in the chat.
        StandIn.idleUntil(() -> shows(room, MessageType.NOTICE, room.getString(R.string.Live_ChatClosed)));
        leave(false);

        signIn(bob); // whoever comes in sees both
        AudioRoomActivity his = enter(roomId);
        // The listener who enters later sees the charm values.
        StandIn.idleUntil(() -> "0".equals(charm(his, 0)));
        // He also enters with the public chat closed.
        assertTrue(RoomInfoManager.getInstance().isClearMsging());
        leave(false);
    }

    @Test
    public void theOwnerInvitesAFanWhoComesInFromTheInviteInHisChat() throws Exception {
        String bob = standIn.register("8613800000074", "Bob", "secret2");
        String ann = standIn.register("8613800000075", "Ann", "secret1");
        String annId = signIn(ann);
        int roomId = createRoom("Ann's club");
        // The listener follows the owner with his own token.
        elsewhere(bob, () -> HttpExtendsKt.iPost().follow(annId, 0).blockingFirst()); // a fan of hers
        AudioRoomActivity room = enter(roomId);

        StandIn.tap(room.findViewById(R.id.invite));
        RoomInviteDialog[] sheet = new RoomInviteDialog[1];
        StandIn.idleUntil(() -> (sheet[0] = (RoomInviteDialog) room.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RoomInviteDialog).findFirst().orElse(null)) != null && sheet[0].getView() != null);
        // The sheet's window, which holds her fans.
        View window = sheet[0].getDialog().getWindow().getDecorView();
        StandIn.idleUntil(() -> StandIn.findText(window, "Bob") != null);
        // The sheet is as wide as the room's screen.
        assertEquals(room.getWindow().getDecorView().getWidth(), window.getWidth()); // the sheet has the screen's width
        StandIn.tapText(window, room.getString(R.string.Invite_invite));
        // The invite button changes to the invited label.
        StandIn.idleUntil(() -> StandIn.findText(window, room.getString(R.string.Invite_HaveInvited)) != null);
        leave(false);

        signIn(bob); // his chat with her shows the invite; a tap on it brings him in
        // The home is built and its started screens are drained so that only his chat's intent
        // remains.
        BaseActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get(); // the home, under his chat
        StandIn.idleUntil(() -> true);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // His chat with the owner opens with her id as its session.
        com.zalrorel.winkchat.view.msg.P2PChatActivity chat = Robolectric.buildActivity(com.zalrorel.winkchat.view.msg.P2PChatActivity.class, new Intent()
                .putExtra(com.zalrorel.winkchat.view.msg.P2PChatActivity.SESSION_ID, annId).putExtra(com.zalrorel.winkchat.view.msg.P2PChatActivity.SESSION_NAME, "Ann")).setup().visible().get();
        // The invite card arrives through the IM link, so it is polled for until it shows.
        StandIn.idleUntil(() -> chat.getWindow().getDecorView().findViewById(R.id.room_invite) != null && chat.getWindow().getDecorView().findViewById(R.id.room_invite).isShown());
        StandIn.tap(chat.getWindow().getDecorView().findViewById(R.id.room_invite));
        Intent[] next = new Intent[1];
        // The card's tap starts the room, and the intent is read from the application's started
        // activities.
        StandIn.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Robolectric.buildActivity(AudioRoomActivity.class, next[0]).setup().visible();
        StandIn.idleUntil(() -> RoomInfoManager.getInstance() != null && RoomInfoManager.getInstance().isEnterRoomSuccess());
        // He is in the room the owner invited him to.
        assertEquals(roomId, RoomInfoManager.getInstance().getChatRoomInfo().roomid);
        leave(false);
    }

    @Test
    public void theOwnerTurnsThePublicChatOffAndOnAndHerChatShowsEachNotice() throws Exception {
        String bob = standIn.register("8613800000076", "Bob", "secret2");
        signIn(standIn.register("8613800000077", "Ann", "secret1"));
        int roomId = createRoom("Ann's club");
        AudioRoomActivity room = enter(roomId);
        // The notice row begins with a space and the title, then the notice text.
        String notice = " " + room.getString(R.string.Live_SystemNotification); // the row: icon, title, then the notice

        StandIn.tap(room.findViewById(R.id.function_list)); // the manager's sheet
        tapInDialog(room.getString(R.string.Live_CloseChat));
        // The closed-chat notice shows in the chat in full.
        StandIn.idleUntil(() -> chatText(room, notice + room.getString(R.string.Live_ChatClosed)) != null);
        Thread.sleep(600); // the button takes one tap each 500 ms
        StandIn.tap(room.findViewById(R.id.function_list));
        tapInDialog(room.getString(R.string.Live_OpenChat));
        // Reopening posts a second notice.
        StandIn.idleUntil(() -> chatText(room, notice + room.getString(R.string.Live_PublicScreenOpened)) != null);
        leave(false);
        // The enter data for a later visitor shows the chat as not silent.
        assertFalse(elsewhere(bob, () -> HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(roomId), false, "", 0).blockingFirst().result.silent)); // on again for whoever comes in
    }

    @Test
    public void theOwnerBlocksAListenerFromHisCardAndTheCardCloses() throws Exception {
        String bob = standIn.register("8613800000079", "Bob", "secret2");
        String bobId = signIn(bob);
        signIn(standIn.register("8613800000078", "Ann", "secret1"));
        int roomId = createRoom("Ann's club");
        elsewhere(bob, () -> HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(roomId), false, "", 0).blockingFirst());
        elsewhere(bob, () -> HttpExtendsKt.iPost().upMick(roomId, 1).blockingFirst());
        AudioRoomActivity room = enter(roomId);
        StandIn.tap(seat(room, 0)); // his card, from his seat
        StandIn.idleUntil(() -> room.getRoomUserInfoDialog() != null);
        RoomUserInfoDialog card = room.getRoomUserInfoDialog();
        // The card's more button opens a menu with the block item.
        StandIn.tap(card.inflate.findViewById(R.id.more));
        tapInDialog(room.getString(R.string.Privacy_BlockUser));
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.right_bt)); // "block"
        StandIn.idleUntil(() -> {
            // A synchronous call to the blocked list, run on each poll until his id is in it.
            for (com.zalrorel.winkchat.model.beans.ContactBlocked blocked : HttpExtendsKt.iPost().getBlocked("", 20).execute().body().getResult())
                if (bobId.equals(blocked.getId())) return true;
            return false;
        });
        // settle lets the card's dismissal run before its state is checked.
        StandIn.settle();
        // Blocking closes his card.
        assertFalse(card.dialog.isShowing()); // his card is closed
        leave(false);
    }

    @Test
    public void aMemberWhoSwitchesTheGiftPanelsTabsWhileItLoadsLeavesNoTabWaitingBehind() throws Exception {
        // The owner's token goes into the cache without a sign-in, so she owns the room the
        // listener then enters.
        CacheManager.INSTANCE.put("http_token", standIn.register("8613800000080", "Ann", "secret1"));
        int roomId = createRoom("Ann's songs");
        signIn(standIn.register("8613800000081", "Bob", "secret2"));
        AudioRoomActivity room = enter(roomId);
        GiftDialog gifts;
        // The taps run while the test holds StaticConfig.Companion's monitor, so any code that
        // synchronizes on it waits until both tab taps are done.
        synchronized (com.zalrorel.winkchat.model.beans.StaticConfig.Companion) { // the panel's config comes slowly
            StandIn.tap(room.findViewById(R.id.gift));
            gifts = (GiftDialog) ShadowDialog.getLatestDialog();
            // The bags tab is tapped and then at once the package tab, so the bags tab's load is
            // still waiting when the second tab is chosen.
            StandIn.tap(gifts.findViewById(R.id.tvBagTitle)); // the lucky bags, then at once the package
            StandIn.tap(gifts.findViewById(R.id.tvPackageTitle));
        }
        androidx.viewpager2.widget.ViewPager2 pages = gifts.findViewById(R.id.scrPlugin);
        // The panel scope's Job is read once, to inspect its child jobs below.
        kotlinx.coroutines.Job panel = gifts.getScope().getCoroutineContext().get(kotlinx.coroutines.Job.Key);
        StandIn.idleUntil(() -> { // the package shows, and the bags' wait, given up at the second tap, has ended
            // The pager must show the package adapter, the result the package's deferred holds.
            if (pages.getAdapter() == null || pages.getAdapter() != gifts.getGiftView().getPackageAdapterAwait().getValue()) return false;
            for (java.util.Iterator<kotlinx.coroutines.Job> it = panel.getChildren().iterator(); it.hasNext(); )
                if (it.next().isCancelled()) return false;
            return true;
        });
        leave(false);
    }

    /** The user on the room's seats with this id (the seat list the grid shows). */
    private static UserInfo seated(String userId) {
        for (com.zalrorel.winkchat.chatRoom.bean.MicrListBean seat : RoomInfoManager.getInstance().getRoomData().getSeats())
            if (seat.user != null && userId.equals(seat.user.id)) return seat.user;
        // Fails when the id is on no seat.
        throw new AssertionError("not seated: " + userId);
    }

    @Test
    public void aListenerWhoPutsOnAHeadRingLeavesTheOtherSeatsTheirOwn() throws Exception {
        String bob = standIn.register("8613800000081", "Bob", "secret2");
        String carl = standIn.register("8613800000082", "Carl", "secret3");
        String bobId = signIn(bob), carlId = signIn(carl);
        signIn(standIn.register("8613800000083", "Ann", "secret1"));
        int roomId = createRoom("Ann's club");
        // Both listeners enter with their own tokens, then take seats 1 and 2.
        for (String token : new String[]{bob, carl}) elsewhere(token, () -> HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(roomId), false, "", 0).blockingFirst());
        elsewhere(bob, () -> HttpExtendsKt.iPost().upMick(roomId, 1).blockingFirst());
        elsewhere(carl, () -> HttpExtendsKt.iPost().upMick(roomId, 2).blockingFirst());
        enter(roomId);
        // each puts on a ring, as the room's user-data event tells it
        com.zalrorel.winkchat.bus.RxBus2.getInstance().post(new com.zalrorel.winkchat.model.beans.bag.GoodsDressUpUse("ring-bob.svga", bobId, 1));
        StandIn.idleUntil(() -> "ring-bob.svga".equals(seated(bobId).headRingUrl));
        com.zalrorel.winkchat.bus.RxBus2.getInstance().post(new com.zalrorel.winkchat.model.beans.bag.GoodsDressUpUse("ring-carl.svga", carlId, 1));
        StandIn.idleUntil(() -> "ring-carl.svga".equals(seated(carlId).headRingUrl));
        // The second ring changed only the second seat; the first listener keeps his own.
        assertEquals("ring-bob.svga", seated(bobId).headRingUrl); // Bob's stays on
        leave(false);
    }

    @Test
    public void theHostAndMuteListsClosedAreNoLongerKeptByTheRoom() throws Exception {
        signIn(standIn.register("8613800000084", "Ann", "secret1"));
        AudioRoomActivity room = enter(createRoom("Ann's club"));
        // The host list is opened twice with the mute list between, so a closed dialog is reopened
        // as well.
        for (int list : new int[]{R.string.Live_HostList, R.string.Live_MuteList, R.string.Live_HostList}) {
            // Waiting 600 ms makes each tap count under the 500 ms throttle.
            Thread.sleep(600); // the button takes one tap each 500 ms
            StandIn.tap(room.findViewById(R.id.function_list)); // the manager's sheet
            tapInDialog(room.getString(list));
            android.app.Dialog shown = ShadowDialog.getLatestDialog();
            assertTrue(shown instanceof com.zalrorel.winkchat.view.audio.room.dialog.RoomHostOrMuteDialog && shown.isShowing());
            // The back key closes the dialog.
            shown.onBackPressed(); // closed with the back key
            StandIn.idleUntil(() -> !shown.isShowing());
        }
        for (String field : new String[]{"hostListChangeListeners", "muteListChangeListeners", "handlerUserListener"}) {
            // Private fields of RoomInfoManager are read by reflection.
            java.lang.reflect.Field listeners = RoomInfoManager.class.getDeclaredField(field);
            listeners.setAccessible(true);
            Object held = listeners.get(RoomInfoManager.getInstance());
            // A list field is checked element by element; a single listener is wrapped so the same
            // loop checks it.
            for (Object listener : held instanceof java.util.List ? (java.util.List<?>) held : java.util.Collections.singletonList(held))
                assertFalse(field, listener instanceof com.zalrorel.winkchat.view.audio.room.dialog.RoomHostOrMuteDialog);
        }
        leave(false);
    }

    @Test
    public void aGuestWhoCannotReachTheServerIsToldTheRoomDidNotOpen() throws Exception {
        signIn(standIn.register("8613800000085", "Ann", "secret1"));
        // The room's info is fetched while signed in, for the intent built below.
        com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean info = HttpExtendsKt.iPost().getRoom(createRoom("Ann's club")).blockingFirst().result;
        UserManager.getInstance().exit(); // a guest on this device
        standIn.stop(); // and the server out of its reach
        // The room screen is built straight from an intent with the info and an empty password.
        AudioRoomActivity room = Robolectric.buildActivity(AudioRoomActivity.class, new Intent().putExtra("roomInfo", info).putExtra("pwd", "")).setup().visible().get();
        // The failed entry leaves no room manager.
        StandIn.idleUntil(() -> RoomInfoManager.getInstance() == null); // the entry ends as failed
        // The clock moves 3 seconds ahead so that the screen's delayed finish after its tip runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(room.isFinishing()); // and the room screen closes after its tip
    }
}
