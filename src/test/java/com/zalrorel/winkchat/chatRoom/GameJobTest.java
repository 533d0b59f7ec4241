/*
 * Drives the room's games through the app's own screens against the local server that StandIn
 * starts. Each test registers users, signs one of them in through the login page, enters a room
 * and opens a game by tapping its icon in the room's game list. Other users act only through
 * direct requests under their tokens via as(), which swaps the shared http_token and always
 * restores it; the server's api() sets coins and ends ludo games. Progress is polled with
 * StandIn.idleUntil for each stage's fragment under the room's game layout, and coins are read
 * back through the wallet request. Every room screen that enter opens is recorded in rooms so
 * tearDown can destroy it.
 */
package com.zalrorel.winkchat.chatRoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.chatRoom.ludo.LudoCreateFragment;
import com.zalrorel.winkchat.chatRoom.ludo.LudoGameFragment;
import com.zalrorel.winkchat.chatRoom.ludo.LudoResultFragment;
import com.zalrorel.winkchat.chatRoom.ludo.LudoRunningFragment;
import com.zalrorel.winkchat.chatRoom.ludo.LudoWaitingFragment;
import com.zalrorel.winkchat.chatRoom.plate.PlateGameFragment;
import com.zalrorel.winkchat.chatRoom.plate.PlateResultFragment;
import com.zalrorel.winkchat.chatRoom.plate.PlateRunningFragment;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity;
import com.zalrorel.winkchat.view.audio.room.EmptyMicrItemCallback;
import com.zalrorel.winkchat.view.audio.room.dialog.RoomGameListDialog;
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager;
import com.zalrorel.winkchat.view.audio.room.model.LinkState;
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils;
import com.zalrorel.winkchat.view.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The room's games, opened by taps from the room's game list: ludo (with the web game's ranking), the plate, PK. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class GameJobTest {
    /**
     * A fresh server is made per test in setUp and stopped last in tearDown.
     */
    StandIn standIn;
    /**
     * The thread's name as seen after StandIn.start; tearDown puts it back.
     */
    private String mainName;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        mainName = Thread.currentThread().getName();
        Thread.currentThread().setName("main");
        // The permission is granted on the application's shadow, so permission checks made by the
        // room screens find RECORD_AUDIO already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() throws Exception {
        // The ludo game data lives in LudoGameFragment's companion and outlives the test, so it is
        // cleared here; otherwise the next test would start with this game's data.
        LudoGameFragment.Companion.setGameData(null);
        AppManager.getAppManager().finishAllActivity();
        // Each room controller is taken through pause, stop and destroy. One that is already
        // destroyed throws, and that exception is ignored so the remaining screens still get
        // destroyed.
        for (org.robolectric.android.controller.ActivityController<AudioRoomActivity> screen : rooms) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException ignored) { // a screen already destroyed
            }
        }
        // The list is static and outlives this test instance, so it has to be emptied by hand.
        rooms.clear();
        // Runs whatever work is queued on the main looper before the room manager is torn down.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // getInstance() can be null when no room was ever entered, for example when a test failed
        // before enter.
        if (RoomInfoManager.getInstance() != null) RoomInfoManager.getInstance().destroy();
        UserManager.getInstance().exit();
        Thread.currentThread().setName(mainName);
        standIn.stop();
    }

    /** Signs in on the login page (server, then the IM client); returns the user's id. */
    public static String signIn(String token) throws Exception {
        com.zalrorel.winkchat.model.beans.ConfigUtilKt.initStaticConfig(); // as UserManager.refreshUserInfo does
        StandIn.loginPage().login(token);
        // The sign-in completes on other threads, so isLogin is polled before getUserId is read.
        StandIn.idleUntil(() -> UserManager.getInstance().isLogin());
        return UserManager.getInstance().getUserId();
    }

    /** The other user's requests, sent with his token. */
    static void as(String token, Runnable requests) {
        // The current token is saved so it can be put back afterwards.
        String mine = CacheManager.INSTANCE.get("http_token");
        CacheManager.INSTANCE.put("http_token", token);
        try {
            // A failed assertion inside the requests still passes through finally, so the
            // signed-in user's token is restored in every case.
            requests.run();
        } finally {
            // When there was no token before, the key is removed instead of being set to null.
            if (mine == null) CacheManager.INSTANCE.remove("http_token");
            else CacheManager.INSTANCE.put("http_token", mine);
        }
    }

    /** Enters the room from the main home; returns the room screen. */
    static AudioRoomActivity enter(int roomId) throws Exception {
        // The home screen is built but never made visible; it serves only as the context that
        // enterRoom starts the room screen from.
        BaseActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        // Returns at once without idling, because the condition is checked before the looper runs
        // even once.
        StandIn.idleUntil(() -> true);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // enterRoom ends by starting an activity; Robolectric only records that intent, and the
        // wait below picks it up.
        RoomUtils.enterRoom(home, roomId);
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda, which can only read
        // effectively final locals.
        StandIn.idleUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        // The recorded intent is fed to a controller, so the room screen runs with the extras
        // enterRoom put on it.
        org.robolectric.android.controller.ActivityController<AudioRoomActivity> screen = Robolectric.buildActivity(AudioRoomActivity.class, next[0]).setup().visible();
        // The screen is recorded before the wait, so tearDown destroys it even if entering never
        // succeeds.
        rooms.add(screen);
        AudioRoomActivity room = screen.get();
        // Both checks are needed: getInstance() is null until a room manager exists, and
        // isEnterRoomSuccess can only be asked once it does.
        StandIn.idleUntil(() -> RoomInfoManager.getInstance() != null && RoomInfoManager.getInstance().isEnterRoomSuccess());
        return room;
    }

    /** The room screens opened in a test, destroyed after it as a relaunch does (their games' timers stop). */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<AudioRoomActivity>> rooms = new java.util.ArrayList<>();

    /** Enters the room and takes the first free seat. */
    private static AudioRoomActivity enterOnMic(int roomId) throws Exception {
        AudioRoomActivity room = enter(roomId);
        // The seat callback is called directly for seat 0 with the on-mic label, as if that option
        // had been chosen, instead of tapping through the seat's menu.
        new EmptyMicrItemCallback(room, 0).onItemClick(room.getString(R.string.Live_OnMic));
        // Taking a seat finishes asynchronously, and LINKED in MicrListManager marks that it is
        // done.
        StandIn.idleUntil(() -> MicrListManager.INSTANCE.getLinkState() == LinkState.LINKED);
        return room;
    }

    /** Taps the room's game button, then the game's icon in the list. */
    public static void openGame(AudioRoomActivity room, int icon) throws Exception {
        // tap fails the test at once if the game button isn't shown with a size.
        StandIn.tap(room.findViewById(R.id.game));
        RoomGameListDialog[] list = new RoomGameListDialog[1];
        StandIn.idleUntil(() -> {
            // The game list is a dialog fragment, so it is searched for among the activity's
            // fragments; it is used only once its view exists.
            for (Fragment f : room.getSupportFragmentManager().getFragments()) if (f instanceof RoomGameListDialog) list[0] = (RoomGameListDialog) f;
            return list[0] != null && list[0].getView() != null;
        });
        RecyclerView games = list[0].getView().findViewById(R.id.rvGames);
        // Waits until every adapter item has a child view and the list has a height; with four
        // games there must be four children before the loop below can find any icon.
        StandIn.idleUntil(() -> games.getChildCount() == games.getAdapter().getItemCount() && games.getHeight() > 0);
        for (int i = 0; i < games.getChildCount(); i++) {
            View item = games.getChildAt(i);
            // Each item view is itself the ImageView, and it is matched by the resource
            // Robolectric recorded for its drawable, so the order of the games in the list doesn't
            // matter.
            if (icon == shadowOf(((android.widget.ImageView) item).getDrawable()).getCreatedFromResId()) {
                StandIn.tap(item);
                return;
            }
        }
        // Reached only when no item in the list carries the requested icon.
        throw new AssertionError("no such game in the list");
    }

    /** The user's coins in the stand-in's store, as his wallet reads them. */
    static int coin(String token) {
        int[] coin = new int[1];
        // The same wallet request the app makes, sent under the given user's token; the array
        // carries the result out of the lambda.
        as(token, () -> coin[0] = HttpExtendsKt.iPost().rxGetMyMoneyInfo().blockingFirst().result.getCoin());
        return coin[0];
    }

    /**
     * The text of the latest toast, read from toast_tv in its custom view, or null when no toast
     * has been shown.
     */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    /**
     * Returns the root view of one game stage's fragment, or null. The stages are child fragments
     * of the fragment tagged audioRoomGameLayout, each tagged with its class's simple name. A
     * missing or detached parent, a missing stage, or a stage with no view yet all give null,
     * which lets idleUntil poll for a stage.
     */
    static View game(AudioRoomActivity room, Class<? extends Fragment> stage) {
        Fragment parent = room.getSupportFragmentManager().findFragmentByTag("audioRoomGameLayout");
        if (parent == null || !parent.isAdded()) return null;
        Fragment child = parent.getChildFragmentManager().findFragmentByTag(stage.getSimpleName());
        return child == null || child.getView() == null ? null : child.getView();
    }

    @Test
    public void ludoIsMadeJoinedStartedAndTheWebGamesRankingShowsTheWinner() throws Exception {
        String bob = standIn.register("8613800000051", "Bob", "secret1");
        String ann = standIn.register("8613800000052", "Ann", "secret1");
        signIn(bob);
        String bobId = UserManager.getInstance().getUserId();
        int roomId = HttpExtendsKt.iPost().createChatRoom("Bob's games", "", 0, 1, "", 0, false).blockingFirst().result.roomid;
        // Bob makes one entry request into his new room before signing out; the room screen in
        // this test is Ann's.
        HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(roomId), false, "", 0).blockingFirst();
        UserManager.getInstance().exit();
        String annId = signIn(ann);
        AudioRoomActivity room = enterOnMic(roomId);

        openGame(room, R.mipmap.ludo_game_icon);
        StandIn.idleUntil(() -> game(room, LudoCreateFragment.class) != null);
        View create = game(room, LudoCreateFragment.class);
        StandIn.tap(create.findViewById(R.id.playerSit4)); // three seats: refused
        StandIn.tap(create.findViewById(R.id.create));
        // The refused create shows a toast, and playerNumAlert holds the Ludo_sl string formatted
        // with 3.
        assertEquals(room.getString(R.string.ludo_jesrckssyx), toast());
        assertEquals(room.getString(R.string.Ludo_sl, "3"), ((TextView) create.findViewById(R.id.playerNumAlert)).getText().toString());
        StandIn.tap(create.findViewById(R.id.playerSit3)); // two seats
        Thread.sleep(600); // the button takes one tap each 500 ms
        StandIn.tap(create.findViewById(R.id.create)); // no coins for the stake of 200: refused
        // This refusal comes from the server, so the COIN_LOW toast appears only after its answer;
        // that is why it is polled rather than checked at once.
        StandIn.idleUntil(() -> "COIN_LOW".equals(toast()));
        // 210 covers the 200 stake and leaves 10 over, which the check below relies on.
        standIn.server.api().coins(annId, 210);
        Thread.sleep(600);
        StandIn.tap(create.findViewById(R.id.create));
        StandIn.idleUntil(() -> game(room, LudoWaitingFragment.class) != null);
        // The created game is read from LudoGameFragment's companion, where the waiting stage
        // keeps it.
        long gameId = LudoGameFragment.Companion.getGameData().game_id;
        // The two-seat choice is sent as 1100, the same value the banner test below passes to
        // createLudo.
        assertEquals("1100", LudoGameFragment.Companion.getGameData().getSeats());
        // 210 minus the 200 stake leaves 10.
        assertEquals(10, coin(ann)); // the stake taken

        standIn.server.api().coins(bobId, 200);
        // Bob is given exactly the 200 stake, then joins by request under his token, so his wallet
        // drops to 0.
        as(bob, () -> HttpExtendsKt.iPost().joinLudo(String.valueOf(roomId), gameId, 2).blockingFirst());
        assertEquals(0, coin(bob));
        TextView operate = game(room, LudoWaitingFragment.class).findViewById(R.id.operate);
        StandIn.idleUntil(operate::isEnabled); // two players: the creator may start
        // The start button is found by its shown label; tapText fails if no visible view carries
        // that text.
        StandIn.tapText(operate.getRootView(), room.getString(R.string.Ludo_ka));
        StandIn.idleUntil(() -> game(room, LudoRunningFragment.class) != null);

        // The server ends the game with Ann's id first; the result screen then names Ann, as the
        // banner test's "Bob won" does with Bob first.
        standIn.server.api().ludoGameOver(roomId, gameId, annId + "," + bobId);
        StandIn.idleUntil(() -> game(room, LudoResultFragment.class) != null);
        View result = game(room, LudoResultFragment.class);
        assertEquals("Ann", ((TextView) result.findViewById(R.id.nickName)).getText().toString());
        assertEquals("400", ((TextView) result.findViewById(R.id.jbValue)).getText().toString()); // both antes of 200
        // The 10 left after the stake plus the 400 pot gives 410.
        assertEquals(410, coin(ann)); // the pot paid to the winner
    }

    @Test
    public void theOwnerSetsUpAndStartsThePlateWhichTurnsToAWinner() throws Exception {
        String bob = standIn.register("8613800000063", "Bob", "secret1");
        String ann = standIn.register("8613800000064", "Ann", "secret1");
        // signIn returns Ann's id, so she gets 100 coins, exactly the stake chosen below.
        standIn.server.api().coins(signIn(ann), 100);
        int roomId = HttpExtendsKt.iPost().createChatRoom("Ann's plate", "", 0, 1, "", 0, false).blockingFirst().result.roomid;
        // Ann enters without taking a seat; she sets up the plate from the game's set-up stage.
        AudioRoomActivity room = enter(roomId);

        openGame(room, R.mipmap.game_lucky_plate);
        StandIn.idleUntil(() -> game(room, com.zalrorel.winkchat.chatRoom.plate.PlateSetInfoFragment.class) != null);
        View set = game(room, com.zalrorel.winkchat.chatRoom.plate.PlateSetInfoFragment.class);
        StandIn.tap(set.findViewById(R.id.selectCoinBg)); // the stake, chosen from its list
        // The stake list appears only after the tap, and tapText needs it laid out with a height.
        StandIn.idleUntil(() -> set.findViewById(R.id.recyclerView).getHeight() > 0);
        StandIn.tapText(set.findViewById(R.id.recyclerView), "100");
        assertEquals("100", ((TextView) set.findViewById(R.id.jbValue)).getText().toString());
        StandIn.tapText(set, room.getString(R.string.game_join)); // the owner plays too
        StandIn.tap(set.findViewById(R.id.start));
        // Starting asks for confirmation in a dialog, which is then confirmed by its OK label.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        StandIn.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.game_ok));
        StandIn.idleUntil(() -> game(room, PlateRunningFragment.class) != null);

        as(bob, () -> {
            // Under Bob's token, the entry request returns the room's plate under tb, with its
            // ante and game id.
            com.zalrorel.winkchat.model.beans.TurnTable tb = HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(roomId), false, "", 0).blockingFirst().result.tb;
            assertEquals(100, tb.ante);
            long gameId = tb.game_id;
            assertEquals("COIN_LOW", HttpExtendsKt.iPost().turnJoin(String.valueOf(roomId), gameId).blockingFirst().description); // short of the stake
            // Bob's own id, read through userInfo under his token, gets exactly the 100 stake, so
            // the second join succeeds.
            standIn.server.api().coins(HttpExtendsKt.iPost().userInfo("").blockingFirst().result.id, 100);
            HttpExtendsKt.iPost().turnJoin(String.valueOf(roomId), gameId).blockingFirst();
        });
        View running = game(room, PlateRunningFragment.class);
        com.zalrorel.winkchat.view.iwidget.roomPlateGame.PlateView plate = running.findViewById(R.id.plateView);
        // Two players are on the plate: Ann, who joined during set-up, and Bob.
        StandIn.idleUntil(() -> plate.getUserItems().size() == 2);
        StandIn.tap(running.findViewById(R.id.centerImg)); // start
        String[] winner = new String[1]; // the last in the drop order drawn at the start
        // Polls the server as Bob until tb.state is 3, then takes the last id in winers and finds
        // that player's name in players.
        StandIn.idleUntil(() -> {
            as(bob, () -> {
                com.zalrorel.winkchat.model.beans.TurnTable tb = HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(roomId), false, "", 0).blockingFirst().result.tb;
                if (tb != null && tb.state == 3) for (com.zalrorel.winkchat.model.beans.JoinPlayer player : tb.players) {
                    if (player.user_id.equals(tb.winers.get(tb.winers.size() - 1))) winner[0] = player.name;
                }
            });
            return winner[0] != null;
        });
        // The result is awaited in simulated time, at most 300 steps of 100 ms each, which is 30 s
        // of main-looper time with no real waiting.
        for (int i = 0; i < 300 && game(room, PlateResultFragment.class) == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the start animation, then the plate turns
        }
        View result = game(room, PlateResultFragment.class);
        TextView name = result.findViewById(R.id.nickName);
        assertEquals(winner[0], name.getText().toString());
        assertTrue(name.isShown() && name.getWidth() > 0);
        // The winner's and loser's tokens are chosen by the name the server reported.
        String won = winner[0].equals("Ann") ? ann : bob, lost = won.equals(ann) ? bob : ann;
        // Both started with 100 and staked all of it, so the winner holds both stakes, 200, and
        // the loser is left with 0.
        StandIn.idleUntil(() -> coin(won) == 200); // the pot the result shows, paid as the plate ends
        assertEquals(0, coin(lost));
    }

    /** Whether the room's public screen shows this notice. */
    private static boolean notice(AudioRoomActivity room, String text) {
        // Walks the room's message list for a NoticeContent whose text equals the given one
        // exactly.
        for (com.zalrorel.winkchat.view.audio.room.model.ChatMessage message : room.getMsgAdapter().getMsgList()) {
            if (message.getContent() instanceof com.zalrorel.winkchat.view.audio.room.model.NoticeContent
                    && text.equals(((com.zalrorel.winkchat.view.audio.room.model.NoticeContent) message.getContent()).content)) return true;
        }
        return false;
    }

    @Test
    public void aVotePkAmongTwoOnTheMicsEndsWithTheMostVotedFirst() throws Exception {
        String bob = standIn.register("8613800000056", "Bob", "secret1");
        String cid = standIn.register("8613800000057", "Cid", "secret1");
        String dee = standIn.register("8613800000058", "Dee", "secret1");
        // Ann registers and signs in in one step; she enters her room without taking a seat.
        signIn(standIn.register("8613800000059", "Ann", "secret1"));
        int roomId = HttpExtendsKt.iPost().createChatRoom("Ann's PK", "", 0, 1, "", 0, false).blockingFirst().result.roomid;
        AudioRoomActivity room = enter(roomId);
        String[] cidId = new String[1];
        // Bob and then Cid enter and sit by request; each pass overwrites cidId, so it ends
        // holding the id of the last token, Cid.
        for (String token : new String[]{bob, cid}) {
            as(token, () -> {
                HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(roomId), false, "", 0).blockingFirst();
                HttpExtendsKt.iPost().autoSit(String.valueOf(roomId)).blockingFirst(); // Bob on mic 1, Cid on mic 2
                cidId[0] = HttpExtendsKt.iPost().userInfo("").blockingFirst().result.id;
            });
        }
        // Index 2 of the seat list is Cid's mic, so a user there means both sits have reached
        // Ann's screen.
        StandIn.idleUntil(() -> MicrListManager.INSTANCE.getAllMicrListData().get(2).user != null);

        openGame(room, R.mipmap.icon_pk_new);
        // The PK set-up opens as a plain dialog, so it is found through ShadowDialog rather than
        // the fragment manager.
        StandIn.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.zalrorel.winkchat.chatRoom.pk.PkDialog);
        android.app.Dialog pk = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        StandIn.tapText(pk.getWindow().getDecorView(), room.getString(R.string.Live_PopularityVote));
        RecyclerView seats = pk.findViewById(R.id.rc);
        RecyclerView times = pk.findViewById(R.id.rc_time);
        // The view holders at positions 1 and 2 (Bob and Cid) and the first duration must exist
        // before they can be tapped.
        StandIn.idleUntil(() -> seats.findViewHolderForAdapterPosition(2) != null && times.findViewHolderForAdapterPosition(0) != null);
        StandIn.tap(seats.findViewHolderForAdapterPosition(1).itemView);
        StandIn.tap(seats.findViewHolderForAdapterPosition(2).itemView);
        StandIn.tap(times.findViewHolderForAdapterPosition(0).itemView); // a minute
        StandIn.tap(pk.findViewById(R.id.tv_start));
        // isPking is polled, since the PK starts only after the server's answer.
        StandIn.idleUntil(() -> room.isPking());

        as(dee, () -> {
            HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(roomId), false, "", 0).blockingFirst();
            // Dee enters and casts the only vote, for Cid, which puts him ahead of Bob.
            HttpExtendsKt.iPost().pkvote(roomId, cidId[0]).blockingFirst();
        });
        Thread.sleep(600);
        // The game list now holds the icon_pk_quit entry, which leads to the confirm dialog for
        // closing the PK.
        openGame(room, R.mipmap.icon_pk_quit);
        StandIn.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog);
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.right_bt)); // close it
        // With one vote to Bob's none, the first-place notice must name Cid.
        String over = room.getString(R.string.Live_ThisTimePopularityVotePkIsOverShowFirst, "Cid");
        // Each poll advances the main looper by 10 ms of simulated time before checking the public
        // screen.
        StandIn.idleUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)); // the result shows a moment later
            return notice(room, over);
        });
    }

    @Test
    public void aLudoWinIsToldOnTheAllRoomsBannerOfOneElsewhere() throws Exception {
        String cid = standIn.register("8613800000060", "Cid", "secret1");
        String bob = standIn.register("8613800000061", "Bob", "secret1");
        String ann = standIn.register("8613800000062", "Ann", "secret1");
        // Arrays carry the ids out of the lambdas: ids[0] is Bob and ids[1] is Cid.
        int[] roomId = new int[1];
        long[] gameId = new long[1];
        String[] ids = new String[2];
        as(cid, () -> {
            roomId[0] = HttpExtendsKt.iPost().createChatRoom("Cid's ludo", "", 0, 1, "", 0, false).blockingFirst().result.roomid;
            HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(roomId[0]), false, "", 0).blockingFirst();
            ids[1] = HttpExtendsKt.iPost().userInfo("").blockingFirst().result.id;
            standIn.server.api().coins(ids[1], 100);
            // Cid's 100 coins match the 100 passed to createLudo, with the same 1100 seats as the
            // first test.
            HttpExtendsKt.iPost().createLudo(String.valueOf(roomId[0]), 100, "1100", 1, 0).blockingFirst();
            // The game id is read back through the room's ludo info, because the create answer
            // isn't used.
            gameId[0] = HttpExtendsKt.iPost().getLudoInfo(String.valueOf(roomId[0])).blockingFirst().result.info.game_id;
        });
        as(bob, () -> {
            HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(roomId[0]), false, "", 0).blockingFirst();
            HttpExtendsKt.iPost().autoSit(String.valueOf(roomId[0])).blockingFirst();
            ids[0] = HttpExtendsKt.iPost().userInfo("").blockingFirst().result.id;
            standIn.server.api().coins(ids[0], 100);
            HttpExtendsKt.iPost().joinLudo(String.valueOf(roomId[0]), gameId[0], 2).blockingFirst();
        });
        // Cid, who created the game, starts it; Ann hasn't signed in yet.
        as(cid, () -> HttpExtendsKt.iPost().startLudo(String.valueOf(roomId[0]), gameId[0]).blockingFirst());

        signIn(ann);
        // Ann opens only the home and never the room, so the win can reach her only through her
        // socket; that is why status 3 is awaited before the game ends.
        BaseActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        StandIn.idleUntil(() -> com.zalrorel.winkchat.socket.SocketManage.getSocket().getCurrConnStatus() == 3);
        standIn.server.api().ludoGameOver(roomId[0], gameId[0], ids[0] + "," + ids[1]); // Bob won
        // The banner counts as shown once its view has been given a parent.
        StandIn.idleUntil(() -> home.getAllGgView() != null && home.getAllGgView().getMView().getParent() != null);
        assertEquals("x200", ((TextView) home.getAllGgView().getMView().findViewById(R.id.tvCoinCount)).getText().toString()); // both antes
    }

    @Test
    public void aTenDrawOfThePrizeDrawFillsTheBagAndADrawShortOfCoinsOpensTheTopUp() throws Exception {
        String ann = standIn.register("8613800000065", "Ann", "secret1");
        standIn.server.api().coins(signIn(ann), 1010); // ten draws cost 1000, one 10
        int roomId = HttpExtendsKt.iPost().createChatRoom("Ann's draw", "", 0, 1, "", 0, false).blockingFirst().result.roomid;
        AudioRoomActivity room = enter(roomId);
        // The prize draw opens as a separate activity; the intent the room started is fed into a
        // controller.
        openGame(room, R.mipmap.game_duobao);
        com.zalrorel.winkchat.view.RoomPrizeDrawActivity draw = Robolectric.buildActivity(com.zalrorel.winkchat.view.RoomPrizeDrawActivity.class,
                shadowOf(room).getNextStartedActivity()).setup().visible().get();
        // settle waits until the server has been quiet for 300 ms, so the prices are shown.
        StandIn.settle();
        // The third button's price is the ten-draw cost, 1000.
        assertEquals("1000", ((TextView) draw.findViewById(R.id.bt3_bottom)).getText().toString());

        StandIn.tap(draw.findViewById(R.id.bt_bg3)); // ten draws: the board spins, then the ten prizes show
        RecyclerView results = draw.findViewById(R.id.results);
        // Each poll advances 200 ms of simulated time so the spin runs; it ends when the shown
        // results list holds ten prizes.
        StandIn.idleUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return results.isShown() && results.getAdapter().getItemCount() == 10;
        });
        // 1010 minus the 1000 for ten draws leaves 10.
        assertEquals(10, coin(ann));
        // The screen's balance changes separately from the server's, so it is polled.
        StandIn.idleUntil(() -> "10".contentEquals(((TextView) draw.findViewById(R.id.coinValue)).getText()));
        int[] held = new int[1];
        // Adds up n over every slot that getBag(0) returns; the total must reach 10, one for each
        // prize drawn.
        for (com.zalrorel.winkchat.model.beans.BagBean.Slot slot : HttpExtendsKt.iPost().getBag(0).blockingFirst().result.getSlots()) held[0] += slot.getN();
        assertTrue(held[0] >= 10); // each prize, with its count, in the bag
        StandIn.tap(draw.findViewById(R.id.tvList)); // my prizes: the ten, under the draw's time
        com.lt.ltviewsx.lt_recyclerview.LTRecyclerView history = draw.findViewById(R.id.rvList);
        // At least 11 items: the ten prizes plus the draw's time they are listed under.
        StandIn.idleUntil(() -> history.getAdapter() != null && history.getAdapter().getItemCount() >= 11);
        StandIn.tap(draw.findViewById(R.id.ivClose));

        Thread.sleep(500); // the draw buttons take one click each half second
        StandIn.tap(draw.findViewById(R.id.bt_bg3)); // short of coins: told, and the wallet opens to top up
        // The refusal shows as MyWalletActivity being started from the draw screen; each poll
        // takes the next recorded intent until one names it.
        StandIn.idleUntil(() -> {
            android.content.Intent next = shadowOf(draw).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(com.zalrorel.winkchat.view.user.MyWalletActivity.class.getName());
        });
        // The refused draw moves no coins.
        assertEquals(10, coin(ann));
    }

    @Test
    public void theWinnersOfThePrizeDrawShowOnItsNewsLineWithTheirDefaultAvatars() throws Exception {
        String bob = standIn.register("8613800000066", "Bob", "secret1"); // both keep the default avatar
        String ann = standIn.register("8613800000067", "Ann", "secret1");
        // Ann gets 10, exactly the cost of one single draw.
        standIn.server.api().coins(signIn(ann), 10);
        int roomId = HttpExtendsKt.iPost().createChatRoom("Ann's draw", "", 0, 1, "", 0, false).blockingFirst().result.roomid;
        as(bob, () -> { // Bob's draw, from his phone, before she opens hers
            // Bob's own id, read under his token, gets 20, enough for the two single draws.
            standIn.server.api().coins(HttpExtendsKt.iPost().userInfo("").blockingFirst().result.id, 20);
            HttpExtendsKt.iPost().turnWheel(roomId, 1).blockingFirst(); // twice: Robolectric's switcher shows every other entry of the line
            HttpExtendsKt.iPost().turnWheel(roomId, 1).blockingFirst();
        });
        AudioRoomActivity room = enter(roomId);
        openGame(room, R.mipmap.game_duobao);
        com.zalrorel.winkchat.view.RoomPrizeDrawActivity draw = Robolectric.buildActivity(com.zalrorel.winkchat.view.RoomPrizeDrawActivity.class,
                shadowOf(room).getNextStartedActivity()).setup().visible().get();
        StandIn.settle();
        StandIn.tap(draw.findViewById(R.id.bt_bg1)); // her own draw
        android.widget.TextSwitcher news = draw.findViewById(R.id.prizeOtherNickSwitcher);
        java.util.Set<String> shown = new java.util.HashSet<>();
        StandIn.idleUntil(() -> { // the news line turns to the next winner every 3 s
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            // The name is the text before " won ", with a leading space left on it, which is why
            // the check below looks for " Bob" and " Ann".
            if (news.isShown()) shown.add(((TextView) news.getCurrentView()).getText().toString().split(" won ")[0]);
            return shown.contains(" Bob") && shown.contains(" Ann");
        });
        // Her one draw spent all 10 of her coins.
        assertEquals(0, coin(ann));
    }
}
