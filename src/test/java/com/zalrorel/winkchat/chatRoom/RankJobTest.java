/*
 * Checks the overall and per-room rank lists against gifts made through the server API in setUp:
 * Bob gives 3 to Ann and Cid gives 5 to Bob, so the givers rank Cid 5 then Bob 3 and the receivers
 * rank Bob 5 then Ann 3. Dee signs in last and is the user every screen runs as. The first test
 * reaches the overall lists through a Discover banner, follows the top giver and swipes to the
 * receivers' page; the second opens a room's lists straight from an intent carrying the room id.
 * Visibility is judged by seen, which returns text only for a view laid out inside the window's
 * width, and framesUntil draws frames so a pager's scroll advances.
 */
package com.zalrorel.winkchat.chatRoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.ConfigUtilKt;
import com.zalrorel.winkchat.model.beans.LoginData;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.model.http.retrofit.IPostRequest;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.view.RankListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.zalrorel.winkchat.view.MainHomeActivity;
import androidx.recyclerview.widget.RecyclerView;

/** Rank lists: gifts given in a room rank the givers (rich) and the receivers (charm), overall and in the room; follow from a row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class RankJobTest {
    /**
     * Started fresh in each setUp and stopped in tearDown.
     */
    private StandIn standIn;
    /**
     * The thread's own name, restored in tearDown after setUp renames it.
     */
    private String mainName;
    /**
     * Bob's room, where both gifts were given; the room lists test reads it.
     */
    private int roomId;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        mainName = Thread.currentThread().getName();
        Thread.currentThread().setName("main"); // as on a device; the app's toasts show on "main" only
        // One request object is reused across sign-ins; the test relies on each call going out as
        // whoever signed in last, so the order of sign-ins below decides who gives what.
        IPostRequest post = HttpExtendsKt.iPost();
        // Ann's id is kept as the receiver of Bob's gift; Ann herself gives nothing.
        String ann = signIn("8613800000031", "Ann");
        // Bob's id is kept as the receiver of Cid's gift.
        String bob = signIn("8613800000032", "Bob");
        post.dailySign().blockingFirst(); // the first day's sign-in brings 10 coins
        roomId = post.createChatRoom("Bob's room", "", 0, 1, "", 0, false).blockingFirst().result.roomid;
        post.roomDonate(roomId, ann, 1, 1, "", false, false, 3, false).blockingFirst(); // 3 roses, a coin each
        // Cid needs the same first-day coins before giving 5.
        signIn("8613800000033", "Cid");
        post.dailySign().blockingFirst();
        post.roomDonate(roomId, bob, 1, 1, "", false, false, 5, false).blockingFirst();
        // Dee signs in last, neither giving nor receiving, so the lists show the others and a
        // follow from a row is Dee following.
        signIn("8613800000034", "Dee");
    }

    @After
    public void tearDown() {
        // Signs out before the screens are finished, then the thread name is restored and the
        // server stopped, so the next test starts with no user and no screens.
        UserManager.getInstance().exit();
        AppManager.getAppManager().finishAllActivity();
        Thread.currentThread().setName(mainName);
        standIn.stop();
    }

    private String signIn(String phone, String name) throws Exception {
        // The register result is used both as the cached http_token and as the login token.
        String token = standIn.register(phone, name, "secret1");
        CacheManager.INSTANCE.put("http_token", token);
        // Runs after the token is cached and before the login request.
        ConfigUtilKt.initStaticConfig();
        LoginData data = HttpExtendsKt.iPost().login(token, "{}").blockingFirst().result;
        // The token is put on the login result before loginSuccess stores it.
        data.serverToken = token;
        UserManager.getInstance().loginSuccess(data);
        // Returns the id now held by UserManager, used by setUp as a gift receiver.
        return UserManager.getInstance().getUserId();
    }

    private static String text(View page, int id) {
        TextView view = page.findViewById(id);
        // Returns null instead of throwing when the id is absent, so polling conditions can call
        // it before the page is built.
        return view == null ? null : view.getText().toString();
    }

    /** Draws frames as a device does (a pager's scroll moves on them) until the condition holds. */
    private static void framesUntil(View root, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The bitmap is sized from the root, so the root must already be laid out: a zero width or
        // height makes createBitmap throw.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        StandIn.idleUntil(() -> {
            // Each poll advances the looper 16 ms, one frame at 60 frames a second, then draws the
            // whole tree before testing the condition.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            root.draw(canvas);
            return condition.call();
        });
    }

    /** The text of the view as a person sees it: null unless it is shown, with a size, inside the screen. */
    private static String seen(View page, int id) {
        TextView view = page.findViewById(id);
        // Hidden, unattached or zero-sized views count as unseen.
        if (view == null || !view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) return null;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int width = view.getRootView().getWidth();
        // Only the horizontal range is checked, which is what tells pager pages apart: at 360dp
        // and xhdpi the window is 720 px wide, so a page placed at x 720 gives at[0] + width > 720
        // and returns null until the pager scrolls it in.
        return at[0] < 0 || at[0] + view.getWidth() > width ? null : view.getText().toString();
    }

    @Test
    public void theRichAndCharmListsRankTheGiftsAndARowFollows() throws Exception {
        // The banner is placed so it appears at position 2 of the Discover list, which is the row
        // tapped below.
        standIn.server.api().addBanner(2, "winkchat://ranklist");
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().visible().get();
        StandIn.idleUntil(() -> true);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        StandIn.tapText(home.getWindow().getDecorView(), "Discover");
        DiscoveryFragment discover = (DiscoveryFragment) home.getSupportFragmentManager().findFragmentByTag(DiscoveryFragment.class.getName());
        // The LTRecyclerView wraps the real RecyclerView, whose layout manager finds rows by
        // position.
        RecyclerView list = ((com.lt.ltviewsx.lt_recyclerview.LTRecyclerView) discover.getView().findViewById(R.id.rc)).getRecyclerView();
        StandIn.idleUntil(() -> list.getLayoutManager().findViewByPosition(2) != null);
        StandIn.tap(list.getLayoutManager().findViewByPosition(2)); // the banner
        Intent[] started = new Intent[1];
        // Polls until the banner's deep link has started an activity, keeping its intent to build
        // the rank screen from.
        StandIn.idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);

        // Built from the banner's intent, so the rank screen receives whatever extras the deep
        // link set.
        AllRankListActivity ranks = Robolectric.buildActivity(AllRankListActivity.class, started[0]).setup().visible().get();
        View rich = ranks.getFragments().get(0).getView();
        View charm = ranks.getFragments().get(1).getView();
        // Cid, who gave 5, must lead the givers' page; waiting on it also waits for the page's
        // data to load.
        StandIn.idleUntil(() -> "Cid".equals(seen(rich, R.id.userInfoViewRankOne)));
        assertEquals("5", seen(rich, R.id.tvRankOneCoin));
        assertEquals("Bob", seen(rich, R.id.userInfoViewRankTwo));
        assertEquals("3", seen(rich, R.id.tvRankTwoCoin));
        // Before any tap the top row offers the follow label.
        assertEquals(ranks.getString(R.string.IM_Attention), seen(rich, R.id.tvRankOneAttention));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the time to the reset counts down each second
        // The day value is used twice in the reset rule text, with an empty third argument.
        String day = ((AllRankListItemFragment) ranks.getFragments().get(0)).getDAY();
        String reset = seen(rich, R.id.tvAllRankItemTips);
        // The tip must begin with the formatted rule and end with a space and an hh:mm:ss
        // countdown; the tip itself is the failure message.
        assertTrue(reset, reset.startsWith(ranks.getString(R.string.Rank_ResetRule, day, day, "")) && reset.matches(".* \\d\\d:\\d\\d:\\d\\d"));

        // Dee follows Cid from the top row; the label must turn to the followed text and the
        // server's follow list must then hold Cid first.
        StandIn.tap(rich.findViewById(R.id.llRankOneAttention));
        String followed = ranks.getString(R.string.IM_followed);
        StandIn.idleUntil(() -> followed.equals(seen(rich, R.id.tvRankOneAttention)));
        assertEquals("Cid", HttpExtendsKt.iPost().getFollowList(0, 0, 20).blockingFirst().result.get(0).name);

        // Switching to the receivers' tab scrolls the pager, which only moves as frames are drawn.
        StandIn.tapText(ranks.getWindow().getDecorView(), ranks.getString(R.string.RankList_CharmList));
        androidx.viewpager.widget.ViewPager pager = ranks.findViewById(R.id.allRankVp);
        // Waits until the pager has scrolled exactly one page width and Bob, who received 5, is
        // seen at the top of the receivers' page.
        framesUntil(ranks.getWindow().getDecorView(), () -> pager.getScrollX() == pager.getWidth() && "Bob".equals(seen(charm, R.id.userInfoViewRankOne)));
        assertEquals("5", seen(charm, R.id.tvRankOneCoin));
        assertEquals("Ann", seen(charm, R.id.userInfoViewRankTwo));
        assertEquals("3", seen(charm, R.id.tvRankTwoCoin));
    }

    @Test
    public void theRoomsListsRankWhatWasGivenThere() throws Exception {
        // The room id goes in as a string extra, as the room screens pass it.
        RankListActivity ranks = Robolectric.buildActivity(RankListActivity.class,
                new Intent().putExtra("roomId", String.valueOf(roomId))).setup().visible().get();
        // Page 0 ranks the givers in the room, page 1 the receivers.
        View given = ranks.getMfragments().get(0).getView();
        View got = ranks.getMfragments().get(1).getView();
        // Plain text is read here, not seen, since both pages are checked without scrolling
        // between them.
        StandIn.idleUntil(() -> "Cid".equals(text(given, R.id.tv_name_no1)) && "Bob".equals(text(got, R.id.tv_name_no1)));
        // The amount shows with the coin word appended for givers and with the charisma word
        // appended for receivers.
        assertEquals("5" + ranks.getString(R.string.Common_Coin), text(given, R.id.tv_coin_co1));
        assertEquals("Bob", text(given, R.id.tv_name_no2));
        assertEquals("3" + ranks.getString(R.string.RankList_Charisma), text(got, R.id.tv_coin_co2));
        // The back button must finish the screen.
        StandIn.tap(ranks.findViewById(R.id.iv_back));
        assertTrue(ranks.isFinishing());
    }
}
