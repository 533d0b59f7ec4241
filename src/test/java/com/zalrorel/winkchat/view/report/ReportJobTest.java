/*
 * Drives the report flow under Robolectric against the server that StandIn.start() runs in the
 * process, and checks what that server records as reports. setUp works as the reported user only
 * through the HTTP client, publishing one moment and reading back its id. It then signs in a
 * second user through the login page, so every test acts as that reporter. The tests reach a
 * report from a moment's detail page, from a profile's more menu and from the talked list, and one
 * opens the report page directly to check that nothing is sent without a reason. tearDown signs
 * out before it stops the server.
 */
package com.zalrorel.winkchat.view.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.model.beans.ConfigUtilKt;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.view.login.LoginActivity;
import com.zalrorel.winkchat.view.user.UserInfoActivity;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Reporting another user's moment with a chosen reason. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class ReportJobTest {
    /**
     * The running server. Tests read standIn.server.api().reports() and treat the entry at index 0
     * as the report the flow under test sent.
     */
    private StandIn standIn;
    /**
     * The reported user's id, taken from the result of logging in with that user's token.
     */
    private String bob;
    /**
     * Id of the moment published in setUp. It becomes the report's scene_id, which the server
     * returns as the string form of this number.
     */
    private long moment;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        String bobToken = standIn.register("8613800000032", "Bob", "secret2");
        // The HTTP calls that follow run as the owner of this cached token. The key "http_token"
        // is the same one LogoutJobTest expects to be cleared on sign-out.
        CacheManager.INSTANCE.put("http_token", bobToken);
        bob = HttpExtendsKt.getIPost().login(bobToken, "{}").blockingFirst().result.userid;
        // This is the reported user's only moment, so the feed list read next has it at index 0.
        HttpExtendsKt.getIPost().publishActivityOrDynamic(1, "Buy cheap coins here", "", "", "", "", "").blockingFirst();
        moment = HttpExtendsKt.getIPost().feedList(bob, 1, 0, "", 0, 0L, 6).blockingFirst().result.feeds.get(0).id;
        String token = standIn.register("8613800000031", "Ann", "secret1");
        // The check leaves exit() uncalled when no session is held, so the login page below always
        // starts from signed out.
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        StandIn.loginPage().login(token);
        // Login completes asynchronously. The wait stops once user info is present, and only then
        // is the static config initialised.
        StandIn.idleUntil(() -> UserManager.getInstance().getUserInfo() != null);
        ConfigUtilKt.initStaticConfig(true, true); // the reasons come with the static config, as the user refresh loads it
    }

    @After
    public void tearDown() {
        UserManager.getInstance().exit(); // signed out, as the next test's app expects
        standIn.stop();
    }

    /**
     * Builds the report page from the intent made by its Builder, which carries the reported
     * account, scene "feed" and the moment id, and brings the page to visible. The result of a
     * submission is then visible as the result_alert view.
     */
    private ReportActivity open() {
        return Robolectric.buildActivity(ReportActivity.class, new ReportActivity.Builder().setAccount(bob).setScene("feed")
                .setSceneId(moment).build(org.robolectric.RuntimeEnvironment.getApplication())).setup().visible().get();
    }

    @Test
    public void aMomentIsReportedWithTheChosenReason() throws Exception {
        // The detail page is built from an intent with position 0 and the moment, fetched fresh
        // from the server, under "data".
        com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity detail = Robolectric.buildActivity(
                com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity.class, new Intent().putExtra("posi", 0)
                        .putExtra("data", HttpExtendsKt.getIPost().feedGet(moment).blockingFirst().result)).setup().visible().get();
        StandIn.tap(detail.findViewById(R.id.right_content)); // Bob's moment: its more menu offers report
        ShadowLooper.idleMainLooper();
        // ll_jb is the report entry in the more dialog. Tapping it starts the report page as an
        // intent, which Robolectric records but does not launch.
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_jb));
        Intent[] next = new Intent[1]; // the pages started earlier (the home after login) are passed over
        // Each getNextStartedActivity call takes one recorded intent. The poll therefore consumes
        // older intents until it finds one whose component is ReportActivity.
        StandIn.idleUntil(() -> (next[0] = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity()) != null
                && next[0].getComponent() != null && ReportActivity.class.getName().equals(next[0].getComponent().getClassName()));
        // The report page is built from the captured intent, so it receives the same account,
        // scene and id the detail page put in.
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, next[0]).setup().visible().get();
        RecyclerView reasons = report.findViewById(R.id.content);
        // Reasons arrive asynchronously. At least two rows must exist, because the test taps row 1
        // and then row 0.
        StandIn.idleUntil(() -> reasons.getChildCount() > 1);
        StandIn.tap(reasons.getChildAt(1));
        StandIn.tap(reasons.getChildAt(0)); // changed her mind: the first reason
        ShadowLooper.idleMainLooper();
        // The second tap moves the selection, so row 0 must show it and row 1 must have lost it.
        assertTrue(reasons.getChildAt(0).findViewById(R.id.selected).isSelected()); // only the chosen row shows it
        assertFalse(reasons.getChildAt(1).findViewById(R.id.selected).isSelected());
        StandIn.tap(report.findViewById(R.id.submit));
        // The result alert becoming visible marks a completed submit. The server's list is read
        // only after that.
        StandIn.idleUntil(() -> report.findViewById(R.id.result_alert).getVisibility() == View.VISIBLE);
        JsonObject received = standIn.server.api().reports().get(0);
        assertEquals(bob, received.get("user_id").getAsString());
        assertEquals("feed", received.get("scene").getAsString());
        assertEquals(String.valueOf(moment), received.get("scene_id").getAsString());
    }

    @Test
    public void submittingWithoutAReasonSendsNothing() throws Exception {
        // The page is opened directly, with no reason row tapped.
        ReportActivity report = open();
        StandIn.tap(report.findViewById(R.id.submit));
        // Checked right after the tap with no idling. The alert must still be GONE, as open() left
        // it.
        assertEquals(View.GONE, report.findViewById(R.id.result_alert).getVisibility());
        // The server holds no report at all for this submit.
        assertTrue(standIn.server.api().reports().isEmpty());
    }

    @Test
    public void aUserIsReportedFromHisProfile() throws Exception {
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra(UserInfoActivity.ACCOUNT_KEY, bob)).setup().visible().get();
        // The profile loads its user info asynchronously. The more button is tapped only once it
        // is there.
        StandIn.idleUntil(() -> profile.getUserInfo() != null);
        StandIn.tap(profile.findViewById(R.id.titleRight));
        ShadowLooper.idleMainLooper();
        StandIn.tap(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getChildAt(2)); // block, line, report
        ShadowLooper.idleMainLooper();
        // Choosing "report" shows a new dialog whose content children are reason TextViews. The
        // first one is kept so its text can be compared below.
        TextView reason = (TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getChildAt(0);
        StandIn.tap(reason); // the first reason for a user
        // Tapping a reason sends at once, with no separate submit, so the test waits directly for
        // the server to record it.
        StandIn.idleUntil(() -> !standIn.server.api().reports().isEmpty());
        JsonObject received = standIn.server.api().reports().get(0);
        assertEquals(bob, received.get("user_id").getAsString());
        assertEquals("user", received.get("scene").getAsString());
        // The description sent is exactly the text of the tapped reason as shown.
        assertEquals(reason.getText().toString(), received.get("description").getAsString());
    }

    @Test
    public void aUserReportedFromWhoITalkedToGetsTheScreenshot() throws Exception {
        // Kept so the reporter can be signed back in after the other user has entered the room.
        String ann = UserManager.getInstance().getToken();
        // roomid comes back as a number, and + "" turns it into the String that the room calls
        // take.
        String room = HttpExtendsKt.getIPost().createChatRoom("Ann's songs", "", 0, 1, "", 0, false).blockingFirst().result.roomid + "";
        HttpExtendsKt.getIPost().getRoomEnterData(room, false, "", 0).blockingFirst();
        // signIn switches the session to the new user and returns that user's login data, whose
        // userid is the one to be reported.
        String cid = StandIn.signIn(standIn.register("8613800000033", "Cid", "secret3")).userid;
        // Entering as the second user puts both users in the same room, which is what should list
        // that user under "talked".
        HttpExtendsKt.getIPost().getRoomEnterData(room, false, "", 0).blockingFirst(); // they meet in her room
        // Back to the reporter's session before the home page is built.
        StandIn.signIn(ann);
        com.zalrorel.winkchat.view.MainHomeActivity main = Robolectric.buildActivity(com.zalrorel.winkchat.view.MainHomeActivity.class).setup().visible().get();
        com.zalrorel.winkchat.view.fragment.MessageFragment2 tab = com.zalrorel.winkchat.view.msg.Fingers.messagesTab(main);
        StandIn.tapText(tab.requireView(), tab.getString(R.string.msg_talked));
        com.zalrorel.winkchat.view.msg.TalkedListActivity talked = com.zalrorel.winkchat.view.msg.Fingers.opened(main, com.zalrorel.winkchat.view.msg.TalkedListActivity.class);
        // The card appears once the talked list has loaded. The test then settles and idles
        // further so pending layout and posted work finish before the report icon is tapped.
        StandIn.idleUntil(() -> StandIn.findText(talked.getWindow().getDecorView(), "Cid") != null);
        StandIn.settle();
        com.zalrorel.winkchat.view.msg.Fingers.idle(500);
        StandIn.tap(talked.findViewById(R.id.ivReport)); // Cid's card
        ShadowLooper.idleMainLooper();
        RecyclerView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.match_report);
        StandIn.idleUntil(() -> reasons.getChildCount() > 0);
        StandIn.tap(reasons.getChildAt(0));
        // Waiting only for a non-empty list is not enough here. The first report must also carry a
        // "screenshots" field.
        StandIn.idleUntil(() -> !standIn.server.api().reports().isEmpty() && standIn.server.api().reports().get(0).has("screenshots"));
        JsonObject received = standIn.server.api().reports().get(0);
        assertEquals(cid, received.get("user_id").getAsString());
        assertEquals("talked", received.get("scene").getAsString());
        // Exactly one screenshot is attached to the report.
        assertEquals(1, received.getAsJsonArray("screenshots").size());
    }
}
