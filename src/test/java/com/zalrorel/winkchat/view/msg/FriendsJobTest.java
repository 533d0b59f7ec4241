/*
 * Covers the friend and user search around the Messages tab. Mutual follows appear in
 * SearchListActivity's friends list. A search by user number opens that user's profile, or toasts
 * that the user does not exist. Tapping the recommended-fans dialog's button sends each listed
 * user a Hello. Users are created with `standIn.register` and switched with `StandIn.signIn`, or
 * with `logIn` where the app's socket must be up. Follows go straight through
 * `HttpExtendsKt.iPost()` as the buttons send them. Each test starts with a new StandIn from
 * `setUp` and ends signed out.
 */
package com.zalrorel.winkchat.view.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.LoginData;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.view.user.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Two users who follow each other find each other in the friends search list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class FriendsJobTest {
    /**
     * Created in setUp and stopped in tearDown for every test; users are registered and pushes
     * sent through it.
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

    /** Types `name` into the friends search and returns the id of the first friend it lists. */
    private static String find(String name) throws Exception {
        SearchListActivity search = Robolectric.buildActivity(SearchListActivity.class).setup().visible().get();
        // Each try sets the text again and lets one second pass, so the paused-typing filter runs
        // on a list that may have arrived only since the last try; the wait ends when
        // `getTargetFriends` has entries.
        StandIn.idleUntil(() -> { // typed again until the friends list has come; the filter runs once typing pauses 1 s
            ((EditText) search.findViewById(R.id.search_input_text)).setText(name);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !search.getTargetFriends().isEmpty();
        });
        // Index 0 is the first listed friend; in the test below each user's only friend is the one
        // searched for.
        return search.getTargetFriends().get(0).user_id;
    }

    @Test
    public void usersFollowingEachOtherAreInEachOthersFriends() throws Exception {
        String ann = standIn.register("8613800000031", "Ann", "secret1");
        String annId = StandIn.signIn(ann).userid;
        String bob = standIn.register("8613800000032", "Bob", "secret2");
        String bobId = StandIn.signIn(bob).userid;
        // Bob, signed in at this point, follows Ann; Ann's follow below makes it mutual.
        HttpExtendsKt.iPost().follow(annId, 0).blockingFirst();

        // Signs in as Ann again, since API requests go out as whoever signed in last.
        StandIn.signIn(ann);
        HttpExtendsKt.iPost().follow(bobId, 0).blockingFirst(); // the request of the profile's follow button
        assertEquals(bobId, find("Bob"));
        StandIn.signIn(bob);
        // The check is made from each side, since each user's friends list is fetched for that
        // user.
        assertEquals(annId, find("Ann"));
    }
    /** Taps the Messages tab's search button, types the query and taps its find-user row. */
    private static SearchListActivity findByNumber(String query) throws Exception {
        com.zalrorel.winkchat.view.MainHomeActivity main = Robolectric.buildActivity(com.zalrorel.winkchat.view.MainHomeActivity.class).setup().visible().get();
        // `messagesTab` waits for the fragment's view, so the search button exists when it is
        // looked up.
        StandIn.tap(Fingers.messagesTab(main).requireView().findViewById(R.id.search_btn));
        SearchListActivity search = Fingers.opened(main, SearchListActivity.class);
        ((EditText) search.findViewById(R.id.search_input_text)).setText(query);
        StandIn.tap(search.findViewById(R.id.search_server_user));
        return search;
    }

    @Test
    public void aUserSearchedByNumberOpensTheirProfile() throws Exception {
        String bob = standIn.register("8613800000101", "Bob", "secret2");
        LoginData bobData = StandIn.signIn(bob);
        // The search takes the user's `no` field from his info, while the profile intent below is
        // checked against his `userid`.
        String number = HttpExtendsKt.iPost().rxGetUserInfo(bobData.userid, null).blockingFirst().result.no;
        StandIn.signIn(standIn.register("8613800000102", "Ann", "secret1"));

        SearchListActivity search = findByNumber(number);
        // For a found user the search page starts the profile and finishes itself, so waiting for
        // `isFinishing` means the intent is there to read.
        StandIn.idleUntil(search::isFinishing);
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bobData.userid, profile.getStringExtra(UserInfoActivity.ACCOUNT_KEY));
    }

    @Test
    public void anUnknownNumberIsSaidNotToExist() throws Exception {
        StandIn.signIn(standIn.register("8613800000103", "Ann", "secret1"));
        String thread = Thread.currentThread().getName();
        Thread.currentThread().setName("main"); // the app's toasts show on a thread of that name only
        try {
            // No user in this test was given this number.
            SearchListActivity search = findByNumber("99999999");
            StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null);
            TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv);
            assertEquals(search.getString(R.string.Error_UserNotExists), toast.getText().toString());
            // Unlike a found user, an unknown number leaves the search page open.
            assertFalse(search.isFinishing());
        } finally {
            // The thread gets its own name back even if an assert fails, so later tests run under
            // the usual name.
            Thread.currentThread().setName(thread);
        }
    }

    /** Signs in as the login page does after its form (its socket and chats come up). */
    private static void logIn(String token) throws Exception {
        // Unlike `StandIn.signIn`, this goes through the login page, so the app's socket and chat
        // state come up as after a real login.
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        StandIn.loginPage().login(token);
        StandIn.idleUntil(() -> UserManager.getInstance().isLogin());
    }

    @Test
    public void recommendedFansAreGreetedWithOneTap() throws Exception {
        String bea = standIn.register("8613800000111", "Bea", "secret2");
        String beaId = StandIn.signIn(bea).userid;
        String cidId = StandIn.signIn(standIn.register("8613800000112", "Cid", "secret3")).userid;
        logIn(standIn.register("8613800000113", "Ann", "secret1"));
        String annId = UserManager.getInstance().getUserId();
        // Built but not kept; only its startup work is needed before the server push.
        Robolectric.buildActivity(com.zalrorel.winkchat.view.MainHomeActivity.class).setup().visible(); // the home the login page opens
        // The push below waits until the server counts Ann as online, so it has her connection to
        // go to.
        StandIn.idleUntil(() -> standIn.server.online(annId));
        StandIn.settle();
        standIn.server.api().recommendFans(annId, beaId, cidId); // the server's push -322
        // Waits for a dialog that has the tvOk button, which marks it as the recommended-fans
        // dialog.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvOk) != null);
        android.app.Dialog fans = ShadowDialog.getLatestDialog();
        // Waits until Cid, the second recommended user, is listed before the button is tapped.
        StandIn.idleUntil(() -> StandIn.findText(fans.getWindow().getDecorView(), "Cid") != null);
        StandIn.tap(fans.findViewById(R.id.tvOk)); // Say hi
        StandIn.idleUntil(() -> !fans.isShowing());

        logIn(bea);
        com.zalrorel.winkchat.view.fragment.MessageFragment2 tab = Fingers.messagesTab(Robolectric.buildActivity(com.zalrorel.winkchat.view.MainHomeActivity.class).setup().visible().get());
        // Bea, one of the greeted users, must find a chat row from Ann whose content is Hello.
        StandIn.idleUntil(() -> tab.getListData().stream().anyMatch(r -> annId.equals(r.getContactId()) && "Hello".equals(r.getContent())));
    }
}
