package com.zalrorel.winkchat.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.view.login.LoginActivity;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.view.msg.P2PChatActivity;
import com.zalrorel.winkchat.view.user.activity.TaskCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** A tapped notification: the launch screen reads it and the main home opens what it points at. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest {
    private StandIn standIn;
    private String bob;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        String bobToken = standIn.register("8613800000012", "Bob", "secret2");
        CacheManager.INSTANCE.put("http_token", bobToken);
        bob = HttpExtendsKt.getIPost().login(bobToken, "{}").blockingFirst().result.userid;
        String token = standIn.register("8613800000011", "Ann", "secret1");
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("isLaunch", true)).setup().get().login(token);
        StandIn.idleUntil(() -> UserManager.getInstance().getUserInfo() != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().exit(); // signed out, as the next test's app expects
        standIn.stop();
    }

    /** Opens the main home the launch screen started from a notification of the given type. */
    private Intent tap(Intent notification) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // a tap a moment later: the app drops a repeated start within 0.5 s
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, notification.putExtra("notification", true)).setup().get();
        Intent home = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainHomeActivity.class.getName(), home.getComponent().getClassName());
        MainHomeActivity main = Robolectric.buildActivity(MainHomeActivity.class, home).setup().get();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aFriendMessageNotificationOpensTheChatAndASignNotificationTheTaskCenter() {
        Intent chat = tap(new Intent().putExtra("type", "EFB_FriendMsg").putExtra("ex_from", bob));
        assertEquals(P2PChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob, chat.getStringExtra("sessionId"));

        Intent task = tap(new Intent().putExtra("type", "EFB_GotoSign"));
        assertEquals(TaskCenterActivity.class.getName(), task.getComponent().getClassName());
    }
}
