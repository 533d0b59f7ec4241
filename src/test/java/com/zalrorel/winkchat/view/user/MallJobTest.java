/*
 * Drives the mall, bag and gift pages of the app in Robolectric against a StandIn server, then
 * checks each result on screen and through direct server calls. In setUp, Bob and Ann are
 * registered, Ann follows Bob and the app is signed in as Ann; tearDown signs out and stops the
 * server, so no test inherits a session. Ann has no coins until dailyCoins runs, so each price can
 * be read off the balance left after a purchase. The helpers openClass, dressUp and confirm walk
 * the page paths that several tests share.
 */
package com.zalrorel.winkchat.view.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.ConfigUtilKt;
import com.zalrorel.winkchat.model.beans.LoginData;
import com.zalrorel.winkchat.model.beans.bag.ItemDataBean;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.utils.YxUtil;
import com.zalrorel.winkchat.view.NewGiveGiftActivity;
import com.zalrorel.winkchat.view.adapter.PackageDressAdapter;
import com.zalrorel.winkchat.view.fragment.BaseGoodFragment;
import com.zalrorel.winkchat.view.fragment.SelectGiveVipFragment;
import com.zalrorel.winkchat.view.dialog.ConfirmDialog;

import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView;

import static com.zalrorel.winkchat.view.fragment.MeTabJobTest.see;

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

/** The mall: goods browsed by type and bought with coins, put on from the bag, given to a user the buyer follows. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
public class MallJobTest {
    /**
     * A fresh server per test, started in setUp and stopped in tearDown.
     */
    private StandIn standIn;
    /**
     * Captured when the test object is built, so tearDown can give the runner thread back its own
     * name after setUp renames it.
     */
    private final String threadName = Thread.currentThread().getName();
    /**
     * Session tokens returned by register; dailyCoins signs Ann in again with hers, and the gift
     * test switches to Bob's.
     */
    private String bob, ann;

    @Before
    public void setUp() throws Exception {
        Thread.currentThread().setName("main"); // the app's toasts show on a thread of that name only
        standIn = StandIn.start();
        // Bob is registered first and his token is cached, so the userInfo("") call below answers
        // for him and yields his id.
        bob = standIn.register("8613800000091", "Bob", "secret2");
        CacheManager.INSTANCE.put("http_token", bob);
        String bobId = HttpExtendsKt.iPost().userInfo("").blockingFirst().result.id;
        // Caching Ann's token makes the follow call hers. The gift test relies on this order,
        // since it expects Bob to be the only user she follows.
        String ann = standIn.register("8613800000092", "Ann", "secret1");
        CacheManager.INSTANCE.put("http_token", ann);
        HttpExtendsKt.iPost().follow(bobId, 0).blockingFirst();
        this.ann = ann;
        // The server login and UserManager.loginSuccess together leave the app signed in as Ann,
        // with serverToken set to that same token.
        LoginData data = HttpExtendsKt.iPost().login(ann, JSON.toJSONString(YxUtil.getInstance().getInputDevice())).blockingFirst().result;
        data.serverToken = ann;
        UserManager.getInstance().loginSuccess(data);
        ConfigUtilKt.initStaticConfig(); // as the app's user refresh does: the goods are in the static config
    }

    @After
    public void tearDown() {
        UserManager.getInstance().exit(); // signed out as the settings page does, for the tests that follow
        standIn.stop();
        Thread.currentThread().setName(threadName);
    }

    /**
     * The coin balance of the account the requests currently act for (Ann in most tests), read
     * from the server rather than from the screen.
     */
    private static long serverCoins() {
        return HttpExtendsKt.iPost().rxGetMyMoneyInfo().blockingFirst().result.getCoin();
    }

    /**
     * Waits until the latest toast shows exactly this text. The app's toasts hold their text in a
     * custom view, so the text is read from its toast_tv view rather than from the toast itself.
     */
    private static void waitForToast(String text) throws Exception {
        StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null
                && text.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString()));
    }

    /** The mall page's class of goods at the position, opened: its first page of goods. */
    private static BaseGoodFragment openClass(int position) throws Exception {
        // The tests use class tiles at these positions: 0 for frames, 3 for bubbles and 4 for
        // special IDs.
        MallTypeActivity mall = Robolectric.buildActivity(MallTypeActivity.class).setup().visible().get();
        RecyclerView classes = mall.findViewById(R.id.rvView);
        // Steps the main looper 16 ms at a time until the row at that position has a view holder.
        // Before a layout pass, findViewHolderForAdapterPosition returns null and the tap below
        // would have nothing to hit.
        StandIn.idleUntil(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); // the next frame lays the list out
            return classes.findViewHolderForAdapterPosition(position) != null;
        });
        ShadowActivity shadow = shadowOf(mall);
        // Clearing the recorded starts ensures the intent taken below is the one this tap started.
        shadow.clearNextStartedActivities();
        StandIn.tap(classes.findViewHolderForAdapterPosition(position).itemView);
        StandIn.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        // Robolectric records the started intent but does not launch the activity, so the goods
        // page is built from that intent.
        GoodsListByTypeActivity goods = Robolectric.buildActivity(GoodsListByTypeActivity.class, shadow.getNextStartedActivity()).setup().visible().get();
        BaseGoodFragment page = goods.getFragments().get(0);
        // Waiting for the fragment's view means its layout exists before callers search it for
        // text.
        StandIn.idleUntil(() -> page.getView() != null);
        return page;
    }

    /** The bag page's dress-up goods. */
    private static PackageDressAdapter dressUp() throws Exception {
        BackMyPackageActivity bag = Robolectric.buildActivity(BackMyPackageActivity.class).setup().visible().get();
        ViewPager pages = bag.findViewById(R.id.vp);
        // Steps frame by frame until the pager has laid out more than one page.
        StandIn.idleUntil(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return pages.getChildCount() > 1;
        });
        // Each pager child is cast to LTRecyclerView. The first one whose adapter is a
        // PackageDressAdapter is the dress-up page; if there is none, the AssertionError below
        // fails the test.
        for (int i = 0; i < pages.getChildCount(); i++) {
            Object adapter = ((LTRecyclerView) pages.getChildAt(i)).getAdapter();
            if (adapter instanceof PackageDressAdapter) return (PackageDressAdapter) adapter;
        }
        throw new AssertionError("no dress-up page");
    }

    /** The day's 10 coins (the task center's check-in), known to the app at its next sign-in. */
    private void dailyCoins() {
        // The check-in is sent with the token setUp left cached, so the coins go to Ann.
        HttpExtendsKt.iPost().dailySign().blockingFirst();
        StandIn.signIn(ann);
    }

    @Test
    public void aFrameBoughtWithCoinsIsPutOnAndShowsInUseInTheBag() throws Exception {
        BaseGoodFragment frames = openClass(0); // Frames
        View screen = frames.requireActivity().getWindow().getDecorView();
        see(screen, "Gold frame");
        StandIn.tapText(screen, frames.getString(R.string.Mall_BuyNow)); // no coins yet: the coin sheet instead
        // This dialog is the coin sheet shown instead of a purchase. Pressing back closes it so
        // the next tap reaches the goods page again.
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        see(sheet.getWindow().getDecorView(), "Not enough coins");
        sheet.onBackPressed();
        // With 10 coins and a fresh sign-in, the same Buy now tap leads to a purchase this time.
        dailyCoins();
        StandIn.tapText(screen, frames.getString(R.string.Mall_BuyNow));
        // Lets the confirm dialog fragment attach before the loop looks for it. The loop taps OK
        // on each ConfirmDialog shown and does nothing if none is shown.
        ShadowLooper.idleMainLooper();
        for (Fragment shown : frames.getParentFragmentManager().getFragments()) {
            if (shown instanceof ConfirmDialog) StandIn.tap(shown.requireView().findViewById(R.id.okTv));
        }
        // Waits for a dialog that holds tv_right_bt rather than for any dialog. Earlier dialogs,
        // such as the coin sheet or the confirm dialog, lack that view and cannot match.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_bt) != null);
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_bt)); // put it on now
        waitForToast(frames.getString(R.string.Mall_DecorateSuccess));
        // 10 check-in coins minus the frame's price leave 5, so the frame costs 5.
        assertEquals(5, serverCoins());

        // Clearing toasts means the null check below judges only what happens while the bag page
        // loads.
        ShadowToast.reset();
        PackageDressAdapter dress = dressUp();
        see(dress.getLtRv().getRootView(), "Gold frame");
        org.junit.Assert.assertNull(ShadowToast.getLatestToast()); // every part of the bag was served
        // Exactly one dress-up item: the frame just bought.
        assertEquals(1, dress.getList().size());
        ItemDataBean frame = (ItemDataBean) dress.getList().get(0);
        assertEquals("Gold frame", frame.getItemConfigBean().name);
        assertEquals(1, frame.getUs()); // in use
    }

    @Test
    public void aBubbleSentToAFollowedUserGoesToTheirBagAndIsPutOnThere() throws Exception {
        // Ann gets her 10 coins before any page in this test is built.
        dailyCoins();
        BaseGoodFragment bubbles = openClass(3); // Bubbles
        Activity goods = bubbles.requireActivity();
        see(goods.getWindow().getDecorView(), "Cloud bubble");
        ShadowActivity shadow = shadowOf(goods);
        // Cleared so that the intent taken below is the one the send button started.
        shadow.clearNextStartedActivities();
        StandIn.tapText(goods.getWindow().getDecorView(), goods.getString(R.string.sc_py)); // the row's send button
        // The give page is built from that intent; its first fragment lists the users Ann follows.
        NewGiveGiftActivity give = Robolectric.buildActivity(NewGiveGiftActivity.class, shadow.getNextStartedActivity()).setup().visible().get();
        SelectGiveVipFragment follows = (SelectGiveVipFragment) give.getFragments().get(0);
        // Exactly one row is expected: Bob, the only user Ann follows after setUp.
        StandIn.idleUntil(() -> follows.getDataList().size() == 1);
        see(give.getWindow().getDecorView(), "Bob");
        StandIn.tapText(give.getWindow().getDecorView(), "Bob");
        // tvGiveGift sends the bubble to the picked user, and the dialog that follows is confirmed
        // through tvConfirm.
        StandIn.tap(give.findViewById(R.id.tvGiveGift));
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm));
        waitForToast(give.getString(R.string.ts_zscg));
        // 7 of the 10 coins remain, so the bubble costs 3.
        assertEquals(10 - 3, serverCoins());

        // Bob finds it in his bag and puts it on from there
        CacheManager.INSTANCE.put("http_token", bob);
        // Switches the app to Bob the same way setUp signed Ann in: cached token first, then the
        // server login and loginSuccess.
        LoginData data = HttpExtendsKt.iPost().login(bob, JSON.toJSONString(YxUtil.getInstance().getInputDevice())).blockingFirst().result;
        data.serverToken = bob;
        UserManager.getInstance().loginSuccess(data);
        PackageDressAdapter dress = dressUp();
        // Bob's first dress-up item is the bubble Ann sent; its us value of 0 means it is not in
        // use yet.
        ItemDataBean got = (ItemDataBean) dress.getList().get(0);
        assertEquals("Cloud bubble", got.getItemConfigBean().name);
        assertEquals(0, got.getUs());
        RecyclerView cards = dress.getLtRv().getRecyclerView();
        // Waits frame by frame until the card's row is laid out before tapping it.
        StandIn.idleUntil(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return cards.findViewHolderForAdapterPosition(0) != null;
        });
        StandIn.tap(cards.findViewHolderForAdapterPosition(0).itemView); // its card
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_buy_gift)); // use now
        StandIn.idleUntil(() -> ((ItemDataBean) dress.getList().get(0)).getUs() == 1); // the page reloads the bag
    }

    /** The Special IDs tile: one found by search costs more than Ann's coins (refused), one of the list is hers. */
    @Test
    public void aSpecialIdIsBoughtWithCoinsAndOneTooDearIsRefused() throws Exception {
        // Ann's 10 coins are enough for the 8-coin number but not for the one found by search.
        dailyCoins();
        MallTypeActivity mall = Robolectric.buildActivity(MallTypeActivity.class).setup().visible().get();
        RecyclerView classes = mall.findViewById(R.id.rvView);
        // The mall page is built directly here; this waits for the tile at position 4 to be laid
        // out.
        StandIn.idleUntil(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return classes.findViewHolderForAdapterPosition(4) != null;
        });
        see(classes.findViewHolderForAdapterPosition(4).itemView, "Special IDs");
        // The result is cast to UniqueIdListActivity, so this tile must start the special ID list
        // page.
        UniqueIdListActivity ids = (UniqueIdListActivity) com.zalrorel.winkchat.view.fragment.MeTabJobTest.open(mall, classes.findViewHolderForAdapterPosition(4).itemView);
        View list = ids.getWindow().getDecorView();
        see(list, "168168");
        // The list page's search icon opens the search page, where the text "88" is typed.
        SearchUniqueIdActivity search = (SearchUniqueIdActivity) com.zalrorel.winkchat.view.fragment.MeTabJobTest.open(ids, ids.findViewById(R.id.ivSearch));
        ((android.widget.EditText) search.findViewById(R.id.etSearchView)).setText("88");
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the search waits for the typing to stop
        View found = search.getWindow().getDecorView();
        see(found, "88888");
        // Buying the found number asks for confirmation. Confirming must end in the
        // not-enough-coins toast, because 88888 costs more than Ann's 10 coins.
        StandIn.tapText(found, "Buy");
        confirm(search);
        waitForToast("You don't have enough coins.");

        RecyclerView numbers = ids.findViewById(R.id.rvUniqueId);
        StandIn.tap(numbers.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tvBuy)); // 168168 for 8 coins
        confirm(ids);
        // Success shows up in another ConfirmDialog holding the purchase-succeeded text, not in a
        // toast. The wait therefore searches the list page's fragments for that text.
        StandIn.idleUntil(() -> ids.getSupportFragmentManager().getFragments().stream().anyMatch(shown -> shown instanceof ConfirmDialog
                && StandIn.findText(shown.requireView(), ids.getString(R.string.lh_gmcg)) != null));
        // The bought number is now Ann's own user number on the server.
        assertEquals("168168", HttpExtendsKt.iPost().userInfo("").blockingFirst().result.no);
        // 10 coins minus 8 leave 2.
        assertEquals(2, serverCoins());
        assertEquals(3, HttpExtendsKt.iPost().getUniqueNoList(null).blockingFirst().result.getList().size()); // off the list
    }

    /** OK on the confirm dialog the page shows. */
    private static void confirm(androidx.fragment.app.FragmentActivity page) throws Exception {
        // Runs pending main-thread work so that a dialog fragment shown just before this call is
        // attached before the loop searches for it.
        ShadowLooper.idleMainLooper();
        // Taps OK on each ConfirmDialog among the page's fragments; if none is shown, nothing is
        // tapped.
        for (Fragment shown : page.getSupportFragmentManager().getFragments()) {
            if (shown instanceof ConfirmDialog) StandIn.tap(shown.requireView().findViewById(R.id.okTv));
        }
    }

    @Test
    public void theGoodsListsBackArrowBelowTheStatusBarClosesIt() throws Exception {
        // Position 0 opens the frames class; its goods page is the activity whose back arrow is
        // tapped.
        Activity goods = openClass(0).requireActivity(); // Frames
        StandIn.tap(goods.findViewById(R.id.ivBack));
        // The tap only has to request finishing, so isFinishing is the condition awaited, not
        // destruction.
        StandIn.idleUntil(goods::isFinishing);
    }
}
