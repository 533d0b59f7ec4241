/*
 * Drives the wallet, profit and withdrawal pages through Robolectric against a server that StandIn
 * starts before each test and stops after it. Each test registers users, stores a returned token
 * under http_token, makes requests directly through HttpExtendsKt.iPost() to set up state, and
 * signs in with signIn. It then builds activities, taps their views, and checks both what the
 * pages show and the balances the server reports afterwards. Robolectric only records the pages
 * another page starts, so they are built from the intents on the starter's ShadowActivity, and
 * results are handed back with receiveResult. giftedDiamonds gives Ann ten diamonds, which the
 * profit, withdrawal and gift tests then spend.
 */
package com.zalrorel.winkchat.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.LoginData;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.model.http.retrofit.IPostRequest;
import com.zalrorel.winkchat.utils.YxUtil;
import com.zalrorel.winkchat.view.cash.BindPayTypeActivity;
import com.zalrorel.winkchat.view.cash.CashActivity;
import com.zalrorel.winkchat.view.cash.SelectCashTypeActivity;
import com.zalrorel.winkchat.view.cash.WithdrawalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The wallet: the server's coins, a recharge without the store's billing service adds none; gifted diamonds as profit, to coins and withdrawn. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
public class WalletJobTest {
    /**
     * Created in setUp and stopped in tearDown, so each test method gets its own instance.
     */
    private StandIn standIn;
    /**
     * Captured when JUnit builds the instance for a test method, so it holds the runner's thread
     * name before any test renames the thread to main.
     */
    private final String threadName = Thread.currentThread().getName();

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().exit(); // signed out as the settings page does, for the tests that follow
        standIn.stop();
        // Undoes the rename to main that several tests make, so the next test starts with the
        // runner's name.
        Thread.currentThread().setName(threadName);
    }

    /** What the login page does with a token once the server accepts it. */
    private static void signIn(String token) {
        // The token is cached before login is called, the same order the tests keep before every
        // direct request.
        CacheManager.INSTANCE.put("http_token", token);
        // blockingFirst waits for the first emission, so the login finishes before the next line
        // reads result; a stream that ends without emitting makes it throw NoSuchElementException.
        LoginData data = HttpExtendsKt.iPost().login(token, JSON.toJSONString(YxUtil.getInstance().getInputDevice())).blockingFirst().result;
        // The returned data gets the token as serverToken before loginSuccess is handed it.
        data.serverToken = token;
        UserManager.getInstance().loginSuccess(data);
    }

    /**
     * Returns the server's coin count as text so it can be compared directly with a TextView; a
     * count of 10 becomes "10".
     */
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
        // A nonzero balance proves the dailySign above credited coins, so the equality checks
        // below compare a real amount.
        assertNotEquals("0", coins);
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().visible().get();
        TextView coin = wallet.findViewById(R.id.tvCoin);
        assertEquals(coins, coin.getText().toString());

        // a custom amount, then the pay dialog's confirm
        EditText money = wallet.findViewById(R.id.etOtherMoney);
        money.setText("30");
        // The Enter key-up on the amount field is what this test uses to open the pay sheet.
        money.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper(); // the pay sheet is laid out
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvOk));
        String unavailable = wallet.getString(R.string.google_play_BILLING_UNAVAILABLE);
        // The toast uses its own layout, so its text is read from the toast_tv view inside it; the
        // wait ends only once that text is the billing-unavailable string.
        StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null
                && unavailable.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString()));
        // A failed recharge must leave both the server's balance and the page's balance unchanged.
        assertEquals(coins, serverCoins());
        assertEquals(coins, coin.getText().toString());

        // The ivRight button on the wallet opens the records page, reached through a helper shared
        // with MeTabJobTest.
        Activity records = com.zalrorel.winkchat.view.fragment.MeTabJobTest.open(wallet, wallet.findViewById(R.id.ivRight));
        com.zalrorel.winkchat.view.fragment.MeTabJobTest.see(records.getWindow().getDecorView(), "Check in"); // the day's coins
    }

    /** A woman's wallet, opened from the Me tab, shows its Beans tab. */
    @Test
    public void aWomansWalletOpensOnItsBeansTab() throws Exception {
        String ann = standIn.register("8613800000068", "Ann", "secret1");
        CacheManager.INSTANCE.put("http_token", ann);
        // The gender is set before signIn, so the login result already carries it; the test's name
        // treats 2 as a woman.
        HttpExtendsKt.iPost().updateGender(2).blockingFirst();
        signIn(ann);
        com.zalrorel.winkchat.view.MainHomeActivity main = Robolectric.buildActivity(com.zalrorel.winkchat.view.MainHomeActivity.class).setup().visible().get();
        StandIn.tap(main.findViewById(R.id.tabMe));
        Activity wallet = com.zalrorel.winkchat.view.fragment.MeTabJobTest.open(main, main.findViewById(R.id.wallet_item));
        // Index 1 is the pager's second page, the Beans tab.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) wallet.findViewById(R.id.vp)).getCurrentItem());
    }

    /** Beans: the wallet's Beans tab, a product, OK; its coins are taken and the page shows the new beans. */
    @Test
    public void beansExchangedForCoinsShowAsTheNewBalance() throws Exception {
        Thread.currentThread().setName("main");
        String ann = standIn.register("8613800000040", "Ann", "secret1");
        CacheManager.INSTANCE.put("http_token", ann);
        HttpExtendsKt.iPost().dailySign().blockingFirst(); // the day's 10 coins
        signIn(ann);
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().visible().get();
        StandIn.tapText(wallet.findViewById(R.id.allRankIndicator), wallet.getString(R.string.czym_dz));
        androidx.viewpager.widget.ViewPager pages = wallet.findViewById(R.id.vp);
        // Each pass advances the main looper by one 16 ms frame and runs computeScroll so the
        // pager's scroll moves on. The wait ends when page 1 is current and scrolled exactly one
        // page width, meaning the second page is fully in view.
        StandIn.idleUntil(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); // the pager slides over
            pages.computeScroll();
            return pages.getCurrentItem() == 1 && pages.getScrollX() == pages.getWidth();
        });
        // instantiateItem is used here to reach the fragment at position 1, whose view holds the
        // bean balance and the product list.
        View page = ((androidx.fragment.app.Fragment) pages.getAdapter().instantiateItem(pages, 1)).requireView();
        TextView beans = page.findViewById(R.id.tvCoin);
        // A new account starts with 0 beans; waiting for that text ensures the later 100 is the
        // exchange's doing and not the first load.
        StandIn.idleUntil(() -> beans.getText().toString().equals("0"));
        StandIn.tapText(page, "10 " + wallet.getString(R.string.czym_jb)); // 100 beans for 10 coins
        ShadowLooper.idleMainLooper();
        // The confirm dialog is a fragment in the page's child fragment manager, so it is found by
        // type among those fragments rather than through ShadowDialog.
        for (androidx.fragment.app.Fragment shown : ((androidx.fragment.app.Fragment) pages.getAdapter().instantiateItem(pages, 1)).getChildFragmentManager().getFragments()) {
            if (shown instanceof com.zalrorel.winkchat.view.dialog.ConfirmDialog) StandIn.tap(shown.requireView().findViewById(R.id.okTv));
        }
        // 100 beans is what the doc comment on the "10 coins" product promises.
        StandIn.idleUntil(() -> beans.getText().toString().equals("100"));
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvOk)); // the beans got
        // 10 coins from dailySign minus the 10 the product cost leaves 0 on the server.
        assertEquals("0", serverCoins());
    }

    /** Ann's diamonds: Bob signs in for the day's coins and gives her ten roses (a coin and a diamond each) in his room. */
    private String giftedDiamonds(String annPhone, String bobPhone) {
        // Both users are registered before anyone signs in; each register call returns a token.
        String ann = standIn.register(annPhone, "Ann", "secret1");
        String bob = standIn.register(bobPhone, "Bob", "secret2");
        CacheManager.INSTANCE.put("http_token", ann);
        // With Ann's token cached, userInfo("") returns her own id, which the donation needs.
        String annId = HttpExtendsKt.iPost().userInfo("").blockingFirst().result.id;
        // Switching http_token to Bob's token makes the requests that follow act for Bob.
        CacheManager.INSTANCE.put("http_token", bob);
        IPostRequest post = HttpExtendsKt.iPost();
        post.dailySign().blockingFirst();
        int roomId = post.createChatRoom("Bob's room", "", 0, 1, "", 0, false).blockingFirst().result.roomid;
        // Ten roses at one coin each spend ten of Bob's check-in coins and give Ann ten diamonds.
        post.roomDonate(roomId, annId, 1, 1, "", false, false, 10, false).blockingFirst();
        // signIn comes last, so the app ends up signed in as Ann.
        signIn(ann);
        return annId;
    }

    /**
     * Waits until the shadow records a started activity, then builds that page from the recorded
     * intent. getNextStartedActivity removes it from the queue, so callers clear the queue before
     * the tap to avoid building an older page.
     */
    private static <T extends Activity> T startedPage(ShadowActivity shadow, Class<T> page) throws Exception {
        StandIn.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        return Robolectric.buildActivity(page, shadow.getNextStartedActivity()).setup().visible().get();
    }

    @Test
    public void giftedDiamondsShowAsProfitAndTurnIntoCoins() throws Exception {
        giftedDiamonds("8613800000042", "8613800000043");
        MyProfitActivity profit = Robolectric.buildActivity(MyProfitActivity.class).setup().visible().get();
        TextView diamonds = profit.findViewById(R.id.profit_total);
        // Ann's whole profit is the ten roses, 10 diamonds.
        StandIn.idleUntil(() -> diamonds.getText().toString().equals("10"));
        // The gift was made during this test, so today's income is the same 10.
        StandIn.idleUntil(() -> ((TextView) profit.findViewById(R.id.tvTodayIncome)).getText().toString().equals("10"));
        assertEquals(1, ((RecyclerView) profit.findViewById(R.id.list_content)).getAdapter().getItemCount()); // the gift's bill

        ShadowActivity shadow = shadowOf(profit);
        shadow.clearNextStartedActivities();
        StandIn.tap(profit.findViewById(R.id.tvConvertToCoin));
        // The convert page is started for a result, so the for-result queue is watched rather than
        // the plain one.
        StandIn.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        CoinConvertActivity convert = Robolectric.buildActivity(CoinConvertActivity.class, started.intent).setup().visible().get();
        // Waits until the convert page has loaded: either its button is enabled or its rate text
        // is filled in.
        StandIn.idleUntil(() -> convert.findViewById(R.id.tvConvert).isEnabled() || ((TextView) convert.findViewById(R.id.tvRate)).length() > 0);
        ((EditText) convert.findViewById(R.id.etDiamond)).setText("4");
        // 4 diamonds showing as 4 coins is the one-to-one rate the test expects.
        StandIn.idleUntil(() -> ((TextView) convert.findViewById(R.id.tvCoin)).getText().toString().equals("4"));
        StandIn.tap(convert.findViewById(R.id.tvConvert));
        StandIn.idleUntil(convert::isFinishing);
        // Robolectric does not deliver results on its own, so the convert page's code and intent
        // are passed back to the profit page by hand.
        shadow.receiveResult(started.intent, shadowOf(convert).getResultCode(), shadowOf(convert).getResultIntent());
        // 10 diamonds minus the 4 converted leaves 6.
        StandIn.idleUntil(() -> diamonds.getText().toString().equals("6"));
        // Ann never checked in, so all 4 of her coins come from the conversion.
        assertEquals("4", serverCoins());

        ConvertCoinHistoryActivity history = Robolectric.buildActivity(ConvertCoinHistoryActivity.class).setup().visible().get();
        StandIn.idleUntil(() -> history.getList().size() == 1);
        // The single history entry records the 4 diamonds converted.
        assertEquals(4, history.getList().get(0).getArg1());

        shadow.clearNextStartedActivities();
        StandIn.tap(profit.findViewById(R.id.coin_details)); // the diamond details: the gift in, the conversion out
        // No wait comes before reading the queue, so the coin_details tap must start its page at
        // once.
        GetCoinDetailActivity details = Robolectric.buildActivity(GetCoinDetailActivity.class, shadow.getNextStartedActivity()).setup().visible().get();
        TextView out = details.findViewById(R.id.tvHaveWithdraw);
        // The out and in lines are compared with the app's own format strings filled with 4 and
        // 10.
        StandIn.idleUntil(() -> out.getText().toString().equals(details.getString(R.string.Diamond_DiamondExpend, 4)));
        assertEquals(details.getString(R.string.Diamond_DiamondIncome, 10), ((TextView) details.findViewById(R.id.tvTotalIncome)).getText().toString());
    }

    @Test
    public void aWithdrawalGoesToThePayAccountBoundFirstAndIsInTheRecords() throws Exception {
        // The toasts this flow shows appear only on a thread named main.
        Thread.currentThread().setName("main");
        giftedDiamonds("8613800000044", "8613800000045");
        MyProfitActivity profit = Robolectric.buildActivity(MyProfitActivity.class).setup().visible().get();
        StandIn.idleUntil(() -> ((TextView) profit.findViewById(R.id.profit_total)).getText().toString().equals("10"));
        ShadowActivity profitShadow = shadowOf(profit);
        profitShadow.clearNextStartedActivities();
        StandIn.tap(profit.findViewById(R.id.withdraw));
        CashActivity cash = startedPage(profitShadow, CashActivity.class);
        ShadowActivity shadow = shadowOf(cash);
        // The cash page receives the profit page's 10 diamonds through its intent.
        assertEquals("10", ((TextView) cash.findViewById(R.id.tvDiamonds)).getText().toString());

        // no pay account yet: the pay-type page, then its PayPal binding page
        StandIn.idleUntil(() -> cash.getExchangeRateInfoBean() != null);
        shadow.clearNextStartedActivities();
        StandIn.tap(cash.findViewById(R.id.tvGetMode));
        StandIn.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult typeStarted = shadow.getNextStartedActivityForResult();
        SelectCashTypeActivity types = Robolectric.buildActivity(SelectCashTypeActivity.class, typeStarted.intent).setup().visible().get();
        ShadowActivity typesShadow = shadowOf(types);
        // The no-account layout becomes visible once the page finds no bound account.
        StandIn.idleUntil(() -> types.findViewById(R.id.llNoBankCardLayout).getVisibility() == View.VISIBLE);
        typesShadow.clearNextStartedActivities();
        StandIn.tap(types.findViewById(R.id.llNoBankCardLayout));
        StandIn.idleUntil(() -> typesShadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult bindStarted = typesShadow.getNextStartedActivityForResult();
        BindPayTypeActivity bind = Robolectric.buildActivity(BindPayTypeActivity.class, bindStarted.intent).setup().visible().get();
        ((EditText) bind.findViewById(R.id.etUserName)).setText("Ann Lee");
        ((EditText) bind.findViewById(R.id.etCardIdNumber)).setText("ann@pay.example");
        ((EditText) bind.findViewById(R.id.etPayoneerId)).setText("ANN42");
        StandIn.tap(bind.findViewById(R.id.tvNext));
        // Confirms the binding in the dialog that tvNext opens.
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvOk));
        StandIn.idleUntil(bind::isFinishing);
        // Hands the binding page's result back to the pay-type page, which should then list the
        // new account.
        typesShadow.receiveResult(bindStarted.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        RecyclerView cards = types.findViewById(R.id.rvCards);
        // Steps frame by frame until the list has a holder at position 0.
        StandIn.idleUntil(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); // the next frame lays the list out
            return cards.findViewHolderForAdapterPosition(0) != null;
        });
        StandIn.tap(cards.findViewHolderForAdapterPosition(0).itemView); // the bound account
        // The pay-type page's result is forwarded to the cash page, which fills in tvGetMode.
        shadow.receiveResult(typeStarted.intent, typesShadow.getResultCode(), typesShadow.getResultIntent());
        // The expected text ends in mple, the tail of the account typed above.
        assertEquals("PayPal（mple）", ((TextView) cash.findViewById(R.id.tvGetMode)).getText().toString());

        ((EditText) cash.findViewById(R.id.etDiamonds)).setText("5");
        shadow.clearNextStartedActivities();
        StandIn.tap(cash.findViewById(R.id.tvCash));
        WithdrawalActivity done = startedPage(shadow, WithdrawalActivity.class);
        // This format string is filled with the text "5", where the details page above filled it
        // with the number 4.
        assertEquals(done.getString(R.string.Diamond_DiamondExpend, "5"), ((TextView) done.findViewById(R.id.tvAmount)).getText().toString());
        ShadowActivity doneShadow = shadowOf(done);
        doneShadow.clearNextStartedActivities();
        StandIn.tap(done.findViewById(R.id.tvRecord));
        WithdrawalRecordActivity records = startedPage(doneShadow, WithdrawalRecordActivity.class);
        // The records page loads its list from the server; the wait ends at exactly one entry.
        StandIn.idleUntil(() -> records.getMyAdapter().getData().size() == 1);
        assertEquals(5, records.getMyAdapter().getData().get(0).diamond);
        assertEquals("ann@pay.example", records.getMyAdapter().getData().get(0).account);
        // 10 diamonds minus the 5 withdrawn leaves 5 on the server.
        assertEquals(5, HttpExtendsKt.iPost().rxGetMyMoneyInfo().blockingFirst().result.getDiamond());
    }

    /** The rule the withdrawal rests on: without a bound pay account the server takes no diamonds and no record is made. */
    @Test
    public void noWithdrawalWithoutABoundPayAccount() throws Exception {
        Thread.currentThread().setName("main");
        giftedDiamonds("8613800000046", "8613800000047");
        // The extras give the page 10 diamonds and a minimum draw of 5, so the typed 5 passes the
        // page's own minimum.
        CashActivity cash = Robolectric.buildActivity(CashActivity.class, new android.content.Intent()
                .putExtra("diamonds", 10).putExtra("min_drawmoney", 5)).setup().visible().get(); // as the profit page's withdraw button starts it
        StandIn.idleUntil(() -> cash.getExchangeRateInfoBean() != null);
        ((EditText) cash.findViewById(R.id.etDiamonds)).setText("5");
        // Reset so that a toast from earlier in the test cannot satisfy the wait below.
        ShadowToast.reset();
        shadowOf(cash).clearNextStartedActivities();
        StandIn.tap(cash.findViewById(R.id.tvCash));
        StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null); // the server's refusal, shown as it comes
        // The toast shows the server's refusal text unchanged.
        assertEquals("Bind a payment account first.", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString());
        // A refused withdrawal must not open the result page.
        assertEquals(null, shadowOf(cash).getNextStartedActivity());
        // The server still holds all 10 diamonds.
        assertEquals(10, HttpExtendsKt.iPost().rxGetMyMoneyInfo().blockingFirst().result.getDiamond());
        // The server also lists no withdrawal record.
        assertEquals(0, HttpExtendsKt.iPost().withdrawRecord(0, 20).blockingFirst().result.size());
    }

    /** An amount past the maximum draw, too long for an int, is cut to that maximum as it is typed. */
    @Test
    public void anAmountPastTheMaximumDrawIsCutToIt() throws Exception {
        // No diamonds are given here; only the field's handling of typed input is checked.
        signIn(standIn.register("8613800000901", "Ann", "secret1"));
        CashActivity cash = Robolectric.buildActivity(CashActivity.class, new android.content.Intent()
                .putExtra("diamonds", 10).putExtra("min_drawmoney", 5)).setup().visible().get();
        StandIn.idleUntil(() -> cash.getExchangeRateInfoBean() != null);
        EditText amount = cash.findViewById(R.id.etDiamonds);
        // 10000000000 is above Integer.MAX_VALUE, 2147483647, so it cannot be read as an int; the
        // field is expected to replace it with the maximum draw.
        amount.setText("10000000000");
        assertEquals(String.valueOf(cash.getExchangeRateInfoBean().getMax_draw()), amount.getText().toString());
    }

    /** Bob's roses: their name in Ann's profit bill and their tile on her gift wall open the gift's details. */
    @Test
    public void aGiftsNameInTheBillAndItsTileOnTheGiftWallShowItsDetails() throws Exception {
        String annId = giftedDiamonds("8613800000048", "8613800000049");
        MyProfitActivity profit = Robolectric.buildActivity(MyProfitActivity.class).setup().visible().get();
        RecyclerView bills = profit.findViewById(R.id.list_content);
        StandIn.idleUntil(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return bills.findViewHolderForAdapterPosition(0) != null;
        });
        TextView bill = bills.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTypeDesc);
        // Two characters into "Rose" puts the tap inside the gift's name rather than on its edge.
        int at = bill.getText().toString().indexOf("Rose") + 2; // a finger on the gift's name
        int[] place = new int[2];
        bill.getLocationInWindow(place);
        android.text.Layout lines = bill.getLayout();
        int line = lines.getLineForOffset(at);
        // The x coordinate is the text view's position in the window plus its left padding plus
        // the horizontal offset of that character. The y coordinate is the view's top plus its top
        // padding plus the middle of the character's line.
        StandIn.tapAt(bill.getRootView(), place[0] + bill.getTotalPaddingLeft() + lines.getPrimaryHorizontal(at),
                place[1] + bill.getTotalPaddingTop() + (lines.getLineTop(line) + lines.getLineBottom(line)) / 2f);
        // Waits for the gift dialog that the tap on the name opens.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        com.zalrorel.winkchat.view.fragment.MeTabJobTest.see(details, "Rose");
        // The dialog shows a rose's price of 1 coin.
        assertEquals("1", ((TextView) details.findViewById(R.id.tv_gift_price)).getText().toString());
        // Dismissing the dialog means the later isShowing wait can only pass on a newly opened
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // The profile is opened with Ann's own id, the one giftedDiamonds returned.
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, new android.content.Intent()
                .putExtra(UserInfoActivity.ACCOUNT_KEY, annId)).setup().visible().get(); // her own profile
        View wall = profile.findViewById(R.id.rvGift);
        // The wall shows Bob's ten roses as a single tile.
        com.zalrorel.winkchat.view.fragment.MeTabJobTest.see(wall, "Rose x 10");
        // Scrolls the wall fully into view so that the tap on its tile lands on screen.
        wall.requestRectangleOnScreen(new android.graphics.Rect(0, 0, wall.getWidth(), wall.getHeight()), true);
        ShadowLooper.idleMainLooper();
        StandIn.tapText(wall, "Rose x 10");
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        // The tile opens a dialog of its own, distinct from the bill's dialog above.
        com.zalrorel.winkchat.view.fragment.MeTabJobTest.see(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "On sale");
    }
}
