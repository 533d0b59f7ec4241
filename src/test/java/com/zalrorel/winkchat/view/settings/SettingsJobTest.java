package com.zalrorel.winkchat.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.facebook.AccessToken;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.LoginData;
import com.zalrorel.winkchat.model.beans.ThirdInRegister;
import com.zalrorel.winkchat.model.beans.UserInfoBean;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.utils.YxUtil;
import com.zalrorel.winkchat.utils.LanguageManager;
import com.zalrorel.winkchat.view.iwidget.SelectView;
import com.zalrorel.winkchat.view.login.OtherLoginActivity;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.zalrorel.winkchat.view.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The settings pages: bound accounts and phone, privacy, notices, language, country, teenager mode, about, account deletion. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        LanguageManager.INSTANCE.setCode(""); // the app's language is read again from its settings
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        standIn.stop();
    }

    /** What the login page does with a token once the server accepts it. */
    private static void signIn(String token) {
        CacheManager.INSTANCE.put("http_token", token);
        LoginData data = HttpExtendsKt.iPost().login(token, JSON.toJSONString(YxUtil.getInstance().getInputDevice())).blockingFirst().result;
        data.serverToken = token;
        UserManager.getInstance().loginSuccess(data);
    }

    private static String right(Activity page, int row) {
        return ((SelectView) page.findViewById(row)).getTvRight().getText().toString();
    }

    /** The page the given one started last, built from its intent. */
    private static <A extends Activity> A next(Activity from, Class<A> page) throws Exception {
        ShadowActivity shadow = shadowOf(from);
        StandIn.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    @Test
    public void theAccountBindPageShowsThePhoneAndBindsAFacebookAccount() throws Exception {
        signIn(standIn.register("8613800000071", "Ann", "secret1"));
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebookApp);
        // signed in to Facebook on this device already
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "fb-4711", null, null, null, null, null, null, null));

        SettingAccountBindActivity page = Robolectric.buildActivity(SettingAccountBindActivity.class).setup().get();
        StandIn.idleUntil(() -> right(page, R.id.phone).equals("8613800000071"));
        shadowOf(page).clearNextStartedActivities();
        page.findViewById(R.id.facebook).performClick();
        next(page, OtherLoginActivity.class);
        StandIn.idleUntil(() -> right(page, R.id.facebook).equals("fb-4711"));
        assertEquals("fb-4711", HttpExtendsKt.iPost().getAllBind().execute().body().getResult().getfb());
    }

    @Test
    public void aUserSignedUpWithFacebookBindsAPhoneOnTheBindPage() throws Exception {
        ThirdInRegister facebook = HttpExtendsKt.iPost().otherLogin(16, "fb-token", "fb-5150", "", "{}").blockingFirst().result.third_user;
        signIn(HttpExtendsKt.iPost().register(facebook.reg_token, "Bea", facebook.phone_no, "2", "2", "{}", "2000-01-01")
                .blockingFirst().result.auth.token);

        ActivityController<SettingAccountBindActivity> controller = Robolectric.buildActivity(SettingAccountBindActivity.class).setup();
        SettingAccountBindActivity page = controller.get();
        StandIn.idleUntil(() -> page.findViewById(R.id.ivRight).isShown()); // no phone yet: its row leads on
        shadowOf(page).clearNextStartedActivities();
        page.findViewById(R.id.phone).performClick();
        SettingBindPhoneActivity bind = next(page, SettingBindPhoneActivity.class);
        ((EditText) bind.findViewById(R.id.etPhoneNumber)).setText("8613800000072");
        bind.findViewById(R.id.tvSendCode).performClick();
        StandIn.idleUntil(() -> standIn.server.api().smsCode("8613800000072") != null);
        ((EditText) bind.findViewById(R.id.etCode)).setText(standIn.server.api().smsCode("8613800000072"));
        bind.findViewById(R.id.bindphone_next).performClick();
        StandIn.idleUntil(bind::isFinishing);

        controller.pause().stop().restart().resume(); // back on the account page
        StandIn.idleUntil(() -> right(page, R.id.phone).equals("8613800000072"));
        assertEquals("fb-5150", HttpExtendsKt.iPost().getAllBind().execute().body().getResult().getfb()); // still signs in with Facebook
    }

    /** Signs in as the login page does after its form (the chat service too); signs the previous user out first. */
    private static String signInToChat(String token) throws Exception {
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("isLaunch", true)).setup().get().login(token);
        StandIn.idleUntil(() -> UserManager.getInstance().isLogin());
        return UserManager.getInstance().getUserId();
    }

    @Test
    public void deletingTheChatRecordsOnThePrivacyPageEmptiesTheChats() throws Exception {
        String bea = standIn.register("8613800000074", "Bea", "secret2");
        String ann = standIn.register("8613800000073", "Ann", "secret1");
        String beaId = signInToChat(bea);
        String annId = signInToChat(ann);
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage(beaId, SessionTypeEnum.P2P, "hello Bea"), false);
        signInToChat(bea);
        MsgService chats = NIMClient.getService(MsgService.class);
        assertEquals(annId, chats.queryRecentContactsBlock().get(0).getContactId());

        SettingPrivacyActivity privacy = Robolectric.buildActivity(SettingPrivacyActivity.class).setup().get();
        privacy.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick(); // "sure"
        StandIn.idleUntil(() -> chats.queryRecentContactsBlock().isEmpty());
        assertTrue(chats.queryMessageListExBlock(MessageBuilder.createEmptyMessage(annId, SessionTypeEnum.P2P, 0),
                QueryDirectionEnum.QUERY_OLD, 10, true).isEmpty());
    }

    private static UserInfoBean.ResultBean.NotifySettingBean notices() {
        return HttpExtendsKt.iPost().userInfo("").blockingFirst().result.notify_setting;
    }

    @Test
    public void theNoticesPageTurnsCallNoticesOffAndDoNotDisturbSilencesAll() throws Exception {
        signIn(standIn.register("8613800000075", "Ann", "secret1"));
        SettingNoticeActivity page = Robolectric.buildActivity(SettingNoticeActivity.class).setup().get();
        Switch calls = page.findViewById(R.id.video_notice).findViewById(R.id.sw);
        assertTrue(calls.isChecked());
        calls.setChecked(false);
        StandIn.idleUntil(() -> !notices().isCall());
        assertTrue(notices().isMsg());

        ((Switch) page.findViewById(R.id.mdr).findViewById(R.id.sw)).setChecked(true); // do not disturb
        StandIn.idleUntil(() -> !notices().isMsg());
        assertFalse(notices().isSys());
        assertFalse(page.findViewById(R.id.ll).isShown()); // the kinds of notice are hidden meanwhile
    }

    /** Lays the list out as a screen would, so its rows exist and can be pressed. */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /** The row of the list showing the text. */
    private static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().equals(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void aLanguageChosenOnTheLanguagePageBecomesTheAppsLanguage() throws Exception {
        signIn(standIn.register("8613800000076", "Ann", "secret1"));
        SettingLanguageActivity page = Robolectric.buildActivity(SettingLanguageActivity.class).setup().get();
        RecyclerView languages = page.findViewById(R.id.rv);
        StandIn.idleUntil(() -> languages.getAdapter() != null && languages.getAdapter().getItemCount() == 4);
        row(laidOut(languages), R.id.tvContent, "Bahasa Indonesia").performClick();
        assertTrue(row(laidOut(languages), R.id.tvContent, "Bahasa Indonesia").findViewById(R.id.ivYes).isShown());
        shadowOf(page).clearNextStartedActivities();
        page.findViewById(R.id.tvRight).performClick(); // done
        StandIn.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertTrue(shadowOf(page).getNextStartedActivity().getBooleanExtra("reSetLanguage", false)); // the home page reloads its texts
        assertEquals("id", LanguageManager.getCode());
        assertEquals("id", page.getResources().getConfiguration().locale.getLanguage());
    }
}
