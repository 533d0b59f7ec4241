package com.zalrorel.winkchat.view.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The user's own profile: name and signature edited on the profile editor come back from the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditJobTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        String token = standIn.register("8613800000011", "Ann", "secret1");
        CacheManager.INSTANCE.put("http_token", token);
        LoginData data = HttpExtendsKt.iPost().login(token, JSON.toJSONString(YxUtil.getInstance().getInputDevice())).blockingFirst().result;
        data.serverToken = token;
        UserManager.getInstance().loginSuccess(data);
    }

    @After
    public void tearDown() {
        UserManager.getInstance().exit(); // signed out as the settings page does, for the tests that follow
        standIn.stop();
    }

    /** Clicks a row of the editor, types into the text page it opens, saves, and hands the result back. */
    private static void edit(UserInfoEditActivityNew editor, int row, String text) throws Exception {
        ShadowActivity shadow = shadowOf(editor);
        shadow.clearNextStartedActivities();
        editor.findViewById(row).performClick();
        StandIn.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        Activity page = Robolectric.buildActivity(UserInfoEditTextActivity.class, started.intent).setup().get();
        ((EditText) page.findViewById(R.id.et)).setText(text);
        page.findViewById(R.id.tvRight).performClick();
        ShadowActivity pageShadow = shadowOf(page);
        assertEquals(Activity.RESULT_OK, pageShadow.getResultCode());
        shadow.receiveResult(started.intent, pageShadow.getResultCode(), pageShadow.getResultIntent());
    }

    @Test
    public void nameAndSignatureEditedOnTheProfileComeBack() throws Exception {
        UserInfoEditActivityNew editor = Robolectric.buildActivity(UserInfoEditActivityNew.class).setup().get();
        TextView name = editor.findViewById(R.id.tvName);
        TextView sign = editor.findViewById(R.id.tvSign);
        assertEquals("Ann", name.getText().toString());

        edit(editor, R.id.llName, "Annie");
        StandIn.idleUntil(() -> name.getText().toString().equals("Annie"));
        edit(editor, R.id.llSign, "Singing at night");
        StandIn.idleUntil(() -> sign.getText().toString().equals("Singing at night"));

        com.zalrorel.winkchat.model.beans.UserInfo self = HttpExtendsKt.iPost().userInfo("").blockingFirst().result;
        assertEquals("Annie", self.name);
        assertEquals("Singing at night", self.sig);
    }
}
