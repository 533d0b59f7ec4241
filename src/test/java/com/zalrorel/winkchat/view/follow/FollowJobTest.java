package com.zalrorel.winkchat.view.follow;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.Follow2Bean;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.view.user.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Following a user from their profile; they show in the follower's follow list and in their own fans list. */
@RunWith(RobolectricTestRunner.class)
public class FollowJobTest {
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

    private static List<String> names(List<Follow2Bean> list) {
        List<String> names = new ArrayList<>();
        for (Follow2Bean bean : list) names.add(bean.name);
        return names;
    }

    @Test
    public void aFollowedUserIsInTheFollowListAndTheFollowerInTheirFans() throws Exception {
        String bob = standIn.register("8613800000022", "Bob", "secret2");
        String bobId = StandIn.signIn(bob).userid;
        StandIn.signIn(standIn.register("8613800000021", "Ann", "secret1"));

        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra(UserInfoActivity.ACCOUNT_KEY, bobId)).setup().get();
        StandIn.idleUntil(() -> profile.getUserInfo() != null);
        profile.findViewById(R.id.llAttention).performClick();
        // the app's toast shows on a thread named "main" only; wait for the request through the list it feeds
        StandIn.idleUntil(() -> !HttpExtendsKt.iPost().getFollowList(0, 0, 20).blockingFirst().result.isEmpty());

        FollowAndFansActivity annLists = Robolectric.buildActivity(FollowAndFansActivity.class).setup().get();
        StandIn.idleUntil(() -> !annLists.getFollowFragment().getList().isEmpty());
        assertEquals(List.of("Bob"), names(annLists.getFollowFragment().getList()));

        StandIn.signIn(bob);
        FollowAndFansActivity bobLists = Robolectric.buildActivity(FollowAndFansActivity.class).setup().get();
        StandIn.idleUntil(() -> !bobLists.getFansFragment().getList().isEmpty());
        assertEquals(List.of("Ann"), names(bobLists.getFansFragment().getList()));
    }
}
