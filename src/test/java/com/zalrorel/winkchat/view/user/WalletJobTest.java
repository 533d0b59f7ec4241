package com.zalrorel.winkchat.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.LoginData;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.utils.YxUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet page shows the user's coins from the server; a recharge without the store's billing service adds none. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {
    private StandIn standIn;
    private final String threadName = Thread.currentThread().getName();

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().exit(); // signed out as the settings page does, for the tests that follow
        standIn.stop();
        Thread.currentThread().setName(threadName);
    }

    /** What the login page does with a token once the server accepts it. */
    private static void signIn(String token) {
        CacheManager.INSTANCE.put("http_token", token);
        LoginData data = HttpExtendsKt.iPost().login(token, JSON.toJSONString(YxUtil.getInstance().getInputDevice())).blockingFirst().result;
        data.serverToken = token;
        UserManager.getInstance().loginSuccess(data);
    }

    private static String serverCoins() {
        return String.valueOf(HttpExtendsKt.iPost().rxGetMyMoneyInfo().blockingFirst().result.getCoin());
    }

    @Test
    public void theWalletShowsTheServersCoinsAndARechargeWithoutBillingAddsNone() throws Exception {
        Thread.currentThread().setName("main"); // the app's toasts show on a thread of that name only
        String ann = standIn.register("8613800000041", "Ann", "secret1");
        CacheManager.INSTANCE.put("http_token", ann);
        HttpExtendsKt.iPost().dailySign().blockingFirst(); // the check-in page's request, before this sign-in: the day's coins
        signIn(ann);
        String coins = serverCoins();
        assertNotEquals("0", coins);
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        TextView coin = wallet.findViewById(R.id.tvCoin);
        assertEquals(coins, coin.getText().toString());

        // a custom amount, then the pay dialog's confirm
        EditText money = wallet.findViewById(R.id.etOtherMoney);
        money.setText("30");
        money.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
        String unavailable = wallet.getString(R.string.google_play_BILLING_UNAVAILABLE);
        StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null
                && unavailable.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString()));
        assertEquals(coins, serverCoins());
        assertEquals(coins, coin.getText().toString());
    }
}
