package com.zalrorel.winkchat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.view.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The start: launch, sign in, the main home with its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void aNewUserIsSentToLoginSignsInAndGetsTheFourTabs() throws Exception {
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent login = shadowOf(launch.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        String token = standIn.register("8613800000001", "Ann", "secret1");
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        loginActivity.login(token);
        StandIn.idleUntil(() -> UserManager.getInstance().getUserInfo() != null);
        assertEquals("Ann", UserManager.getInstance().getUserInfo().name);

        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainHomeActivity.class.getName(), home.getComponent().getClassName());
        MainHomeActivity main = Robolectric.buildActivity(MainHomeActivity.class, home).setup().get();
        String[] tabs = MainHomeFragmentNamesKt.getMainHomeFragmentNames().invoke();
        assertEquals(4, tabs.length);
        for (int tab = 0; tab < tabs.length; tab++) {
            main.switchFragmentForIndex(tab);
            ShadowLooper.idleMainLooper();
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(tabs[tab]).isVisible());
        }
    }
}
