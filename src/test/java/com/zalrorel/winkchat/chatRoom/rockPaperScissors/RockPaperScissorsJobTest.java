package com.zalrorel.winkchat.chatRoom.rockPaperScissors;

import static org.junit.Assert.assertEquals;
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

/** Rock-paper-scissors: matched with a waiting player on the start screen, two stages won on the running screen, the result screen. */
@RunWith(RobolectricTestRunner.class)
public class RockPaperScissorsJobTest {
    private StandIn standIn;
    private String mainName;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        mainName = Thread.currentThread().getName();
        Thread.currentThread().setName("main");
    }

    @After
    public void tearDown() {
        RockPaperScissorsFragment.Companion.setGameInfo(null);
        CacheManager.INSTANCE.remove("rps_noAlert");
        UserManager.getInstance().exit();
        AppManager.getAppManager().finishAllActivity();
        Thread.currentThread().setName(mainName);
        standIn.stop();
    }

    private String signIn(String token) throws Exception {
        CacheManager.INSTANCE.put("http_token", token);
        ConfigUtilKt.initStaticConfig();
        LoginData data = HttpExtendsKt.iPost().login(token, "{}").blockingFirst().result;
        data.serverToken = token;
        UserManager.getInstance().loginSuccess(data);
        return UserManager.getInstance().getUserId();
    }

    /** The other player's move: the app's own request, sent with Bob's token. */
    private static void asBob(String bob, String ann, Runnable request) {
        CacheManager.INSTANCE.put("http_token", bob);
        try {
            request.run();
        } finally {
            CacheManager.INSTANCE.put("http_token", ann);
        }
    }

    private static RockPaperScissorsFragment openGame(BaseActivity home) {
        RockPaperScissorsFragment game = new RockPaperScissorsFragment();
        home.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, game).commitNow();
        return game;
    }

    private static String text(RockPaperScissorsFragment game, int id) {
        TextView view = game.getView().findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void aWaitingPlayerIsMatchedAndTheWinnerSeesTheResult() throws Exception {
        String ann = standIn.register("8613800000042", "Ann", "secret1");
        signIn(ann);
        String bob = standIn.register("8613800000041", "Bob", "secret1");
        asBob(bob, ann, () -> HttpExtendsKt.iPost().startRPSMatch(0).blockingFirst()); // Bob waits for an opponent

        BaseActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        CacheManager.INSTANCE.putBoolean("rps_noAlert", true); // the start dialog's "don't ask again"
        RockPaperScissorsFragment game = openGame(home);
        StandIn.idleUntil(() -> "0".equals(text(game, R.id.gameCount)) && SocketManage.getSocket().getCurrConnStatus() == 3);
        game.getView().findViewById(R.id.startMatch).performClick();
        StandIn.idleUntil(() -> game.getView().findViewById(R.id.action0) != null); // matched: the running screen

        long bout = RockPaperScissorsFragment.Companion.getGameInfo().getBoutId();
        for (int stage = 1; stage <= 2; stage++) {
            asBob(bob, ann, () -> HttpExtendsKt.iPost().sendRPSAction(bout, "W").blockingFirst());
            game.getView().findViewById(R.id.action0).performClick(); // rock beats Bob's scissors
            int played = stage;
            StandIn.idleUntil(() -> HttpExtendsKt.iPost().getCurrRpsGame(bout).blockingFirst().result.getRecords().size() == played);
        }
        StandIn.idleUntil(() -> game.getView().findViewById(R.id.ratio) != null); // the result screen
        assertEquals("0:2", text(game, R.id.ratio).trim()); // Bob's and Ann's stages won
        assertEquals("1", HttpExtendsKt.iPost().getRPSInfo().blockingFirst().result.getWinCount());
    }
}
