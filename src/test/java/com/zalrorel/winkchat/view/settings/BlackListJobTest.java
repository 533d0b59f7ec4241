/*
 * Blocks a user from the more dialog of that user's profile, then checks that the black list page
 * shows the name in a colour other than white. The user to be blocked is registered and signed in
 * first only to learn the id. The blocker signs in second, replacing that session, so the profile
 * opens as another user sees it. tearDown signs out before it stops the server.
 */
package com.zalrorel.winkchat.view.settings;


import android.content.Intent;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.view.user.UserInfoActivity;

import static com.zalrorel.winkchat.view.fragment.MeTabJobTest.see;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** Blocking a user from the more menu of their profile; they show in the black list page. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
public class BlackListJobTest {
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

    @Test
    public void aBlockedUserIsInTheBlackList() throws Exception {
        // This first sign-in serves only to return the id of the user to be blocked.
        String bobId = StandIn.signIn(standIn.register("8613800000052", "Bob", "secret2")).userid;
        // This second sign-in replaces the session, so the blocker is the current user from here
        // on.
        StandIn.signIn(standIn.register("8613800000051", "Ann", "secret1"));

        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra(UserInfoActivity.ACCOUNT_KEY, bobId)).setup().visible().get();
        // The more button is tapped only after the profile's user info has loaded.
        StandIn.idleUntil(() -> profile.getUserInfo() != null);
        StandIn.tap(profile.findViewById(R.id.titleRight));
        android.app.Dialog more = ShadowDialog.getLatestDialog();
        // The block entry is found by its localized text inside the more dialog.
        StandIn.tapText(more.getWindow().getDecorView(), profile.getString(R.string.Privacy_BlockUser));
        // The dialog is checked closed immediately after the tap, before any idling.
        org.junit.Assert.assertFalse(more.isShowing());
        // Blocking finishes the profile page. The black list page is built only after that, so the
        // list read on creation follows the block.
        StandIn.idleUntil(profile::isFinishing);

        BlackListActivity page = Robolectric.buildActivity(BlackListActivity.class).setup().visible().get();
        see(page.getWindow().getDecorView(), "Bob");
        org.junit.Assert.assertNotEquals(android.graphics.Color.WHITE, StandIn.findText(page.getWindow().getDecorView(), "Bob").getCurrentTextColor()); // on the white page
    }
}
