/*
 * Robolectric tests of the CP flows. Each test runs against a StandIn started in setUp and stopped
 * in tearDown, with users registered on it and switched by signIn, which leaves one user signed in
 * and the static config loaded. Screens are driven through their views with StandIn's tap helpers.
 * Results are checked on screen and through the app's own HTTP calls (HttpExtendsKt.iPost()),
 * which answer for whoever is signed in. The dialog, toast and profile helpers wait for a state
 * rather than a fixed time, so each step reads the dialog or page it just caused, not an earlier
 * one.
 */
package com.zalrorel.winkchat.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.ConfigUtilKt;
import com.zalrorel.winkchat.model.beans.NetBean;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView;
import com.zalrorel.winkchat.view.login.LoginActivity;
import com.zalrorel.winkchat.view.msg.P2PChatActivity;
import com.zalrorel.winkchat.view.msg.P2PChatFragment;
import com.zalrorel.winkchat.view.msg.item.P2PItemType;
import com.zalrorel.winkchat.view.user.UserInfoActivity;
import com.zalrorel.winkchat.view.SelectGiveGiftActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** CP: a ring bought for a proposal, the proposal accepted from the chat, the couple's space and ring, a forced break-up refused short of its coins, then charged. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
public class CpJobTest {
    private StandIn standIn;
    /**
     * Captured when JUnit creates the test instance, before setUp renames the thread, so tearDown
     * can give the runner's thread its own name back.
     */
    private final String threadName = Thread.currentThread().getName();

    @Before
    public void setUp() throws Exception {
        Thread.currentThread().setName("main"); // the app's toasts show on a thread of that name only
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        // Signs out only if a user is still in, then stops the StandIn; the thread name is
        // restored last, after the test's app work is over.
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        standIn.stop();
        Thread.currentThread().setName(threadName);
    }

    /**
     * Signs out any current user first, so the login starts from no user. The wait on isLogin
     * keeps the caller from reading the id before the login ends. Returns that user's id, which
     * the tests pass as extras and API arguments.
     */
    private static String signIn(String token) throws Exception {
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        StandIn.loginPage().login(token);
        StandIn.idleUntil(() -> UserManager.getInstance().isLogin());
        ConfigUtilKt.initStaticConfig(); // as the app's user refresh does: the rings are in the static config
        return UserManager.getInstance().getUserId();
    }

    /**
     * Waits until the latest dialog is showing and holds a view with this id, so an older dialog
     * still counted as latest is not taken for the one just opened. For example, after the give
     * tap the no-ring dialog is found by tv_no, and the words dialog after it by et_msg.
     */
    private static Dialog dialogWith(int id) throws Exception {
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void waitForToast(String text) throws Exception {
        // Matches the text in the toast view's toast_tv rather than the toast's plain text, so it
        // waits for a toast whose custom view shows exactly this string.
        StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null
                && text.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString()));
    }

    private static LoveSpaceActivity loveSpace(String userId, String peerName) throws Exception {
        LoveSpaceActivity space = Robolectric.buildActivity(LoveSpaceActivity.class, new Intent().putExtra("userId", userId)).setup().visible().get();
        // The space counts as loaded once tv_name_woman shows the partner. It is used from both
        // sides: Bob's space shows "Ann" and Ann's shows "Bob".
        StandIn.idleUntil(() -> peerName.equals(((TextView) space.findViewById(R.id.tv_name_woman)).getText().toString()));
        return space;
    }

    @Test
    public void aRingBoughtForAProposalMakesACoupleOnceAcceptedAndABreakUpEndsIt() throws Exception {
        // Both users are registered, then Bob signs in first only to learn his id; Ann signs in
        // last and stays signed in to make the proposal.
        String annToken = standIn.register("8613800000161", "Ann", "secret1");
        String bobToken = standIn.register("8613800000162", "Bob", "secret2");
        String bob = signIn(bobToken);
        String ann = signIn(annToken);
        HttpExtendsKt.iPost().dailySign().blockingFirst(); // the day's 10 coins

        // Ann has no ring: the give button offers the default one, bought on the spot, then her words
        SendRingActivity send = Robolectric.buildActivity(SendRingActivity.class, new Intent().putExtra("userId", bob)).setup().visible().get();
        // Waits for the ring list the page loads, so the give tap below finds the page ready.
        StandIn.idleUntil(() -> send.getRings() != null);
        StandIn.tapText(send.getWindow().getDecorView(), send.getString(R.string.CP_GiveRing));
        // With no ring in her bag, the give tap opens the dialog found by tv_no. Its buy button
        // buys the offered ring and leads on to the words dialog.
        Dialog noRing = dialogWith(R.id.tv_no);
        StandIn.tapText(noRing.getWindow().getDecorView(), send.getString(R.string.cp_buy_this));
        Dialog words = dialogWith(R.id.et_msg);
        ((EditText) words.findViewById(R.id.et_msg)).setText("Be mine");
        StandIn.tapText(words.getWindow().getDecorView(), send.getString(R.string.cp_send));
        StandIn.idleUntil(() -> !words.isShowing());
        // The day's 10 coins less the ring bought here leave 5, so the ring cost 10 − 5 = 5.
        assertEquals(5, HttpExtendsKt.iPost().rxGetMyMoneyInfo().blockingFirst().result.getCoin());

        // Bob finds the proposal in his chat with Ann and accepts it
        signIn(bobToken);
        // Opened as Bob on his session with Ann (SESSION_ID is her id); the first message in it
        // must be the proposal.
        P2PChatActivity chat = Robolectric.buildActivity(P2PChatActivity.class, new Intent()
                .putExtra(P2PChatActivity.SESSION_ID, ann).putExtra(P2PChatActivity.SESSION_NAME, "Ann")).setup().visible().get();
        StandIn.idleUntil(() -> chat.getFragment().getView() != null && !chat.getFragment().getMsgList().isEmpty());
        P2PChatFragment talk = chat.getFragment();
        assertEquals(P2PItemType.cpInvite, talk.getMsgList().get(0).getItemType());
        // Drops the starts recorded so far, so the poll below can only return the page started by
        // tapping the invite.
        shadowOf(chat).clearNextStartedActivities();
        com.zalrorel.winkchat.view.msg.Fingers.idle(500); // the list is laid out
        StandIn.tap(((P2PRecyclerView) talk.requireView().findViewById(R.id.msgRecyclerView)).getRecyclerView()
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.alert_msg_content));
        // One-element array: the lambda cannot assign a local, so it stores each polled intent
        // here for use after the wait.
        Intent[] next = new Intent[1];
        StandIn.idleUntil(() -> (next[0] = shadowOf(chat).getNextStartedActivity()) != null);
        // The invite's intent opens the same ring page, now showing Ann's words as its title and
        // offering accept.
        SendRingActivity answer = Robolectric.buildActivity(SendRingActivity.class, next[0]).setup().visible().get();
        assertEquals("Be mine", ((TextView) answer.findViewById(R.id.tv_title)).getText().toString());
        StandIn.tapText(answer.getWindow().getDecorView(), answer.getString(R.string.cp_accept));
        waitForToast(answer.getString(R.string.CP_AcceptSuccess));

        // the couple in Bob's space: Ann, her vow and the ring she gave
        LoveSpaceActivity space = loveSpace(bob, "Ann");
        assertEquals("Be mine", ((TextView) space.findViewById(R.id.tv_xy_left)).getText().toString());
        // Bob's CP state carries ring 105, the same id the other tests buy directly with itemBuy.
        assertEquals(105, HttpExtendsKt.iPost().getCpState(bob).blockingFirst().result.getRing_id());
        UserInfoActivity card = cpCard(ann); // Ann's profile: Bob's card of their couple, opening their space
        assertEquals(View.VISIBLE, card.findViewById(R.id.iv_head_cp).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.cp_empty).getVisibility());
        assertEquals("0", ((TextView) card.findViewById(R.id.tv_qinmidu)).getText().toString()); // no gifts between them yet
        StandIn.tap(card.findViewById(R.id.cp));
        // The card opens the space for a result, so it is read with
        // getNextStartedActivityForResult, not getNextStartedActivity.
        assertEquals(LoveSpaceActivity.class.getName(), shadowOf(card).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Ann wears the ring from her space, then ends the relationship there at once
        signIn(annToken);
        LoveSpaceActivity mine = loveSpace(ann, "Bob");
        RecyclerView rings = mine.findViewById(R.id.rc);
        // Her space lists the one ring she holds. The second wait is for its row to be laid out,
        // as findViewHolderForAdapterPosition gives null until then.
        StandIn.idleUntil(() -> rings.getAdapter().getItemCount() == 1);
        StandIn.idleUntil(() -> rings.findViewHolderForAdapterPosition(0) != null);
        StandIn.tap(rings.findViewHolderForAdapterPosition(0).itemView);
        StandIn.tap(dialogWith(R.id.right_bt).findViewById(R.id.right_bt));
        waitForToast(mine.getString(R.string.CP_ChangeRingSucccess));
        breakUpAtOnce(mine); // her 5 coins are short of the 99 it costs: the coin shop opens, they stay a couple
        dialogWith(R.id.tvNotEnoughMoneyTip).dismiss();
        // The refused break-up left the couple in place: Bob's state still carries ring 105.
        assertEquals(105, HttpExtendsKt.iPost().getCpState(bob).blockingFirst().result.getRing_id());
        // With 104 coins, the 99 the break-up costs leave the 5 that the last line checks.
        standIn.server.api().coins(ann, 104); // as a paid recharge leaves them
        Thread.sleep(600); // the button takes one tap each 500 ms
        breakUpAtOnce(mine);
        // The space closes itself once the break-up has been charged.
        StandIn.idleUntil(mine::isFinishing);
        assertEquals(-4, HttpExtendsKt.iPost().getCpState(bob).blockingFirst().error_code); // no CP
        card = cpCard(bob); // Bob's profile: now an invite, opening the ring page
        StandIn.tapText(card.getWindow().getDecorView(), card.getString(R.string.CP_OtherCp));
        assertEquals(SendRingActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        // Still as Ann: 104 − 99 = 5, so the break-up took exactly its 99.
        assertEquals(5, HttpExtendsKt.iPost().rxGetMyMoneyInfo().blockingFirst().result.getCoin());
    }

    /** The signed-in user's profile of this user, once its CP card has its answer. */
    private static UserInfoActivity cpCard(String userId) throws Exception {
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra(UserInfoActivity.ACCOUNT_KEY, userId)).setup().visible().get();
        // The card is taken as answered when iv_head_cp and cp_empty differ in visibility, one
        // shown and one hidden. settle then lets the rest of the profile finish loading.
        StandIn.idleUntil(() -> profile.findViewById(R.id.iv_head_cp).getVisibility() != profile.findViewById(R.id.cp_empty).getVisibility());
        StandIn.settle();
        return profile;
    }

    /**
     * Taps break-up, then the one-sided choice, then the confirmation, waiting for each dialog by
     * its button id. The outcome, refused or charged, is left for the caller to check.
     */
    private static void breakUpAtOnce(LoveSpaceActivity space) throws Exception {
        StandIn.tapText(space.getWindow().getDecorView(), space.getString(R.string.cp_break_up));
        StandIn.tap(dialogWith(R.id.left_bt).findViewById(R.id.left_bt)); // one-sided
        Dialog sure = dialogWith(R.id.right_bt);
        StandIn.tap(sure.findViewById(R.id.right_bt));
    }

    @Test
    public void aRingIsWornOnlyInACouple() throws Exception {
        signIn(standIn.register("8613800000163", "Cid", "secret1"));
        HttpExtendsKt.iPost().dailySign().blockingFirst();
        HttpExtendsKt.iPost().itemBuy(105, "", false).blockingFirst();
        // Buying works with no partner, but wearing is refused with this description and the ring
        // stays in the bag.
        NetBean<Boolean> worn = HttpExtendsKt.iPost().changeRing(105, true).blockingFirst();
        assertEquals("You are not in a couple.", worn.description);
        assertEquals(1, HttpExtendsKt.iPost().getPropList(1).blockingFirst().result.size()); // still in the bag
    }
    @Test
    public void aRingBoughtForOneselfGoesToAFollowedUserPickedOnTheGivePage() throws Exception {
        String bob = signIn(standIn.register("8613800000164", "Bob", "secret2"));
        String cid = signIn(standIn.register("8613800000165", "Cid", "secret1"));
        // Following Bob is what puts him in the give page's list below.
        HttpExtendsKt.iPost().follow(bob, 0).blockingFirst();
        HttpExtendsKt.iPost().dailySign().blockingFirst(); // the day's 10 coins
        UserInfoActivity card = cpCard(cid); // her own profile's CP card
        // Her own card opens the ring page. Unlike in the first test, buying there leads on to
        // SelectGiveGiftActivity, where the receiver is picked.
        StandIn.tapText(card.getWindow().getDecorView(), card.getString(R.string.CP_MyCp));
        SendRingActivity send = Robolectric.buildActivity(SendRingActivity.class, shadowOf(card).getNextStartedActivity()).setup().visible().get();
        StandIn.idleUntil(() -> send.getRings() != null);
        StandIn.tapText(send.getWindow().getDecorView(), send.getString(R.string.CP_GiveRing));
        StandIn.tapText(dialogWith(R.id.tv_no).getWindow().getDecorView(), send.getString(R.string.cp_buy_this));
        Intent[] next = new Intent[1];
        StandIn.idleUntil(() -> (next[0] = shadowOf(send).getNextStartedActivity()) != null // the pages started before are passed over
                && next[0].getComponent().getClassName().equals(SelectGiveGiftActivity.class.getName()));
        SelectGiveGiftActivity give = Robolectric.buildActivity(SelectGiveGiftActivity.class, next[0]).setup().visible().get();
        View screen = give.getWindow().getDecorView();
        StandIn.idleUntil(() -> StandIn.findText(screen, "Bob") != null); // the users she follows
        // Bob's name is found as text, and its parent row holds his give button, tv_give.
        StandIn.tap(((View) StandIn.findText(screen, "Bob").getParent()).findViewById(R.id.tv_give));
        Dialog words = dialogWith(R.id.et_msg);
        ((EditText) words.findViewById(R.id.et_msg)).setText("Be mine");
        StandIn.tapText(words.getWindow().getDecorView(), send.getString(R.string.cp_send));
        // The give page closes once the proposal and its words are sent.
        StandIn.idleUntil(give::isFinishing);
        assertEquals(0, HttpExtendsKt.iPost().getPropList(1).blockingFirst().result.size()); // the ring went with the proposal
    }
}
