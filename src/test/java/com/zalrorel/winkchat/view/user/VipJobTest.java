/*
 * Drives the VIP pages in Robolectric against a StandIn server. One test covers the package list
 * and rights, read from the config and the server, and a purchase that must fail without a billing
 * service. The others cover a VIP given with coins, which the receiver picks up from a chat
 * message or which is sent to him again. Each test registers its own users and signs in by itself,
 * either with a direct server login or through signIn, which goes through the login page and the
 * IM. Results are checked on screen, by asking the server, and in the resend test through the IM
 * SDK's message query. tearDown signs out, stops the server and restores the thread's name.
 */
package com.zalrorel.winkchat.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.BuyVIPHistoryBean;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.beans.LoginData;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.utils.YxUtil;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.zalrorel.winkchat.view.SelectGiveVipActivity;
import com.zalrorel.winkchat.view.fragment.MessageFragment2;
import com.zalrorel.winkchat.view.login.LoginActivity;
import com.zalrorel.winkchat.view.fragment.SelectGiveVipFragment;
import com.zalrorel.winkchat.view.msg.P2PChatActivity;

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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The VIP page shows the packages of the config and the rights; buying without the store's billing service leaves the user without VIP; a VIP given with coins. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
public class VipJobTest {
    /**
     * One server per test, started in setUp and stopped in tearDown.
     */
    private StandIn standIn;
    /**
     * The runner thread's name before each test renames it, restored in tearDown.
     */
    private final String threadName = Thread.currentThread().getName();

    @Before
    public void setUp() throws Exception {
        // Only the server starts here, because each test registers its own users.
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().exit(); // signed out as the settings page does, for the tests that follow
        standIn.stop();
        Thread.currentThread().setName(threadName);
    }

    @Test
    public void theVipPageShowsThePackagesAndABuyWithoutBillingLeavesTheUserWithoutVip() throws Exception {
        Thread.currentThread().setName("main"); // the app's toasts show on a thread of that name only
        // Ann is signed in directly: token cached, then the server login and loginSuccess.
        String token = standIn.register("8613800000081", "Ann", "secret1");
        CacheManager.INSTANCE.put("http_token", token);
        LoginData data = HttpExtendsKt.iPost().login(token, JSON.toJSONString(YxUtil.getInstance().getInputDevice())).blockingFirst().result;
        data.serverToken = token;
        UserManager.getInstance().loginSuccess(data);
        // The expected packages are the config's Android products of type "cvip".
        List<Config.result.AndroidProductsBean> packages = new ArrayList<>();
        for (Config.result.AndroidProductsBean product : Config.getConfigValue().getAndroid_products()) {
            if ("cvip".equals(product.getType())) packages.add(product);
        }

        VIPActivity page = Robolectric.buildActivity(VIPActivity.class).setup().visible().get();
        // The page's package list must have as many rows as the filter found, and tvDes must show
        // the first package's description.
        assertEquals(packages.size(), ((RecyclerView) page.findViewById(R.id.rvVipSet)).getAdapter().getItemCount());
        assertEquals(packages.get(0).desc, ((TextView) page.findViewById(R.id.tvDes)).getText().toString());
        RecyclerView rights = page.findViewById(R.id.rvVip);
        // The rights adapter is set only after the VIP data arrives, so it is awaited before
        // counting.
        StandIn.idleUntil(() -> rights.getAdapter() != null);
        // The rights count is compared with a fresh server call, not with a fixed number.
        assertEquals(HttpExtendsKt.iPost().getVipData().blockingFirst().result.getRights().size(), rights.getAdapter().getItemCount());
        StandIn.idleUntil(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); // the next frame lays the list out
            return rights.findViewHolderForAdapterPosition(0) != null;
        });
        StandIn.tap(rights.findViewHolderForAdapterPosition(0).itemView); // a right's card opens its description
        assertEquals(HttpExtendsKt.iPost().getVipData().blockingFirst().result.getRights().get(0).getTitle(),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
        // Closing the description dialog first makes the buy's dialog the latest one for the next
        // tap.
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.close));

        // tvOpenVip asks for confirmation, and tvOk starts the purchase. With no billing service
        // here, it must end in the billing-unavailable toast.
        StandIn.tap(page.findViewById(R.id.tvOpenVip));
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvOk));
        String unavailable = page.getString(R.string.google_play_BILLING_UNAVAILABLE);
        StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null
                && unavailable.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString()));
        // Neither the server nor the app's user info may show VIP afterwards.
        assertFalse(HttpExtendsKt.iPost().getVipData().blockingFirst().result.is_vip());
        assertFalse(UserManager.getInstance().getUserInfo().vip);
    }

    /** Ann gives Bob 30 days of VIP from her coins: picked among those she follows, listed in her history, picked up by Bob from its notice in their chat. */
    @Test
    public void vipGivenWithCoinsIsInTheHistoryAndPickedUpByTheReceiver() throws Exception {
        Thread.currentThread().setName("main");
        // Bob is registered first and his token is cached, so userInfo("") returns his id.
        String bob = standIn.register("8613800000082", "Bob", "secret2");
        CacheManager.INSTANCE.put("http_token", bob);
        String bobId = HttpExtendsKt.iPost().userInfo("").blockingFirst().result.id;
        String ann = standIn.register("8613800000083", "Ann", "secret1");
        // From here the calls act for Ann: the check-in gives her 10 coins and she follows Bob.
        CacheManager.INSTANCE.put("http_token", ann);
        HttpExtendsKt.iPost().dailySign().blockingFirst(); // the day's 10 coins
        HttpExtendsKt.iPost().follow(bobId, 0).blockingFirst();
        // signIn returns Ann's user id, which is later used to find her session in Bob's list.
        String annId = signIn(ann);
        // The first Android product is the package given; its price sets the expected coins and
        // its days set the notice's title.
        Config.result.AndroidProductsBean month = Config.getConfigValue().getAndroid_products().get(0);

        VIPActivity page = Robolectric.buildActivity(VIPActivity.class).setup().visible().get();
        ShadowActivity shadow = shadowOf(page);
        shadow.clearNextStartedActivities();
        // tvSendVip starts the give page with a plain start.
        StandIn.tap(page.findViewById(R.id.tvSendVip));
        GiveVIPActivity give = Robolectric.buildActivity(GiveVIPActivity.class, shadow.getNextStartedActivity()).setup().visible().get();
        ShadowActivity giveShadow = shadowOf(give);
        giveShadow.clearNextStartedActivities();
        // tvSelect starts the picker for a result, and the picker is built below from the recorded
        // request.
        StandIn.tap(give.findViewById(R.id.tvSelect));
        StandIn.idleUntil(() -> giveShadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = giveShadow.getNextStartedActivityForResult();
        SelectGiveVipActivity select = Robolectric.buildActivity(SelectGiveVipActivity.class, started.intent).setup().visible().get();
        // Switches to the tab of users she follows, page 1 of the pager.
        StandIn.tapText(select.getWindow().getDecorView(), select.getString(R.string.Common_MyFollowed)); // those she follows
        ViewPager pages = select.findViewById(R.id.container);
        // Polls a frame at a time, calling computeScroll to move the pager's scroll along, until
        // page 1 is current and scrolled fully into place.
        StandIn.idleUntil(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); // the pager slides over, a frame at a time
            pages.computeScroll();
            return pages.getCurrentItem() == 1 && pages.getScrollX() == pages.getWidth();
        });
        see(select.getWindow().getDecorView(), "Bob");
        StandIn.tapText(select.getWindow().getDecorView(), "Bob");
        StandIn.tap(select.findViewById(R.id.complete));
        // Hands the picker's result back to the give page, which then shows Bob as the receiver.
        shadowOf(give).receiveResult(started.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("Bob", ((TextView) give.findViewById(R.id.tvName)).getText().toString());
        // tvGive followed by the dialog's tvTipsOk2 sends the gift.
        StandIn.tap(give.findViewById(R.id.tvGive));
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvTipsOk2));
        String sent = give.getString(R.string.Mall_GiveSuccess);
        StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null
                && sent.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString()));
        // The product's price string is parsed as a coin amount, and 10 minus that amount must
        // remain.
        assertEquals(10 - Integer.parseInt(month.getPrice()), HttpExtendsKt.iPost().rxGetMyMoneyInfo().blockingFirst().result.getCoin());

        shadow.clearNextStartedActivities();
        // The history page comes from a plain start off the VIP page.
        StandIn.tap(page.findViewById(R.id.tvBuyHistory));
        BuyVIPHistoryActivity history = Robolectric.buildActivity(BuyVIPHistoryActivity.class, shadow.getNextStartedActivity()).setup().visible().get();
        // Exactly one record is expected: this gift.
        StandIn.idleUntil(() -> history.getList().size() == 1);
        BuyVIPHistoryBean record = history.getList().get(0);
        assertEquals("Bob", record.getReceiver_username());
        assertEquals(1, record.getReceive_state()); // not picked up yet

        // Bob finds Ann's notice in his sessions, opens their chat and picks the VIP up from the notice there
        signIn(bob);
        MainHomeActivity main = Robolectric.buildActivity(MainHomeActivity.class).setup().visible().get();
        StandIn.tap(main.findViewById(R.id.tabMessage));
        // The sessions fragment is found by its class name used as the tag, once it is attached.
        StandIn.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(MessageFragment2.class.getName()) != null);
        MessageFragment2 sessions = (MessageFragment2) main.getSupportFragmentManager().findFragmentByTag(MessageFragment2.class.getName());
        // The title Ann's session row must show, built from the package's days.
        String title = "Ann gave you " + month.getDays() + " days of VIP";
        // Waits for a row whose contact is Ann and whose content is that title.
        StandIn.idleUntil(() -> sessions.getListData().stream().anyMatch(row -> annId.equals(row.getContactId()) && title.equals(row.getContent())));
        see(main.getWindow().getDecorView(), title);
        StandIn.settle(); // the list's late answers come in (a row bound again loses a tap)
        com.zalrorel.winkchat.view.msg.Fingers.idle(500);
        StandIn.tapText(main.getWindow().getDecorView(), title);
        // The page obtained is the P2PChatActivity that the tap on the session row started.
        P2PChatActivity chat = com.zalrorel.winkchat.view.msg.Fingers.opened(main, P2PChatActivity.class);
        // Waits for the chat fragment's view and at least one message before looking for the
        // notice.
        StandIn.idleUntil(() -> chat.getFragment().getView() != null && !chat.getFragment().getMsgList().isEmpty());
        see(chat.getWindow().getDecorView(), give.getString(R.string.VIP_GiveVipContent));
        StandIn.tapText(chat.getWindow().getDecorView(), give.getString(R.string.VIP_GiveVipContent));
        // Tapping the give message must open ReceiveVipActivity.
        ReceiveVipActivity receive = com.zalrorel.winkchat.view.msg.Fingers.opened(chat, ReceiveVipActivity.class);
        // The receive page names Ann as the giver.
        assertEquals("Ann", ((TextView) receive.findViewById(R.id.nickName)).getText().toString());
        TextView button = receive.findViewById(R.id.receive);
        // The button shows the receive-now label once the gift is loaded, and must switch to the
        // look label after the pick-up.
        StandIn.idleUntil(() -> button.getText().toString().equals(receive.getString(R.string.VIP_ReceiveNow)));
        StandIn.tap(button);
        StandIn.idleUntil(() -> button.getText().toString().equals(receive.getString(R.string.IM_OffLineMessageLook)));
        // The server now reports VIP.
        assertTrue(HttpExtendsKt.iPost().getVipData().blockingFirst().result.is_vip());
    }

    /** Bob hasn't picked up Ann's VIP: her history's Send message sends him its claim message again. */
    @Test
    public void aGivenVipNotPickedUpIsSentToTheReceiverAgain() throws Exception {
        Thread.currentThread().setName("main");
        // Bob's id is read while his token is cached; then Ann's token is cached for her check-in
        // and the gift.
        String bob = standIn.register("8613800000084", "Bob", "secret2");
        CacheManager.INSTANCE.put("http_token", bob);
        String bobId = HttpExtendsKt.iPost().userInfo("").blockingFirst().result.id;
        String ann = standIn.register("8613800000085", "Ann", "secret1");
        CacheManager.INSTANCE.put("http_token", ann);
        HttpExtendsKt.iPost().dailySign().blockingFirst();
        HttpExtendsKt.iPost().account_buyVIP("vip_30", bobId, "For you").blockingFirst(); // as the give page does
        // signIn then brings the app in as Ann for the history page.
        signIn(ann);
        // Built with no intent; Ann's only gift is row 0.
        BuyVIPHistoryActivity history = Robolectric.buildActivity(BuyVIPHistoryActivity.class).setup().visible().get();
        RecyclerView rows = ((LTRecyclerView) history.findViewById(R.id.rv)).getRecyclerView();
        StandIn.idleUntil(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return rows.findViewHolderForAdapterPosition(0) != null;
        });
        // Send message on row 0 sends the claim message to Bob again, and the toast below confirms
        // it.
        StandIn.tapText(rows.findViewHolderForAdapterPosition(0).itemView, history.getString(R.string.CardInformation_SendMessage));
        String sent = history.getString(R.string.Message_SendSuccess);
        StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null
                && sent.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString()));
        // Queries the P2P session with Bob. The empty message stamped Long.MAX_VALUE anchors the
        // query after every message, QUERY_OLD walks back from there, and at most 10 messages come
        // back.
        List<com.netease.nimlib.sdk.msg.model.IMMessage> chat = com.netease.nimlib.sdk.NIMClient.getService(com.netease.nimlib.sdk.msg.MsgService.class)
                .queryMessageListExBlock(com.netease.nimlib.sdk.msg.MessageBuilder.createEmptyMessage(bobId,
                        com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, Long.MAX_VALUE), com.netease.nimlib.sdk.msg.model.QueryDirectionEnum.QUERY_OLD, 10, true);
        assertEquals(2, chat.size()); // the claim message, given and sent again
    }

    /** Signs in as the login page does after its form (the server, then the IM); signs the previous user out first. */
    private static String signIn(String token) throws Exception {
        // Signing out first matters: otherwise isLogin below would already be true and the wait
        // would end before the new sign-in finished.
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        StandIn.loginPage().login(token);
        StandIn.idleUntil(() -> UserManager.getInstance().isLogin());
        // The id of the user now signed in, which callers use to match sessions.
        return UserManager.getInstance().getUserId();
    }
}
