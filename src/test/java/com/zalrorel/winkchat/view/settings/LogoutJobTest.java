/*
 * Signs a user in with the same steps the login page takes after the server accepts a token, then
 * logs out from the settings page reached through the Me tab. The checks are that the session ends
 * and the cached token is gone. Among the intents the application started, one must be for the
 * home page, and that home page, built with no one signed in, must start the login page.
 */
package com.zalrorel.winkchat.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.LoginData;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.utils.YxUtil;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.zalrorel.winkchat.view.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Logging out on the settings page: the app goes back to its home, which sends a signed-out user to the login page. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
public class LogoutJobTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        // The test signs out by itself, so exit() runs here only if it failed before that point.
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        standIn.stop();
    }

    @Test
    public void loggingOutReturnsToTheLoginPage() throws Exception {
        String token = standIn.register("8613800000061", "Ann", "secret1");
        // Cached before the login call so that the HTTP client acts as this user. The logout is
        // later checked by this key being empty.
        CacheManager.INSTANCE.put("http_token", token);
        // The device info is sent as a JSON string. serverToken is then set on the result before
        // loginSuccess stores the session.
        LoginData data = HttpExtendsKt.iPost().login(token, JSON.toJSONString(YxUtil.getInstance().getInputDevice())).blockingFirst().result;
        data.serverToken = token;
        UserManager.getInstance().loginSuccess(data);

        MainHomeActivity me = Robolectric.buildActivity(MainHomeActivity.class).setup().visible().get();
        StandIn.tap(me.findViewById(R.id.tabMe));
        // MeTabJobTest.open returns the page that tapping the setting row started, and it is cast
        // to the settings page.
        SettingActivity settings = (SettingActivity) com.zalrorel.winkchat.view.fragment.MeTabJobTest.open(me, me.findViewById(R.id.setting_item));
        StandIn.tapText(settings.getWindow().getDecorView(), settings.getString(R.string.Setting_LogoutTip));
        // Confirms the logout tip dialog with its "sure" button.
        StandIn.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.Common_Sure));
        // Logout is asynchronous. The cached token is checked only after the user manager reports
        // signed out.
        StandIn.idleUntil(() -> !UserManager.getInstance().isLogin());
        assertNull(CacheManager.INSTANCE.get("http_token"));

        // The application's started intents are queued and each call takes one. The loop skips
        // those for other pages, and if none is for the home page, home ends as null and the
        // assertion line throws.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (home != null && !home.getComponent().getClassName().equals(MainHomeActivity.class.getName())) home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainHomeActivity.class.getName(), home.getComponent().getClassName());
        // Built from the captured intent with no one signed in. The first page it starts must be
        // the login page.
        MainHomeActivity main = Robolectric.buildActivity(MainHomeActivity.class, home).setup().visible().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
