package com.zalrorel.winkchat.view.settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;

import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.ContactBlocked;
import com.zalrorel.winkchat.view.user.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Blocking a user from the more menu of their profile; they show in the black list page. */
@RunWith(RobolectricTestRunner.class)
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
        String bobId = StandIn.signIn(standIn.register("8613800000052", "Bob", "secret2")).userid;
        StandIn.signIn(standIn.register("8613800000051", "Ann", "secret1"));

        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra(UserInfoActivity.ACCOUNT_KEY, bobId)).setup().get();
        StandIn.idleUntil(() -> profile.getUserInfo() != null);
        profile.findViewById(R.id.titleRight).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getChildAt(0).performClick(); // "block"
        StandIn.idleUntil(profile::isFinishing);

        BlackListActivity page = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        // the page opens on the IM client's black list, which the IM stand-in doesn't receive from the server;
        // its own reload asks the server
        ((LTRecyclerView) page.findViewById(R.id.rv)).getOnUpAndDownListener().down();
        StandIn.idleUntil(() -> !page.getList().isEmpty());
        List<String> names = new ArrayList<>();
        for (ContactBlocked blocked : page.getList()) names.add(blocked.getUser().getName());
        assertEquals(List.of("Bob"), names);
    }
}
