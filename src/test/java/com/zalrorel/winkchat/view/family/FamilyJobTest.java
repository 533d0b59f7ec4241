/*
 * Robolectric tests that drive the family screens against the server StandIn starts, acting as
 * several users in one process. Each test registers users, builds a family partly through direct
 * requests from HttpExtendsKt.iPost() and partly by tapping through activities built with
 * Robolectric, then checks both the screen and the member list the server returns. The helpers
 * expect an order: a user is signed in (signIn or imSignIn) before page() opens the family page. A
 * tap that starts another activity is preceded by clearing the shadow's started-activity queue,
 * and the new activity is built from the intent taken off it. Dialogs are found by title through
 * confirm(), and activity results are carried back by hand through pick() and handBack().
 */
package com.zalrorel.winkchat.view.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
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
import com.zalrorel.winkchat.view.audio.room.model.FamilySimpleUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.luck.picture.lib.PictureSelectorActivity;

import com.zalrorel.winkchat.family.CreateFamilyActivity;
import com.zalrorel.winkchat.family.FamilyRankListActivity;
import com.zalrorel.winkchat.model.http.retrofit.IPostRequest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A family: the chief creates it, another user applies on its page, the chief approves on the approval page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class FamilyJobTest {
    /**
     * Created anew for each test in setUp; tests reach its server through standIn.server and
     * register users with standIn.register, whose return value is passed to signIn as a token.
     */
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        // A new StandIn per test, so the phone numbers, families and rooms one test registers are
        // not seen by the next.
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        // The app-side session is ended before standIn stops.
        UserManager.getInstance().exit(); // signed out as the settings page does, for the tests that follow
        standIn.stop();
    }

    /** What the login page does with a token once the server accepts it. */
    /** The chief's family of that name, which the others join at once (join mode 1); the chief is signed in again. */
    private static String familyJoinedBy(String chief, String name, String... members) throws Exception {
        // Signing in as the chief first makes createFamily and family_setJoinMode act for the
        // chief; the fid from the create answer is what every later call keys on.
        signIn(chief);
        String fid = HttpExtendsKt.iPost().createFamily(name, 0, "Hi").blockingFirst().result.getFid();
        HttpExtendsKt.iPost().family_setJoinMode(fid, 1).blockingFirst();
        // Each member applies under their own session; with the join mode set just before, no
        // approval step is needed.
        for (String member : members) {
            signIn(member);
            HttpExtendsKt.iPost().family_applyJoin(fid).blockingFirst();
        }
        // The chief ends up signed in again, so a caller can open page(fid) as the chief straight
        // away.
        signIn(chief);
        return fid;
    }

    /** The names of the family's members, as the server lists them. */
    private static List<String> memberNames(String fid) {
        List<String> names = new ArrayList<>();
        // Only the first page of members is read (offset 0, 20 rows), which covers the at most
        // three members these tests create; names come back in the server's order, which the
        // assertions compare as lists.
        for (FamilySimpleUser user : HttpExtendsKt.iPost().family_allMember(fid, 0, 20).blockingFirst().result) names.add(user.getName());
        return names;
    }

    /** Signs in as the login page does after its form (the server, then the IM); signs the previous user out first. */
    private static String imSignIn(String token) throws Exception {
        // Exiting first keeps the login page's flow from running over a session that is still
        // live.
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        StandIn.loginPage().login(token);
        // The login page works asynchronously, so the loop polls until UserManager reports a
        // session before the user id is read.
        StandIn.idleUntil(() -> UserManager.getInstance().isLogin());
        return UserManager.getInstance().getUserId();
    }

    /**
     * Signs in by the server login request alone, without the IM; nothing is exited first, and
     * loginSuccess replaces the previous user.
     */
    private static void signIn(String token) {
        // The token is cached under http_token before the request; the tests also switch the
        // acting user of single requests by rewriting this key alone, without a new login.
        CacheManager.INSTANCE.put("http_token", token);
        LoginData data = HttpExtendsKt.iPost().login(token, JSON.toJSONString(YxUtil.getInstance().getInputDevice())).blockingFirst().result;
        // The token is put on the LoginData before loginSuccess, so the session UserManager stores
        // carries it.
        data.serverToken = token;
        UserManager.getInstance().loginSuccess(data);
    }

    /** The family's page, opened as a person opens it (laid out in the window). */
    private static FamilyActivity page(String fid) throws Exception {
        // visible() attaches the page to a window so views are measured and laid out; isShown()
        // and getWidth() checks in the tests depend on this.
        FamilyActivity page = Robolectric.buildActivity(FamilyActivity.class, new Intent().putExtra("fid", fid)).setup().visible().get();
        // two answers draw the page: the title's, and the one that sets the member count and the rows of one's role
        StandIn.idleUntil(() -> ((TextView) page.findViewById(R.id.tvFamilyName)).getText().length() > 0
                && ((TextView) page.findViewById(R.id.tvMember)).getText().length() > 0);
        return page;
    }

    /**
     * All eight rows a chief sees: a visitor sees none of them, a chief all of them, and an admin
     * six of them, everything but vSettings and vSell.
     */
    private static final int[] CHIEF_ROWS = {R.id.vApproval, R.id.vDeleteMember, R.id.vSettings, R.id.vSell, R.id.vExit, R.id.vChat, R.id.vList, R.id.vAddMember};

    @Test
    public void anApplicationApprovedByTheChiefMakesAMember() throws Exception {
        // Each test uses its own phone numbers, so no registration clashes with another test's
        // users.
        String bob = standIn.register("8613800000032", "Bob", "secret2");
        String ann = standIn.register("8613800000031", "Ann", "secret1");
        signIn(ann);
        // the create page's request (its cover comes from the photo picker)
        String fid = HttpExtendsKt.iPost().createFamily("Night Owls", 0, "Hello").blockingFirst().result.getFid();

        signIn(bob);
        FamilyActivity page = page(fid);
        TextView join = page.findViewById(R.id.tvJoin);
        // A visitor's check is made right after the page loads, so it also shows the rows stay
        // hidden once the role answer has arrived.
        for (int row : CHIEF_ROWS) assertFalse(page.findViewById(row).isShown()); // a visitor sees only the join bar
        StandIn.tap(join);
        // The join request is sent asynchronously; the bar turns disabled once it is acknowledged,
        // and only then is its text compared.
        StandIn.idleUntil(() -> !join.isEnabled());
        assertEquals(page.getString(R.string.jzxq_ddsh), join.getText().toString());

        signIn(ann);
        FamilyActivity chief = page(fid);
        assertFalse(chief.findViewById(R.id.tvJoin).isShown());
        for (int row : CHIEF_ROWS) assertTrue(chief.findViewById(row).isShown());
        // The chief now sees a pending request, so the badge is laid out with a width as well as
        // shown.
        TextView badge = chief.findViewById(R.id.tvApprovalNumber); // a request not yet read
        assertTrue(badge.isShown() && badge.getWidth() > 0);
        assertEquals(chief.getString(R.string.f26_new_requests), badge.getText().toString());
        StandIn.tapText(chief.getWindow().getDecorView(), "Family ranks");
        // This started intent is consumed here; approvals() also clears the queue, so the rank
        // page's intent can't be taken for the approval page's.
        assertEquals(FamilyRankListActivity.class.getName(), shadowOf(chief).getNextStartedActivity().getComponent().getClassName());
        ApprovalA approval = approvals(chief);
        // A freshly opened family page is used for this check, so it reflects the server state
        // after the approval page read the request.
        assertFalse(page(fid).findViewById(R.id.tvApprovalNumber).isShown()); // read on the approval page
        StandIn.tap(approval.findViewById(R.id.tvYes));
        // tvYes disappears once the approval is handled, which is the point where the server has
        // added the member.
        StandIn.idleUntil(() -> !approval.findViewById(R.id.tvYes).isShown());

        List<String> members = new ArrayList<>();
        // Ann as chief is listed first and Bob second, so the exact list order is asserted.
        for (FamilySimpleUser user : HttpExtendsKt.iPost().family_allMember(fid, 0, 20).blockingFirst().result) members.add(user.getName());
        assertEquals(List.of("Ann", "Bob"), members);
    }

    /** The approval page, opened from the chief's row on the family page, with its first request shown. */
    private static ApprovalA approvals(FamilyActivity chief) throws Exception {
        // Earlier taps may have queued other intents; clearing them makes the next started
        // activity the one the approval row launches.
        shadowOf(chief).clearNextStartedActivities();
        StandIn.tap(chief.findViewById(R.id.vApproval));
        // The approval page is built from the intent the family page actually started, so it gets
        // the same extras a real launch would.
        ApprovalA approval = Robolectric.buildActivity(ApprovalA.class, shadowOf(chief).getNextStartedActivity()).setup().visible().get();
        // The list loads asynchronously, so the first request's Yes button may not exist yet; the
        // null check guards findViewById until the row is bound.
        StandIn.idleUntil(() -> approval.findViewById(R.id.tvYes) != null && approval.findViewById(R.id.tvYes).isShown());
        return approval;
    }

    @Test
    public void aRefusedApplicantStaysOutOfTheMembers() throws Exception {
        String bob = standIn.register("8613800000034", "Bob", "secret2");
        String ann = standIn.register("8613800000033", "Ann", "secret1");
        signIn(ann);
        String fid = HttpExtendsKt.iPost().createFamily("Larks", 0, "Hi").blockingFirst().result.getFid();
        signIn(bob);
        // Bob applies by request only; the family keeps its default join mode, so his application
        // stays pending for Ann to refuse.
        HttpExtendsKt.iPost().family_applyJoin(fid).blockingFirst(); // the family page's join request

        signIn(ann);
        ApprovalA approval = approvals(page(fid));
        StandIn.tap(approval.findViewById(R.id.tvNo));
        // After refusal the row's buttons give way to tvEnd, whose text is then checked.
        StandIn.idleUntil(() -> approval.findViewById(R.id.tvEnd).isShown());
        assertEquals(approval.getString(R.string.sqsp_yjj), ((TextView) approval.findViewById(R.id.tvEnd)).getText().toString());

        List<String> members = new ArrayList<>();
        for (FamilySimpleUser user : HttpExtendsKt.iPost().family_allMember(fid, 0, 20).blockingFirst().result) members.add(user.getName());
        // Only the chief remains, so the refusal added no one.
        assertEquals(List.of("Ann"), members);
    }

    @Test
    public void theApprovalBadgeFollowsJoinRequestsWhileThePageIsOpen() throws Exception {
        String bob = standIn.register("8613800000042", "Bob", "secret2");
        String ann = standIn.register("8613800000041", "Ann", "secret1");
        signIn(ann);
        String fid = HttpExtendsKt.iPost().createFamily("Swifts", 0, "Hi").blockingFirst().result.getFid();
        FamilyActivity page = page(fid);
        TextView badge = page.findViewById(R.id.tvApprovalNumber);
        // The badge can only follow pushes once the page shows the chief's rows and the server
        // reports Ann online; waiting for both keeps Bob's request from arriving before the page
        // is listening.
        StandIn.idleUntil(() -> page.findViewById(R.id.vApproval).isShown() && standIn.server.online(UserManager.getInstance().getUserId()));
        assertFalse(badge.isShown());
        // Only the http token is swapped, not the session, so the open page keeps running as Ann
        // while Bob's request is sent.
        CacheManager.INSTANCE.put("http_token", bob); // Bob's join request, sent from his family page
        HttpExtendsKt.iPost().family_applyJoin(fid).blockingFirst();
        // Ann's token is restored before waiting, so requests the page makes while polling run as
        // her.
        CacheManager.INSTANCE.put("http_token", ann);
        // The badge appears without reopening the page, so it must come from a push rather than a
        // reload.
        StandIn.idleUntil(badge::isShown);
        approvals(page); // read on the approval page: the badge of the page under it goes
        // The badge on the page beneath the approval page is the same view as before, so it is
        // polled until it hides.
        StandIn.idleUntil(() -> !badge.isShown());
    }

    @Test
    public void aChiefLeavingHandsTheFamilyOverFirstThenLeavesAsAMember() throws Exception {
        String bob = standIn.register("8613800000044", "Bob", "secret2");
        String ann = standIn.register("8613800000043", "Ann", "secret1");
        // Bob joins at once, so Ann is a chief with one member and leaving takes her through the
        // handover.
        String fid = familyJoinedBy(ann, "Herons", bob);
        FamilyActivity page = page(fid);
        // Cleared so the transfer page's intent is the next one taken after the confirmation.
        shadowOf(page).clearNextStartedActivities();
        tapExit(page);
        // With a member present the first dialog asks for a handover, not for leaving.
        View ask = confirm(page.getString(R.string.tsts_tcjzxyzrzz)); // asked first: hand it over
        StandIn.tap(ask.findViewById(R.id.tvTipsOk));
        // The transfer page is started asynchronously after the tap, so the queue is polled before
        // the intent is taken.
        StandIn.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        ChiefTransferA transfer = Robolectric.buildActivity(ChiefTransferA.class, shadowOf(page).getNextStartedActivity()).setup().visible().get();
        View root = transfer.getWindow().getDecorView();
        // The candidate list loads asynchronously; Bob's row must be drawn before its transfer
        // button can be tapped.
        StandIn.idleUntil(() -> StandIn.findText(root, "Bob") != null);
        StandIn.tapText(root, transfer.getString(R.string.f26_transfer));
        // The confirmation names the new chief, so it is found by the formatted string with "Bob".
        StandIn.tap(confirm(transfer.getString(R.string.tc_nzdyjzzzrg, "Bob")).findViewById(R.id.tvTipsOk));
        StandIn.idleUntil(transfer::isFinishing);
        // Role values from the server: 1 for Bob after the transfer, 3 for every other member.
        for (FamilySimpleUser user : HttpExtendsKt.iPost().family_allMember(fid, 0, 20).blockingFirst().result)
            assertEquals(user.getName(), user.getName().equals("Bob") ? 1 : 3, user.getRole()); // Bob the chief, Ann a member

        // A new page is opened because Ann's role changed; the old one still shows her chief rows.
        FamilyActivity member = page(fid); // now she leaves as a member, asked first
        tapExit(member);
        // As a member she gets the plain leave confirmation, and the page finishes once she is
        // out.
        StandIn.tap(confirm(member.getString(R.string.tc_ytcdqjzm)).findViewById(R.id.tvTipsOk));
        StandIn.idleUntil(member::isFinishing);
        List<String> members = new ArrayList<>();
        for (FamilySimpleUser user : HttpExtendsKt.iPost().family_allMember(fid, 0, 20).blockingFirst().result) members.add(user.getName());
        assertEquals(List.of("Bob"), members);
    }

    @Test
    public void aChiefAloneLeavesAndHisFamilyGoesFromTheRanks() throws Exception {
        IPostRequest post = HttpExtendsKt.iPost();
        String bobToken = standIn.register("8613800000046", "Bob", "secret2");
        signIn(bobToken);
        String bob = UserManager.getInstance().getUserId();
        // Bob's own family, Owls, serves as the rival in the wealth ranks.
        post.createFamily("Owls", 0, "").blockingFirst();
        // The room belongs to Bob; both gifts below go through it.
        int roomId = post.createChatRoom("Bob's room", "", 0, 1, "", 0, false).blockingFirst().result.roomid;
        String ann = standIn.register("8613800000045", "Ann", "secret1");
        signIn(ann);
        String annId = UserManager.getInstance().getUserId();
        String fid = post.createFamily("Kites", 0, "").blockingFirst().result.getFid();
        // The daily sign-in gives Ann coins to give with.
        post.dailySign().blockingFirst();
        // Ann gives 3 to Bob, so Kites has 3 against Owls' 1 after Bob's gift below.
        post.roomDonate(roomId, bob, 1, 1, "", false, false, 3, false).blockingFirst(); // Kites first in the wealth ranks
        signIn(bobToken);
        post.dailySign().blockingFirst();
        post.roomDonate(roomId, annId, 1, 1, "", false, false, 1, false).blockingFirst(); // Owls second
        // Ann is signed in again, so the page below is opened as the chief of Kites.
        signIn(ann);

        FamilyActivity page = page(fid);
        shadowOf(page).clearNextStartedActivities();
        tapExit(page);
        // With no other members the chief gets the same plain leave confirmation a member does,
        // with no handover.
        StandIn.tap(confirm(page.getString(R.string.tc_ytcdqjzm)).findViewById(R.id.tvTipsOk));
        StandIn.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(com.zalrorel.winkchat.view.MainHomeActivity.class.getName(), home.getComponent().getClassName());
        // After the last member leaves, the page sends the user to the home page at position 3.
        assertEquals(3, home.getIntExtra("position", 0));
        // The family was dissolved on the server, which answers a lookup of its fid with this
        // description.
        assertEquals("That family doesn't exist.", post.family_family(fid).blockingFirst().description);

        FamilyRankListActivity ranks = Robolectric.buildActivity(FamilyRankListActivity.class).setup().visible().get();
        // The first tab's fragment is the wealth ranking; its view may still be null here, which
        // text() allows for.
        View wealth = ranks.getFragments().get(0).getView();
        // Owls reaches first place only once Kites, which had 3 against Owls' 1, has been removed
        // from the ranking.
        StandIn.idleUntil(() -> "Owls".equals(text(wealth, R.id.familyNameRankOne)));
        assertEquals(null, StandIn.findText(wealth, "Kites"));
    }

    /** Swipes the page up to its last row, Leave, and taps it. */
    private static void tapExit(FamilyActivity page) throws Exception {
        // vExit is the last row, so the page may have to scroll before it can be tapped.
        tapRow(page, R.id.vExit);
    }

    /** Swipes the page until the row shows, and taps it. */
    private static void tapRow(FamilyActivity page, int id) throws Exception {
        View row = page.findViewById(id);
        // Rows are drawn only after the role answer arrives, so the wait comes before any
        // scrolling.
        StandIn.idleUntil(row::isShown);
        // The rectangle is in the row's own coordinates; asking with immediate set scrolls the
        // parent right away so the row is on screen when tapped.
        row.requestRectangleOnScreen(new android.graphics.Rect(0, 0, row.getWidth(), row.getHeight()), true);
        StandIn.tap(row);
    }

    /** Taps the row of the list dialog shown with this title (a list takes a tap once the finger's press has shown). */
    private static void choose(String title, String row) throws Exception {
        // The dialog is found by its title first, so the tap can't hit a row of an older dialog.
        StandIn.tapText(confirm(title), row);
        com.zalrorel.winkchat.view.msg.Fingers.idle(200);
    }

    /** The dialog (tips or list) shown with this title, waited for. */
    private static View confirm(String title) throws Exception {
        // The latest dialog must be showing and contain the title, so a dialog that was dismissed
        // or has another title is not taken.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && StandIn.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title) != null);
        // The decor view is returned so callers find buttons such as tvTipsOk by id within this
        // dialog alone.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Runs the picker the page started (it asks the system's content picker for image), and hands its result back. */
    private static void pick(Activity page, File image) throws Exception {
        ShadowActivity shadow = shadowOf(page);
        // The page starts the picker asynchronously, so the for-result queue is polled.
        StandIn.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The picker is built from the page's intent so it receives the same request extras.
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, started.intent).setup().get();
        ShadowActivity pickerShadow = shadowOf(picker);
        // The picker may or may not start the system content picker; only when it does is a result
        // with the file's Uri fed back to it.
        Intent content = pickerShadow.peekNextStartedActivityForResult() == null ? null : pickerShadow.getNextStartedActivityForResult().intent;
        if (content != null) pickerShadow.receiveResult(content, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The picker finishes once it has a result, which is then readable through its shadow.
        StandIn.idleUntil(picker::isFinishing);
        // The page's original intent is passed so Robolectric matches the result to the request it
        // started, then the picker's code and data are delivered.
        shadow.receiveResult(started.intent, pickerShadow.getResultCode(), pickerShadow.getResultIntent());
    }

    @Test
    public void aFamilyCreatedOnTheCreatePageWithItsCoverShowsOnItsPage() throws Exception {
        signIn(standIn.register("8613800000035", "Ann", "secret1"));
        createdOnThePage("Kites");

        // The fid is read from the signed-in user's info, which the create flow has filled in.
        String fid = UserManager.getInstance().getUserInfo().family.getFid();
        FamilyActivity page = page(fid);
        assertEquals("Kites", ((TextView) page.findViewById(R.id.tvFamilyName)).getText().toString());
        String icon = HttpExtendsKt.iPost().family_family(fid).blockingFirst().result.getFamily().getIcon();
        // The family's icon points under the server's files path, so the picked cover was uploaded
        // rather than left local.
        assertTrue(icon, icon.startsWith(standIn.server.httpUrl() + "files/")); // the uploaded cover
    }

    /** A family made on the create page with a cover picked from the gallery. */
    private static CreateFamilyActivity createdOnThePage(String name) throws Exception {
        // Granted before the picker starts, so no permission request stands between the tap and
        // the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File image = File.createTempFile("cover", ".png");
        // A real 300 by 200 PNG, so the picker and crop steps have an image to decode.
        javax.imageio.ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", image);

        CreateFamilyActivity create = Robolectric.buildActivity(CreateFamilyActivity.class).setup().visible().get();
        View root = create.getWindow().getDecorView();
        TextView button = create.findViewById(R.id.tvCreateFamily);
        ((EditText) create.findViewById(R.id.etFamilyAnnouncement)).setText("Fly high");
        // Cleared so pick() takes the picker intent started by this page rather than something
        // older.
        shadowOf(create).clearNextStartedActivities();
        StandIn.tap(create.findViewById(R.id.ivPhoto));
        // Tapping the photo opens a choice dialog; its select-photo row starts the gallery picker.
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvSelectPhoto));
        pick(create, image); // the gallery pick
        // The gallery result makes the page start a crop, which is answered the same way.
        pick(create, image); // its crop
        Thread.sleep(600); // the button takes one tap each half second
        StandIn.tap(button); // no name yet: refused
        // The tap without a name disables the button, and the assertion below confirms no family
        // was created.
        assertFalse(button.isEnabled());
        assertTrue(UserManager.getInstance().getUserInfo().family == null || UserManager.getInstance().getUserInfo().family.getFid() == null);
        ((EditText) create.findViewById(R.id.etFamilyName)).setText(name);
        // The button turns enabled again once the name is set and the cover upload has ended.
        StandIn.idleUntil(button::isEnabled); // the cover is uploaded
        StandIn.tapText(root, "Create family");
        // The tip dialog is taken as the latest one right after the tap; its tvConfirm confirms
        // the creation.
        Dialog tip = ShadowDialog.getLatestDialog(); // a chief below the coin level confirms
        StandIn.tap(tip.findViewById(R.id.tvConfirm));
        // The create page finishes only after the server accepted the family.
        StandIn.idleUntil(create::isFinishing);
        return create;
    }

    /** The editor the page started for a result. */
    private static <A extends Activity> A opened(Activity page, Class<A> editor) throws Exception {
        ShadowActivity shadow = shadowOf(page);
        // The editor is started asynchronously after the tap, so the queue is polled first.
        StandIn.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        return Robolectric.buildActivity(editor, shadow.getNextStartedActivityForResult().intent).setup().visible().get();
    }

    /** Hands the page the editor's result. */
    private static void handBack(Activity page, Activity editor) {
        ShadowActivity shadow = shadowOf(editor);
        // The editor's own intent is the one the page started, so Robolectric pairs the result
        // with the page's request; this needs an editor built by opened().
        shadowOf(page).receiveResult(editor.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void theChiefRenamesTheFamilyAndRewritesItsAnnouncementForItsMembers() throws Exception {
        String bob = standIn.register("8613800000037", "Bob", "secret2");
        String ann = standIn.register("8613800000036", "Ann", "secret1");
        String fid = familyJoinedBy(ann, "Larks", bob);
        FamilyActivity page = page(fid);
        // The rename icon is shown only once the chief's role is known, so it is waited for before
        // tapping.
        StandIn.idleUntil(() -> page.findViewById(R.id.ivEditFamilyName).isShown());
        shadowOf(page).clearNextStartedActivities();
        StandIn.tap(page.findViewById(R.id.ivEditFamilyName));
        EditFamilyNameActivity rename = opened(page, EditFamilyNameActivity.class);
        ((EditText) rename.findViewById(R.id.et)).setText("Night Larks");
        // tv_right_center saves the name; the editor finishes once the server accepted it.
        StandIn.tap(rename.findViewById(R.id.tv_right_center));
        StandIn.idleUntil(rename::isFinishing);
        handBack(page, rename);
        // The page shows the new name right after handBack, so it takes it from the returned
        // result.
        assertEquals("Night Larks", ((TextView) page.findViewById(R.id.tvFamilyName)).getText().toString());

        StandIn.tap(page.findViewById(R.id.vNoticeBackground));
        FamilyNotifyActivity notice = opened(page, FamilyNotifyActivity.class);
        // The date is set when the family is created, so it begins with the current year.
        assertTrue(((TextView) notice.findViewById(R.id.tvDate)).getText().toString().startsWith(String.valueOf(java.time.Year.now()))); // set on creation
        TextView edit = notice.findViewById(R.id.tvEdit);
        // The first tap on tvEdit switches the notice to editing; the second, after the text is
        // set, saves it.
        StandIn.tap(edit);
        ((EditText) notice.findViewById(R.id.et)).setText("Meet at dawn");
        Thread.sleep(600); // the button takes one tap each half second
        StandIn.tap(edit);
        // tvContent changes only after the save is answered, so it is polled.
        StandIn.idleUntil(() -> ((TextView) notice.findViewById(R.id.tvContent)).getText().toString().equals("Meet at dawn"));
        // Without this, back on a task root would not finish the page the way it does over the
        // family page.
        shadowOf(notice).setIsTaskRoot(false); // opened over the family's page, which back returns to
        StandIn.tap(notice.findViewById(R.id.ivBack));
        assertTrue(notice.isFinishing());
        // Calling finish() makes the result the notice page set available for handBack.
        notice.finish(); // what the back arrow ends in on a device (Robolectric's back handling skips the page's finish())
        handBack(page, notice);
        assertEquals("Meet at dawn", ((TextView) page.findViewById(R.id.tvNotice)).getText().toString());

        signIn(bob);
        FamilyActivity seen = page(fid);
        TextView notice2 = seen.findViewById(R.id.tvNotice);
        // Bob's page loads the notice asynchronously, so it is polled rather than read at once.
        StandIn.idleUntil(() -> notice2.getText().toString().equals("Meet at dawn"));
        assertEquals("Night Larks", ((TextView) seen.findViewById(R.id.tvFamilyName)).getText().toString());
        assertFalse(seen.findViewById(R.id.ivEditFamilyName).isShown()); // a member can't rename it
    }

    private static String text(View page, int id) {
        // Both a missing fragment view and a missing id yield null, so polling lambdas can call
        // this before the ranking is drawn.
        TextView view = page == null ? null : page.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void theRankTabsOrderTheFamiliesByWhatTheirMembersGaveAndGot() throws Exception {
        IPostRequest post = HttpExtendsKt.iPost();
        signIn(standIn.register("8613800000039", "Bob", "secret2"));
        String bob = UserManager.getInstance().getUserId();
        post.createFamily("Larks", 0, "").blockingFirst();
        int roomId = post.createChatRoom("Bob's room", "", 0, 1, "", 0, false).blockingFirst().result.roomid;
        signIn(standIn.register("8613800000038", "Ann", "secret1"));
        post.createFamily("Owls", 0, "").blockingFirst();
        // The first day's sign-in gives each giver the coins the gifts below spend.
        post.dailySign().blockingFirst(); // the first day's sign-in brings 10 coins
        // Ann's 3 gifts give Owls a wealth of 3 and add 3 to Larks' charm through Bob.
        post.roomDonate(roomId, bob, 1, 1, "", false, false, 3, false).blockingFirst(); // 3 roses, a coin each
        signIn(standIn.register("8613800000040", "Cid", "secret3"));
        post.createFamily("Wrens", 0, "").blockingFirst();
        post.dailySign().blockingFirst();
        // Cid gives 1 and then 4: Wrens' wealth is 1 + 4 = 5, which puts it above Owls' 3.
        post.roomDonate(roomId, bob, 1, 1, "", false, false, 1, false).blockingFirst();
        post.roomDonate(roomId, bob, 1, 1, "", false, false, 4, false).blockingFirst();

        // The ranking tabs are fragments; index 0 is wealth, 1 is charm, 2 is gifts given.
        FamilyRankListActivity ranks = Robolectric.buildActivity(FamilyRankListActivity.class).setup().visible().get();
        View wealth = ranks.getFragments().get(0).getView();
        View charm = ranks.getFragments().get(1).getView();
        // Larks leads charm because Bob received 3 + 1 + 4 = 8, the value asserted below.
        StandIn.idleUntil(() -> "Wrens".equals(text(wealth, R.id.familyNameRankOne)) && "Larks".equals(text(charm, R.id.familyNameRankOne)));
        assertEquals("5", text(wealth, R.id.tvFamilyRankOneCoin));
        assertEquals("Owls", text(wealth, R.id.familyNameRankTwo));
        assertEquals("3", text(wealth, R.id.tvFamilyRankTwoCoin));
        assertEquals("8", text(charm, R.id.tvFamilyRankOneCoin));

        // The third tab is opened by its title in the indicator, so its fragment is created before
        // it is read.
        StandIn.tapText(ranks.findViewById(R.id.allRankIndicator), ranks.getTitles()[2]); // the active tab: gifts given
        StandIn.idleUntil(() -> "Wrens".equals(text(ranks.getFragments().get(2).getView(), R.id.familyNameRankOne)));
        // Wrens made two gifts and Owls one, so Wrens leads with the 2 asserted here.
        assertEquals("2", text(ranks.getFragments().get(2).getView(), R.id.tvFamilyRankOneCoin));
    }

    @Test
    public void theChiefSharesTheFamilysInviteLink() throws Exception {
        signIn(standIn.register("8613800000050", "Ann", "secret1"));
        String fid = HttpExtendsKt.iPost().createFamily("Kites", 0, "").blockingFirst().result.getFid();
        FamilyActivity page = page(fid);
        // Cleared so the share intent is the next one taken after the dialog choice.
        shadowOf(page).clearNextStartedActivities();
        tapRow(page, R.id.vAddMember);
        // The add-member row opens a list dialog; its invite-link row starts the share.
        choose(page.getString(R.string.cx_yqhy), page.getString(R.string.yqlj));
        StandIn.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent share = shadowOf(page).getNextStartedActivity(); // the system share, with the title and the link
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the invite title, two spaces, then the server's family URL for this fid with
        // an inviter parameter; only the prefix is compared because the inviter value follows.
        assertTrue(text, text.startsWith(page.getString(R.string.fm_yqljfx) + "  " + standIn.server.httpUrl() + "family/" + fid + "?inviter="));
    }

    /** Ann, with two friends, makes her family on the create page, invites Bob from its chat's "Invite friends" row; Bob accepts in his chat with her. */
    @Test
    public void aFriendInvitedFromTheFamilyChatAcceptsInHisChatAndIsAMember() throws Exception {
        IPostRequest post = HttpExtendsKt.iPost();
        String ann = standIn.register("8613800000051", "Ann", "secret1");
        String bob = standIn.register("8613800000052", "Bob", "secret2");
        String cid = standIn.register("8613800000053", "Cid", "secret3");
        // Ann's IM session is needed so the invitation reaches Bob's chat; her user id is what the
        // friends follow.
        String annId = imSignIn(ann);
        String bobNo = null;
        // Each friend follows Ann under their own token, then Ann follows them back, which makes
        // them friends.
        for (String friend : new String[] {bob, cid}) { // friends: each follows the other
            CacheManager.INSTANCE.put("http_token", friend);
            post.follow(annId, 0).blockingFirst();
            // Read while the token is the friend's, so it holds that friend's id and number.
            com.zalrorel.winkchat.model.beans.UserInfo info = post.userInfo("").blockingFirst().result;
            if (friend.equals(bob)) bobNo = info.no;
            // Ann's token is restored before she follows back, and she remains the signed-in user
            // for the create page.
            CacheManager.INSTANCE.put("http_token", ann);
            post.follow(info.id, 0).blockingFirst();
        }
        createdOnThePage("Kites");
        String fid = UserManager.getInstance().getUserInfo().family.getFid();
        // The chat is opened with the family's fid as its team id, as the create page would open
        // it.
        Intent started = new Intent().putExtra("team_id", fid).putExtra("team_name", "Kites"); // the family's chat, which the create page opens
        com.zalrorel.winkchat.chatgroup.TeamChatActivity chat = Robolectric.buildActivity(com.zalrorel.winkchat.chatgroup.TeamChatActivity.class, started).setup().visible().get();
        // The invite row appears once the chat has loaded, so it is polled before tapping.
        StandIn.idleUntil(() -> StandIn.findText(chat.getWindow().getDecorView(), chat.getString(R.string.cx_yqhy)) != null);
        com.zalrorel.winkchat.view.msg.Fingers.idle(500);
        StandIn.tapText(chat.getWindow().getDecorView(), chat.getString(R.string.cx_yqhy));
        AddFamilyMemberA add = com.zalrorel.winkchat.view.msg.Fingers.opened(chat, AddFamilyMemberA.class);
        View root = add.getWindow().getDecorView();
        StandIn.idleUntil(() -> StandIn.findText(root, "Bob") != null && StandIn.findText(root, "Cid") != null);
        EditText search = add.findViewById(R.id.et);
        // A search with no match must clear both friends from the list.
        search.setText("99999999"); // a number no one has: no one found
        StandIn.tap(add.findViewById(R.id.tvSearch));
        StandIn.idleUntil(() -> StandIn.findText(root, "Bob") == null && StandIn.findText(root, "Cid") == null);
        // Searching by Bob's number brings back only his row.
        search.setText(bobNo);
        Thread.sleep(600); // the button takes one tap each half second
        StandIn.tap(add.findViewById(R.id.tvSearch));
        StandIn.idleUntil(() -> StandIn.findText(root, "Bob") != null);
        StandIn.tapText(root, add.getString(R.string.tjcy_yqjrjz));
        // The row's label changes to the invited text once the server accepted the invitation.
        StandIn.idleUntil(() -> StandIn.findText(root, add.getString(R.string.tjcy_yyq)) != null);

        // imSignIn exits Ann first, so Bob's IM session receives the invitation.
        imSignIn(bob);
        Intent talk = new Intent().putExtra(com.zalrorel.winkchat.view.msg.P2PChatActivity.SESSION_ID, annId)
                .putExtra(com.zalrorel.winkchat.view.msg.P2PChatActivity.SESSION_NAME, "Ann");
        com.zalrorel.winkchat.view.msg.P2PChatActivity p2p = Robolectric.buildActivity(com.zalrorel.winkchat.view.msg.P2PChatActivity.class, talk).setup().visible().get();
        View his = p2p.getWindow().getDecorView();
        // The invitation message with its accept button arrives asynchronously in Bob's chat with
        // Ann.
        StandIn.idleUntil(() -> StandIn.findText(his, p2p.getString(R.string.room_accept)) != null);
        com.zalrorel.winkchat.view.msg.Fingers.idle(500);
        StandIn.tapText(his, p2p.getString(R.string.room_accept));
        // The label after accepting confirms the server handled it before the membership is
        // checked.
        StandIn.idleUntil(() -> StandIn.findText(his, p2p.getString(R.string.yzxxy_yjs)) != null);
        assertEquals(List.of("Ann", "Bob"), memberNames(fid));
        // Bob's own user info now names the family, not only the member list.
        assertEquals(fid, UserManager.getInstance().getUserInfo().family.getFid());
    }

    @Test
    public void theChiefRemovesAMemberChosenAfterCancellingOnce() throws Exception {
        String bob = standIn.register("8613800000055", "Bob", "secret2");
        String cid = standIn.register("8613800000056", "Cid", "secret3");
        String ann = standIn.register("8613800000054", "Ann", "secret1");
        String fid = familyJoinedBy(ann, "Rooks", bob, cid);
        imSignIn(ann); // her IM too: the page follows the family's team
        FamilyActivity page = page(fid);
        tapRow(page, R.id.vDeleteMember);
        // The first choice of Bob leads to a confirmation; cancelling it must bring the list back
        // for a second choice.
        choose(page.getString(R.string.tc_qxzry), "Bob");
        StandIn.tap(confirm(page.getString(R.string.qr_ty_df, "Bob")).findViewById(R.id.tvTipsCancel2)); // not yet: the list again
        choose(page.getString(R.string.tc_qxzry), "Bob");
        StandIn.tap(confirm(page.getString(R.string.qr_ty_df, "Bob")).findViewById(R.id.tvTipsOk2));
        TextView count = page.findViewById(R.id.tvMember);
        // The member count falls from three to two once the removal is done.
        StandIn.idleUntil(() -> count.getText().toString().equals("2/100"));
        // Ann and Cid remain in the server's order, so Bob was the one removed.
        assertEquals(List.of("Ann", "Cid"), memberNames(fid));
    }

    @Test
    public void aMemberMadeAdminGetsTheAdminRows() throws Exception {
        String bob = standIn.register("8613800000058", "Bob", "secret2");
        String cid = standIn.register("8613800000059", "Cid", "secret3");
        String ann = standIn.register("8613800000057", "Ann", "secret1");
        String fid = familyJoinedBy(ann, "Jays", bob, cid);
        FamilyActivity page = page(fid);
        shadowOf(page).clearNextStartedActivities();
        // The settings row starts the admin page; the started-activity queue was cleared before
        // the tap.
        tapRow(page, R.id.vSettings);
        AdminSettingsA admins = com.zalrorel.winkchat.view.msg.Fingers.opened(page, AdminSettingsA.class);
        View root = admins.getWindow().getDecorView();
        StandIn.idleUntil(() -> StandIn.findText(root, "Bob") != null && StandIn.findText(root, "Cid") != null);
        // Bob's row is looked up by his name so its tvYes makes him, not Cid, an admin.
        View bobRow = com.zalrorel.winkchat.view.msg.Fingers.row(((com.lt.ltviewsx.lt_recyclerview.LTRecyclerView) admins.findViewById(R.id.rv)).getRecyclerView(), "Bob");
        StandIn.tap(bobRow.findViewById(R.id.tvYes));
        StandIn.tap(confirm(admins.getString(R.string.tc_swjzglym, "Bob")).findViewById(R.id.tvTipsOk));
        // The row's button text changes to the remove-admin label once the server accepted the
        // change.
        StandIn.idleUntil(() -> StandIn.findText(root, admins.getString(R.string.szgl_cxglzg)) != null); // Remove admin

        signIn(bob);
        FamilyActivity his = page(fid);
        // Bob's rows appear only after his role is loaded, so the approval row is waited for
        // first.
        StandIn.idleUntil(() -> his.findViewById(R.id.vApproval).isShown());
        for (int row : new int[] {R.id.vApproval, R.id.vDeleteMember, R.id.vExit, R.id.vChat, R.id.vList, R.id.vAddMember}) assertTrue(his.findViewById(row).isShown());
        assertFalse(his.findViewById(R.id.vSettings).isShown());
        assertFalse(his.findViewById(R.id.vSell).isShown());
    }

    @Test
    public void theFamilyPageShowsTwentyRoomsThenAsksForTheRest() throws Exception {
        IPostRequest post = HttpExtendsKt.iPost();
        String ann = standIn.register("8613800000060", "Ann", "secret1");
        signIn(ann);
        String fid = post.createFamily("Wrens", 0, "").blockingFirst().result.getFid();
        post.family_setJoinMode(fid, 1).blockingFirst();
        // 21 members with a room each: one more than the first page of rooms.
        for (int i = 0; i < 21; i++) { // 21 members with a room each
            // Numbers run from 10 to 30 after the prefix, so each member registers under a
            // distinct phone number.
            CacheManager.INSTANCE.put("http_token", standIn.register("86138000001" + (10 + i), "M" + i, "secret" + i));
            post.family_applyJoin(fid).blockingFirst();
            post.createChatRoom("Room " + i, "", 0, 1, "", 0, false).blockingFirst();
        }
        // Only the token is switched back, so the page is opened as Ann without a new login.
        CacheManager.INSTANCE.put("http_token", ann);
        FamilyActivity page = page(fid);
        androidx.recyclerview.widget.RecyclerView rooms = page.findViewById(R.id.rvRooms);
        // The first request brings 20 rooms; reaching the list's end asks for the rest, making 21.
        StandIn.idleUntil(() -> page.getAdapter().getData().size() == 21); // the list asked for the rest as it reached its end
        // The last room, Room 20, is drawn, so the loaded item is bound in the list.
        StandIn.idleUntil(() -> StandIn.findText(rooms, "Room 20") != null);
        assertEquals(21, rooms.getAdapter().getItemCount());
    }
}
