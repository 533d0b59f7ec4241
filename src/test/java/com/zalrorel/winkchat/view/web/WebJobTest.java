/*
 * Robolectric tests for HtmlActivity and the JavaScriptParse object it registers on its WebView.
 * The first test signs a user in and taps the user-protocol link in AboutMeActivity. It then
 * builds HtmlActivity from the captured intent and calls the bridge methods directly, as page
 * script would. Each call is checked for its effect on the activity: a right menu item, a started
 * activity and closing. The other tests build the page with HtmlActivity.Builder to check the back
 * arrow and the bridge's answers when no one is signed in.
 */
package com.zalrorel.winkchat.view.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.LoginData;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.utils.YxUtil;
import com.zalrorel.winkchat.view.settings.AboutMeActivity;
import com.zalrorel.winkchat.view.user.GetCoinDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The in-app browser: a page opened from a screen, and its JavaScript bridge calls reaching the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class WebJobTest {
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
    public void thePageOpensAndItsBridgeCallsReachTheApp() throws Exception {
        // Same sign-in sequence as TaskCenterJobTest: cache the token, log in, copy the token into
        // serverToken, then loginSuccess.
        String token = standIn.register("8613800000141", "Ann", "secret1");
        CacheManager.INSTANCE.put("http_token", token);
        LoginData data = HttpExtendsKt.iPost().login(token, JSON.toJSONString(YxUtil.getInstance().getInputDevice())).blockingFirst().result;
        data.serverToken = token;
        UserManager.getInstance().loginSuccess(data);

        AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class).setup().visible().get();
        StandIn.tap(about.findViewById(R.id.tvUserProtocol));
        // Robolectric records the started intent instead of launching it, so the test builds
        // HtmlActivity from that intent itself.
        Intent open = shadowOf(about).getNextStartedActivity();
        HtmlActivity html = Robolectric.buildActivity(HtmlActivity.class, open).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // The WebView is taken as the first child of flContent; the cast fails if anything else
        // sits there.
        WebView web = (WebView) ((FrameLayout) html.findViewById(R.id.flContent)).getChildAt(0);
        // The loaded URL must equal the one the intent carries under the open-url key.
        assertEquals(open.getStringExtra(HtmlActivity.Companion.getOpen_url_key()), shadowOf(web).getLastLoadedUrl());

        // what the page's script calls on window.winkApi
        JavaScriptParse bridge = (JavaScriptParse) shadowOf(web).getJavascriptInterface(JavaScriptParse.jsInterfaceName);
        // The bridge must hand page script the same token and user id that the sign-in produced.
        assertEquals(token, bridge.getTicket());
        assertEquals(data.userid, bridge.currentUid());

        // The argument is JSON whose params field is itself a JSON string, hence the double
        // escaping; decoded once, params reads {"title":"Rules","callBack":"showRules()"}.
        bridge.classWithNative("addRightPageItem", "{\"params\":\"{\\\"title\\\":\\\"Rules\\\",\\\"callBack\\\":\\\"showRules()\\\"}\"}");
        ShadowLooper.idleMainLooper();
        TextView menu = html.findViewById(R.id.right_menu_tv);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("Rules", menu.getText().toString());
        StandIn.tap(menu);
        // Tapping the menu runs the callback by loading it into the WebView as a javascript: URL.
        assertEquals("javascript:showRules()", shadowOf(web).getLastLoadedUrl());

        // openPage names the activity class and gives typed extras; the value "1" declared as int
        // must arrive as the int extra 1.
        bridge.classWithNative("openPage", "{\"page_name\":\"" + GetCoinDetailActivity.class.getName()
                + "\",\"params\":[{\"type\":\"int\",\"key\":\"key_type\",\"value\":\"1\"}]}");
        ShadowLooper.idleMainLooper();
        Intent page = shadowOf(html).getNextStartedActivity();
        assertEquals(GetCoinDetailActivity.class.getName(), page.getComponent().getClassName());
        // The default of 0 makes a missing or wrongly typed extra fail this check.
        assertEquals(1, page.getIntExtra("key_type", 0));

        bridge.classWithNative("close", "{}");
        ShadowLooper.idleMainLooper();
        assertTrue(html.isFinishing());
    }

    @Test
    public void thePagesBackArrowGoesBack() throws Exception {
        HtmlActivity html = Robolectric.buildActivity(HtmlActivity.class, new HtmlActivity.Builder("https://assets.chat.example/h5/faq.html")
                .build(RuntimeEnvironment.getApplication())).setup().visible().get();
        ShadowLooper.idleMainLooper();
        shadowOf(html).setIsTaskRoot(false); // opened over another page, which back returns to
        StandIn.tap(html.findViewById(com.cuechat.voice.group.R.id.ivBack));
        assertTrue(html.isFinishing());
    }

    @Test
    public void aPageOpenedSignedOutGetsNoTokenNorUser() {
        // Signs out first in case a user is still signed in, so the bridge is read with no
        // session.
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        HtmlActivity html = Robolectric.buildActivity(HtmlActivity.class, new HtmlActivity.Builder("https://assets.chat.example/h5/faq.html")
                .build(RuntimeEnvironment.getApplication())).setup().get();
        ShadowLooper.idleMainLooper();
        WebView web = (WebView) ((FrameLayout) html.findViewById(R.id.flContent)).getChildAt(0);
        JavaScriptParse bridge = (JavaScriptParse) shadowOf(web).getJavascriptInterface(JavaScriptParse.jsInterfaceName);
        // Signed out, the login state is 0 and the ticket and uid come back as empty strings
        // rather than null.
        assertEquals(0, bridge.getLoginState());
        assertEquals("", bridge.getTicket());
        assertEquals("", bridge.currentUid());
    }
}
