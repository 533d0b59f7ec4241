/*
 * Plays a full rock-paper-scissors bout on the room screen against a second account. That
 * account's moves are the app's own HTTP requests sent under its token. Each step taps and then
 * waits with StandIn.idleUntil until the view or the server reaches a state, so the order is
 * fixed. Bob is queued before Ann taps start, the bout id is read only once the running screen
 * shows, and the rematch's new id is read again from the same companion-held game info. Teardown
 * clears that game info, the no-alert flag, the room manager and the session, so a later test
 * inherits none of them.
 */
package com.zalrorel.winkchat.chatRoom.rockPaperScissors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.ConfigUtilKt;
import com.zalrorel.winkchat.model.beans.LoginData;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.socket.SocketManage;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.MainHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.Manifest;
import android.content.Intent;
import com.zalrorel.winkchat.chatRoom.GameJobTest;
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity;
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager;
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils;

/** Rock-paper-scissors, opened by taps from the room's game list: matched with a waiting player, two stages won, the result screen, a rematch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class RockPaperScissorsJobTest {
    /**
     * Started fresh in each setUp and stopped last in tearDown, after everything that may still
     * talk to it is closed.
     */
    private StandIn standIn;
    /**
     * The runner thread's own name, saved so tearDown can put it back after setUp renames the
     * thread.
     */
    private String mainName;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        // Granted before the room opens, so the room screen finds the microphone permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        mainName = Thread.currentThread().getName();
        // Renamed for the test's span only; tearDown restores the saved name.
        Thread.currentThread().setName("main");
    }

    @After
    public void tearDown() {
        // The instance can be null when no room was entered, hence the check before destroy.
        if (RoomInfoManager.getInstance() != null) RoomInfoManager.getInstance().destroy();
        // The game info sits in a companion object, so it outlives the fragment unless it is
        // cleared here.
        RockPaperScissorsFragment.Companion.setGameInfo(null);
        CacheManager.INSTANCE.remove("rps_noAlert");
        UserManager.getInstance().exit();
        AppManager.getAppManager().finishAllActivity();
        Thread.currentThread().setName(mainName);
        standIn.stop();
    }

    /** The other player's move: the app's own request, sent with Bob's token. */
    private static void asBob(String bob, String ann, Runnable request) {
        // Swaps the cached http_token for the request's span. The finally puts Ann's token back
        // even when the request throws, so no later call is left running as Bob.
        CacheManager.INSTANCE.put("http_token", bob);
        try {
            request.run();
        } finally {
            CacheManager.INSTANCE.put("http_token", ann);
        }
    }

    /** Enters the room from the main home, as the room tests do; returns the room screen. */
    private static AudioRoomActivity enter(int roomId) throws Exception {
        return com.zalrorel.winkchat.view.audio.room.RoomPluginsJobTest.enter(roomId);
    }

    private static String text(RockPaperScissorsFragment game, int id) {
        // Yields null rather than throwing when the current screen has no view with that id, so
        // waits can poll before the result screen exists.
        TextView view = game.getView().findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void aWaitingPlayerIsMatchedTheWinnerSeesTheResultAndARematchStartsANewBout() throws Exception {
        String ann = standIn.register("8613800000042", "Ann", "secret1");
        GameJobTest.signIn(ann);
        String bob = standIn.register("8613800000041", "Bob", "secret1");
        asBob(bob, ann, () -> HttpExtendsKt.iPost().startRPSMatch(0).blockingFirst()); // Bob waits for an opponent

        int roomId = HttpExtendsKt.iPost().createChatRoom("Ann's room", "", 0, 1, "", 0, false).blockingFirst().result.roomid;
        AudioRoomActivity room = enter(roomId);
        CacheManager.INSTANCE.putBoolean("rps_noAlert", true); // the start dialog's "don't ask again"
        GameJobTest.openGame(room, R.mipmap.rps_icon);
        StandIn.idleUntil(() -> room.getSupportFragmentManager().findFragmentById(R.id.rockPaperScissors) instanceof RockPaperScissorsFragment);
        RockPaperScissorsFragment game = (RockPaperScissorsFragment) room.getSupportFragmentManager().findFragmentById(R.id.rockPaperScissors);
        // The start tap is made only once the view is built, the game count reads zero and the
        // socket reports status 3.
        StandIn.idleUntil(() -> game.getView() != null && "0".equals(text(game, R.id.gameCount)) && SocketManage.getSocket().getCurrConnStatus() == 3);
        StandIn.tapText(game.getView(), room.getString(R.string.game_start_match));
        StandIn.idleUntil(() -> game.getView().findViewById(R.id.action0) != null && game.getView().findViewById(R.id.action0).isShown()); // matched: the running screen

        // Read after the match, from the game info the fragment keeps in its companion; the same
        // id addresses Bob's moves and the server queries below.
        long bout = RockPaperScissorsFragment.Companion.getGameInfo().getBoutId();
        // Two stages: in each, Bob's move is sent first, then Ann taps the fist.
        for (int stage = 1; stage <= 2; stage++) {
            asBob(bob, ann, () -> HttpExtendsKt.iPost().sendRPSAction(bout, "Y").blockingFirst());
            StandIn.idleUntil(() -> game.getView().findViewById(R.id.action0).isShown());
            StandIn.tap(game.getView().findViewById(R.id.action0)); // the fist beats Bob's scissors
            // A final copy of the loop counter, since the lambda below cannot capture the changing
            // stage.
            int played = stage;
            // Waits until the server holds exactly this many records, so the next stage's move is
            // not sent while this one is still open.
            StandIn.idleUntil(() -> HttpExtendsKt.iPost().getCurrRpsGame(bout).blockingFirst().result.getRecords().size() == played);
        }
        StandIn.idleUntil(() -> game.getView().findViewById(R.id.ratio) != null); // the result screen
        assertEquals("2:0", text(game, R.id.ratio).trim()); // Ann's (left) and Bob's stages won
        // One bout won on the server's count after the 2:0 result.
        assertEquals("1", HttpExtendsKt.iPost().getRPSInfo().blockingFirst().result.getWinCount());

        asBob(bob, ann, () -> HttpExtendsKt.iPost().rpsReboot(bout).blockingFirst()); // Bob's Rematch: Ann is asked
        String asked = room.getString(R.string.stjdb_dfxtzlyj);
        StandIn.idleUntil(() -> StandIn.findText(game.getView(), asked) != null);
        StandIn.tapText(game.getView(), asked); // her Rematch agrees: a new bout for both
        StandIn.idleUntil(() -> game.getView().findViewById(R.id.action0) != null && game.getView().findViewById(R.id.action0).isShown());
        long again = RockPaperScissorsFragment.Companion.getGameInfo().getBoutId();
        assertTrue(again != bout);
        assertEquals(2, HttpExtendsKt.iPost().getCurrRpsGame(again).blockingFirst().result.getState()); // playing
    }
}
