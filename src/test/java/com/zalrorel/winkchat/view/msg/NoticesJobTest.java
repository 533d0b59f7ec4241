/*
 * Exercises the Messages tab's non-chat rows: likes and comments on one's moments, a meet-card
 * like in System messages, gift cards with follow and chat buttons, red packets of coins or
 * coupons, and the coupon count on the VIP pay sheet. Each test registers users and has the other
 * side act through `HttpExtendsKt.getIPost()` or `standIn.server.api()`. It then signs in through
 * the login page with `signIn` and drives the screens from `sessionsTab`. `sessionsTab` stores the
 * home activity in the static `main`, and `Fingers.opened` reads pages off it, so `sessionsTab`
 * must run before those calls. `systemMessages`, `openRedpacket` and `opened` form a chain: open
 * the list, tap a packet, then wait for its result.
 */
package com.zalrorel.winkchat.view.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.ChatRecord;
import com.zalrorel.winkchat.model.beans.nearby.Feed;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.zalrorel.winkchat.view.fragment.MessageFragment2;
import com.zalrorel.winkchat.view.login.LoginActivity;
import com.zalrorel.winkchat.view.msg.item.CommentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** What the messages tab gathers besides chats: the likes and comments on one's moments, system messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class NoticesJobTest {
    /**
     * Created in setUp and stopped in tearDown; the server's api() through it plays the other
     * side.
     */
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().exit();
        standIn.stop();
    }

    /** Signs in as the login page does after its form; signs the previous user out first. */
    private static String signIn(String token) throws Exception {
        // Signing the previous user out first makes the login page run a full login for the new
        // token.
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        StandIn.loginPage().login(token);
        StandIn.idleUntil(() -> UserManager.getInstance().isLogin());
        return UserManager.getInstance().getUserId();
    }

    /**
     * Holds the home built last, by `sessionsTab` or directly in a test; the page lookups through
     * `Fingers.opened(main, ...)` must read that same activity.
     */
    private static MainHomeActivity main;

    private static MessageFragment2 sessionsTab() throws Exception {
        // A new home on every call; a second call replaces `main`, so pages are then caught on the
        // newer one.
        main = Robolectric.buildActivity(MainHomeActivity.class).setup().visible().get();
        return Fingers.messagesTab(main);
    }


    @Test
    public void aLikeAndACommentOnMyMomentShowInTheCommentNotices() throws Exception {
        String tokenA = standIn.register("8613800000091", "Ann", "secret1");
        String tokenB = standIn.register("8613800000092", "Bea", "secret2");
        String a = signIn(tokenA);
        HttpExtendsKt.getIPost().publishActivityOrDynamic(1, "Lunch", "", "", "", "", "").blockingFirst(); // the write page's request
        // Ann's feed is requested and the first entry is taken; the moment posted just above is
        // her only one.
        Feed feed = HttpExtendsKt.getIPost().feedList(a, 1, 0, "", 0, 0L, 6).blockingFirst().result.feeds.get(0);
        signIn(tokenB);
        HttpExtendsKt.getIPost().feedLike(feed.id).blockingFirst(); // the moment's like button
        HttpExtendsKt.getIPost().commentCreate("feed", feed.id, null, "Looks good").blockingFirst(); // its comment box

        signIn(tokenA);
        MessageFragment2 tab = sessionsTab();
        // The first count view of the tab's header; Bea's like and comment make it 2.
        TextView count = tab.getNumViews().get(0);
        // `contentEquals` compares against the CharSequence the TextView holds, without a
        // toString.
        StandIn.idleUntil(() -> "2".contentEquals(count.getText()));
        StandIn.tapText(tab.requireView(), tab.getString(R.string.msg_comments)); // the header's comments row
        CommentActivity notices = Fingers.opened(main, CommentActivity.class);
        RecyclerView list = ((LTRecyclerView) notices.findViewById(R.id.recycler_view)).getRecyclerView();
        List<String> rows = new ArrayList<>();
        // Rows are read again on every try, since the list may bind late; children without a
        // nick_name view are skipped.
        StandIn.idleUntil(() -> {
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.nick_name);
                if (name != null) rows.add(name.getText() + ": " + ((TextView) list.getChildAt(i).findViewById(R.id.comment)).getText());
            }
            return rows.size() == 2;
        });
        // Top to bottom, the comment comes before the like.
        assertEquals(List.of("Bea: Looks good", "Bea: " + notices.getString(R.string.Chat_FeedLikedDynumicLabel)), rows);

        // A fresh tab is built after the notices page listed them; its count must drop to 0 and
        // the view must stop being visible.
        TextView seen = sessionsTab().getNumViews().get(0); // read once listed
        StandIn.idleUntil(() -> "0".contentEquals(seen.getText()));
        assertNotEquals(View.VISIBLE, seen.getVisibility());
    }
    /** The texts a laid-out list shows, row by row. */
    private static List<String> texts(View view, List<String> into) {
        // Depth first: a non-empty TextView's own text is added, then its children's in child
        // order; for a view that is not a ViewGroup the loop condition ends the loop at once.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) into.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            texts(((android.view.ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    @Test
    public void aLikeOnTheMeetCardsComesAsASystemMessage() throws Exception {
        String tokenA = standIn.register("8613800000093", "Ann", "secret1");
        String tokenB = standIn.register("8613800000094", "Bea", "secret2");
        String a = signIn(tokenA);
        signIn(tokenB);
        // Sent straight away as Bea, and its reply is ignored.
        HttpExtendsKt.getIPost().meetLike(a).execute(); // the meet card's like button

        signIn(tokenA);
        MessageFragment2 tab = sessionsTab();
        String system = tab.getString(R.string.IM_SystemMessage);
        StandIn.idleUntil(() -> {
            // The system row is found by the chat record whose chater nick equals the system
            // message title.
            for (ChatRecord record : tab.getListData()) if (system.equals(record.getChaterNick())) return true;
            return false;
        });
        RecyclerView rows = ((LTRecyclerView) tab.requireView().findViewById(R.id.msgRecyclerView)).getRecyclerView();
        StandIn.idleUntil(() -> Fingers.row(rows, system) != null);
        StandIn.settle();
        Fingers.idle(500);
        // The row is looked up again after the list settles, since the one found earlier may have
        // been rebound.
        View row = Fingers.row(rows, system);
        // Bea's name and the liked tip must appear as one text with nothing between them.
        assertTrue(texts(row, new ArrayList<>()).contains("Bea" + tab.getString(R.string.IM_systemLikedUserTip)));
        StandIn.tap(row);
        SystemMessageActivity notices = Fingers.opened(main, SystemMessageActivity.class);
        RecyclerView list = notices.findViewById(R.id.msgRecyclerView);
        // Exactly one notice, for the single meet-card like.
        StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        Fingers.idle(500);
        assertTrue(texts(list, new ArrayList<>()).toString().contains("Bea"));
    }

    @Test
    public void aGiftCardsFollowAndChatButtonsFollowTheGiverAndOpenHisChat() throws Exception {
        String tokenA = standIn.register("8613800000097", "Ann", "secret1");
        String a = signIn(tokenA);
        String b = signIn(standIn.register("8613800000098", "Bob", "secret2"));
        // Bob receives 10 coins through the server api before he sends the gift.
        standIn.server.api().coins(b, 10);
        // Bob gives Ann a gift as the chat's gift panel would, and the reply must be ok.
        assertTrue(HttpExtendsKt.getIPost().giftDonate(a, 1, 1, false, 1, "", "chat", 0L, false).execute().body().isOk()); // the chat's gift panel
        signIn(tokenA);
        MessageFragment2 tab = sessionsTab();
        RecyclerView rows = ((LTRecyclerView) tab.requireView().findViewById(R.id.msgRecyclerView)).getRecyclerView();
        String gifts = tab.getString(R.string.IM_GiftMessage);
        Fingers.tapRow(rows, gifts);
        SystemMessageActivity page = Fingers.opened(main, SystemMessageActivity.class);
        RecyclerView cards = page.findViewById(R.id.msgRecyclerView);
        // Waits for a single card whose follow button is shown.
        StandIn.idleUntil(() -> cards.getChildCount() == 1 && cards.getChildAt(0).findViewById(R.id.chat_gift_add_btn).isShown());
        View follow = cards.getChildAt(0).findViewById(R.id.chat_gift_add_btn);
        StandIn.tap(follow); // Follow
        // The button's tag under its own id turning TRUE marks the Following state; the server's
        // follow state is checked as well.
        StandIn.idleUntil(() -> Boolean.TRUE.equals(follow.getTag(R.id.chat_gift_add_btn))); // Following
        // The peer list is sent as a JSON array holding Bob's id; a follow state above 0 is
        // required.
        assertTrue(HttpExtendsKt.getIPost().getFollowPeerState("[\"" + b + "\"]").execute().body().getResult().get(0).getFollow_state() > 0);
        StandIn.tap(cards.getChildAt(0).findViewById(R.id.chat_gift_msg_btn)); // Chat
        StandIn.idleUntil(() -> Shadows.shadowOf(page).peekNextStartedActivity() != null);
        Intent chat = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(P2PChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with Bob's id as the sessionId extra.
        assertEquals(b, chat.getStringExtra("sessionId"));
    }

    /** The system messages page, from the Messages tab's system row. */
    private static RecyclerView systemMessages() throws Exception {
        MessageFragment2 tab = sessionsTab();
        RecyclerView rows = ((LTRecyclerView) tab.requireView().findViewById(R.id.msgRecyclerView)).getRecyclerView();
        String system = tab.getString(R.string.IM_SystemMessage);
        Fingers.tapRow(rows, system);
        RecyclerView list = Fingers.opened(main, SystemMessageActivity.class).findViewById(R.id.msgRecyclerView);
        // Waits for an adapter and at least one bound row, then 500 ms more for the list's
        // animations.
        StandIn.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        Fingers.idle(500);
        return list;
    }

    /** Taps the red packet that says this, and returns the dialog it opens. */
    private static android.app.Dialog openRedpacket(RecyclerView list, String text) throws Exception {
        // The dialog shown before the tap, so a new one can be told apart by identity.
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        StandIn.tap(Fingers.row(list, text).findViewById(R.id.redpacket_layout));
        StandIn.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != before);
        Fingers.idle(600); // it pops up
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Waits while the opened packet's spinner turns (two seconds at least) until its result shows. */
    private static void opened(java.util.concurrent.Callable<Boolean> result) throws Exception {
        // Each try lets 100 ms pass before checking, so the spinner's time runs in small steps
        // until the result shows.
        StandIn.idleUntil(() -> {
            Fingers.idle(100);
            return result.call();
        });
        Fingers.idle(1000); // the covers slide away
    }

    @Test
    public void aRedPacketOfCoinsIsOpenedInTheSystemMessagesAndAnExpiredOneSaysSo() throws Exception {
        String a = signIn(standIn.register("8613800000095", "Ann", "secret1"));
        standIn.server.api().sendRedpacket(a, 1, 100, 3600);
        // Ann gets two packets; the 100-coin one is opened first.
        standIn.server.api().sendRedpacket(a, 1, 50, -1); // its time is up
        RecyclerView list = systemMessages();
        android.app.Dialog packet = openRedpacket(list, "A red packet of 100 coins");
        StandIn.tap(packet.findViewById(R.id.get)); // Open
        opened(() -> "100".contentEquals(((TextView) packet.findViewById(R.id.coin_result)).getText()));
        // A balance read back as "100" shows the packet's coins were credited.
        assertEquals("100", HttpExtendsKt.getIPost().getCoin().execute().body().getResult());
        StandIn.tap(packet.findViewById(R.id.i_know));
        // Tapping i_know closes the packet dialog.
        assertTrue(!packet.isShowing());

        android.app.Dialog expired = openRedpacket(list, "A red packet of 50 coins");
        // An expired packet shows alert4 in place of the Open button.
        assertTrue(expired.findViewById(R.id.alert4).isShown());
        assertTrue(!expired.findViewById(R.id.get).isShown());
        StandIn.tap(expired.findViewById(R.id.i_know));
        // The balance is still 100, so the expired packet added nothing.
        assertEquals("100", HttpExtendsKt.getIPost().getCoin().execute().body().getResult());
    }

    @Test
    public void aCouponFromARedPacketIsListedInMyCoupons() throws Exception {
        String a = signIn(standIn.register("8613800000096", "Ann", "secret1"));
        standIn.server.api().sendRedpacket(a, 2, 30, 3600);
        android.app.Dialog packet = openRedpacket(systemMessages(), "A coupon: 30 coins more on a recharge");
        StandIn.tap(packet.findViewById(R.id.get));
        opened(() -> packet.findViewById(R.id.thank).isShown()); // a coupon's result: Thanks and Use now
        StandIn.tap(packet.findViewById(R.id.thank));
        com.zalrorel.winkchat.view.user.MyCouponActivity coupons = Robolectric.buildActivity(com.zalrorel.winkchat.view.user.MyCouponActivity.class).setup().visible().get();
        // My coupons must list the coupon by its formatted text with 30.
        StandIn.idleUntil(() -> StandIn.findText(coupons.getWindow().getDecorView(), coupons.getString(R.string.RedPacket_BuyCoinAdd, "30")) != null);
    }

    /** Two coupons picked: their notices in System messages open My coupons; Me -> VIP's pay sheet counts them; OK with none picked pays nothing. */
    @Test
    public void pickedCouponsShowAsNoticesAndOnTheVipPaySheet() throws Exception {
        String token = standIn.register("8613800000097", "Ann", "secret1");
        // The token is cached directly so API calls go out as Ann before any app login; they fetch
        // her id and pick both coupons.
        com.zalrorel.winkchat.cache.CacheManager.INSTANCE.put("http_token", token);
        String a = HttpExtendsKt.getIPost().userInfo("").blockingFirst().result.id;
        for (int coin : new int[]{30, 60}) { // picked as the packet's Open does
            // What `sendRedpacket` returns is passed to `pickRedpacket`, so each coupon is picked
            // without opening a dialog.
            HttpExtendsKt.getIPost().pickRedpacket(standIn.server.api().sendRedpacket(a, 2, coin, 3600)).execute();
        }
        signIn(token);
        RecyclerView list = systemMessages();
        // The notice row of the 60-coin coupon.
        String extra = main.getString(R.string.RedPacket_BuyCoinAdd, "60");
        StandIn.idleUntil(() -> Fingers.row(list, extra) != null);
        StandIn.tap(Fingers.row(list, extra).findViewById(R.id.securitie_layout));
        com.zalrorel.winkchat.view.user.MyCouponActivity coupons = Fingers.opened((android.app.Activity) list.getContext(), com.zalrorel.winkchat.view.user.MyCouponActivity.class);
        // Both picked coupons, 60 and 30, must show on My coupons.
        com.zalrorel.winkchat.view.fragment.MeTabJobTest.see(coupons.getWindow().getDecorView(), extra);
        com.zalrorel.winkchat.view.fragment.MeTabJobTest.see(coupons.getWindow().getDecorView(), main.getString(R.string.RedPacket_BuyCoinAdd, "30"));

        // A new home replaces `main` to reach the Me tab.
        main = Robolectric.buildActivity(MainHomeActivity.class).setup().visible().get();
        StandIn.tap(main.findViewById(R.id.tabMe));
        android.app.Activity vip = com.zalrorel.winkchat.view.fragment.MeTabJobTest.open(main, main.findViewById(R.id.vip_item));
        StandIn.tap(vip.findViewById(R.id.tvOpenVip));
        android.app.Dialog pay = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView row = pay.findViewById(R.id.tv_coupon_detail);
        // The pay sheet's coupon row must say 2, one for each picked coupon, and stay tappable.
        assertEquals(main.getString(R.string.RedPacket_HaveCouponCount, "2"), row.getText().toString());
        assertTrue(row.isEnabled());
        Thread.currentThread().setName("main"); // the app's toasts show on a thread of that name only
        StandIn.tap(pay.findViewById(R.id.tvOk)); // no coupon picked
        // The expected toast is the billing-unavailable message.
        String unavailable = main.getString(R.string.google_play_BILLING_UNAVAILABLE);
        StandIn.idleUntil(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null && unavailable.equals(((TextView)
                org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString()));
        // Both coupons remain, since paying with none picked used none of them.
        assertEquals(2, HttpExtendsKt.getIPost().getMyMoneyInfo().execute().body().getResult().getBonus_num());
    }
}
