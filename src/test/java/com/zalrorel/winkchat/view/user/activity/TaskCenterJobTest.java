/*
 * Robolectric tests that drive the task-center screen against a fresh StandIn per test. Each test
 * signs a new user in through newUserAndFirstDaysCoins, opens TaskCenterActivity, taps views, and
 * polls with StandIn.idleUntil until the adapter, a row or a dialog shows the server's answer.
 * Balances are then read straight from the HTTP API rather than from the screen. tearDown signs
 * out before stopping StandIn, so UserManager's signed-in state does not carry into the next test.
 * Each test registers under its own phone number.
 */
package com.zalrorel.winkchat.view.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.beans.ConfigUtilKt;
import com.zalrorel.winkchat.model.beans.LoginData;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.utils.YxUtil;
import com.zalrorel.winkchat.view.user.adapter.SignTaskAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The daily sign-in in the task center: the day's coins come once a day. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
public class TaskCenterJobTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().exit(); // signed out as the settings page does, for the tests that follow
        standIn.stop();
    }

    /**
     * Blocks on the first emission of the money-info request, so assertions compare the server's
     * balance and not what a view shows.
     */
    private static long serverCoins() {
        return HttpExtendsKt.iPost().rxGetMyMoneyInfo().blockingFirst().result.getCoin();
    }

    /** A new user signed in; the coins of the first day's sign-in. */
    private long newUserAndFirstDaysCoins(String phone) {
        // The token is cached before the login request goes out; the third test relies on the
        // cached token deciding who the caller is. serverToken is filled in before loginSuccess
        // hands the data to UserManager.
        String token = standIn.register(phone, "Ann", "secret1");
        CacheManager.INSTANCE.put("http_token", token);
        LoginData data = HttpExtendsKt.iPost().login(token, JSON.toJSONString(YxUtil.getInstance().getInputDevice())).blockingFirst().result;
        data.serverToken = token;
        UserManager.getInstance().loginSuccess(data);
        ConfigUtilKt.initStaticConfig(); // as the app's user refresh does before its login request
        // get(0) throws if the configured sign list is empty, failing the test before any page
        // opens. Only items of type 1 count: items of type 1 worth 5 and 10 plus one of another
        // type give a reward of 15.
        Config.result.SignItem firstDay = Config.getConfigValue().getSignItemList().get(0);
        long reward = 0;
        for (Config.result.SignItem.SignBean item : firstDay.items) if (item.type == 1) reward += item.count; // coins
        return reward;
    }

    @Test
    public void signingInForTheDayGivesTheDaysCoinsOnce() throws Exception {
        long reward = newUserAndFirstDaysCoins("8613800000071");
        // Read after sign-in but before the page opens, so the later checks measure only what the
        // tap credits.
        long coins = serverCoins();

        TaskCenterActivity page = Robolectric.buildActivity(TaskCenterActivity.class).setup().visible().get();
        RecyclerView days = page.findViewById(R.id.rvTask);
        SignTaskAdapter adapter = (SignTaskAdapter) days.getAdapter();
        // The sign data arrives asynchronously; idling the main looper afterwards lets the
        // RecyclerView lay out its cells, without which findViewHolderForAdapterPosition(0) would
        // return null.
        StandIn.idleUntil(() -> adapter.getSignData() != null);
        ShadowLooper.idleMainLooper();
        StandIn.tap(days.findViewHolderForAdapterPosition(0).itemView); // today's cell
        // Once the adapter reports the day signed, the balance must have grown by exactly the
        // first day's reward: 100 before and a reward of 20 must give 120.
        StandIn.idleUntil(() -> adapter.getSignData().getSigned());
        assertEquals(coins + reward, serverCoins());

        // the same day again: the signed cell takes no tap, and the server refuses the request
        ShadowLooper.idleMainLooper();
        StandIn.tap(days.findViewHolderForAdapterPosition(1).itemView);
        // A direct dailySign request bypasses the screen, so the server's own once-a-day rule is
        // checked as well as the tap; the day count stays 1 and the balance is unchanged.
        assertFalse(HttpExtendsKt.iPost().dailySign().blockingFirst().ok);
        assertEquals(1, adapter.getSignData().getDays());
        assertEquals(coins + reward, serverCoins());
        StandIn.tap(page.findViewById(R.id.ivBack)); // leaves the page by its Back
        org.junit.Assert.assertTrue(page.isFinishing());
    }

    /** "Go" on the check-in task signs in; its dialog shows the coins credited. */
    @Test
    public void goOnTheCheckInTaskShowsTheCoinsCredited() throws Exception {
        long reward = newUserAndFirstDaysCoins("8613800000072");
        TaskCenterActivity page = Robolectric.buildActivity(TaskCenterActivity.class).setup().visible().get();
        RecyclerView tasks = page.findViewById(R.id.taskListView);
        StandIn.idleUntil(() -> tasks.findViewHolderForAdapterPosition(0) != null);
        // The tap goes to the row's process view, not the row itself.
        StandIn.tap(tasks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.process));
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        StandIn.settle();
        // The expected text joins the localized Common_Coin string, " x " and the reward, for
        // example "<coin text> x 20" for a reward of 20, so a different amount or format fails the
        // lookup.
        assertNotNull(StandIn.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.Common_Coin) + " x " + reward));
    }

    /** A task done today (following a user) turns to Claim; the claim credits its beans, once. */
    @Test
    public void aTaskDoneTodayIsClaimedForItsBeans() throws Exception {
        // Bob's id is fetched while his token is cached, since userInfo("") answers for the
        // current caller. Signing the first user in afterwards replaces the cached token.
        String bob = standIn.register("8613800000074", "Bob", "secret2");
        CacheManager.INSTANCE.put("http_token", bob);
        String bobId = HttpExtendsKt.iPost().userInfo("").blockingFirst().result.id;
        newUserAndFirstDaysCoins("8613800000073");
        HttpExtendsKt.iPost().follow(bobId, 0).blockingFirst(); // Ann follows Bob, as his profile's Follow does
        TaskCenterActivity page = Robolectric.buildActivity(TaskCenterActivity.class).setup().visible().get();
        RecyclerView tasks = page.findViewById(R.id.taskListView);
        // Waits for all four task rows and for row 2 to be bound; the checks below rely on the
        // server's order, with the follow task third and the room task second.
        StandIn.idleUntil(() -> tasks.getAdapter().getItemCount() == 4 && tasks.findViewHolderForAdapterPosition(2) != null);
        android.view.View row = tasks.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Follow a user", ((TextView) row.findViewById(R.id.name)).getText().toString());
        TextView claim = row.findViewById(R.id.process);
        assertEquals(page.getString(R.string.rw_lq), claim.getText().toString());
        assertEquals(page.getString(R.string.rw_qw), ((TextView) tasks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.process)).getText().toString()); // no room entered yet
        // Brings the whole row on screen before the tap, so the tap reaches a visible button.
        row.requestRectangleOnScreen(new android.graphics.Rect(0, 0, row.getWidth(), row.getHeight()), true);
        ShadowLooper.idleMainLooper();
        StandIn.tap(claim);
        // Each poll advances the main looper by 16 ms, letting the rebind after the claim run,
        // until row 2's button reads rw_ylq.
        StandIn.idleUntil(() -> { // the row is bound again
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            return ((TextView) tasks.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.process)).getText().toString().equals(page.getString(R.string.rw_ylq));
        });
        // Currency 1 reads 10 after the claim and still 10 after the refused second claim, so the
        // refused claim adds nothing.
        assertEquals(10, (int) HttpExtendsKt.iPost().account_getCurrency(1).blockingFirst().result);
        assertFalse(HttpExtendsKt.iPost().getTaskReward(3).blockingFirst().ok); // claimed once a day
        assertEquals(10, (int) HttpExtendsKt.iPost().account_getCurrency(1).blockingFirst().result);
    }
}
