/*
 * Runs each settings page under Robolectric against the server StandIn.start() provides. Users
 * sign in by one of two helpers: signIn repeats only the login page's HTTP steps, while
 * signInToChat goes through the login page so that the chat service signs in too. A page is either
 * built directly or built from the intent an earlier page started. That intent is captured by
 * opened for starts that expect a result, and by next for plain starts, where next drops intents
 * meant for other classes. Outcomes are checked on screen, through fresh HTTP reads, or through
 * the calls the server keeps. tearDown resets the language code, signs out if needed and stops the
 * server, in that order.
 */
package com.zalrorel.winkchat.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.zalrorel.winkchat.model.http.retrofit.Sha256;
import com.zalrorel.winkchat.utils.LanguageManager;
import com.zalrorel.winkchat.utils.LogUtil;
import com.zalrorel.winkchat.view.web.HtmlActivity;
import com.zalrorel.winkchat.view.iwidget.SelectView;
import com.zalrorel.winkchat.view.login.OtherLoginActivity;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.zalrorel.winkchat.view.login.LoginActivity;
import com.zalrorel.winkchat.view.user.ForgetTeenagerSafePwdActivity;
import com.zalrorel.winkchat.view.user.TeenagerSafeSetPwdActivity;
import com.zalrorel.winkchat.view.user.TeenagerSafeStateActivity;
import com.zalrorel.winkchat.view.user.UserInfoEditActivityNew;
import com.zalrorel.winkchat.view.user.UserFeedbackActivity;
import com.zalrorel.winkchat.view.TestNetA;

import static com.zalrorel.winkchat.view.fragment.MeTabJobTest.see;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** The settings pages: bound accounts and phone, privacy, notices, language, country, teenager mode, about, account deletion. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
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
        // Cached first so that the login call and every later HTTP call run as this token's owner.
        CacheManager.INSTANCE.put("http_token", token);
        LoginData data = HttpExtendsKt.iPost().login(token, JSON.toJSONString(YxUtil.getInstance().getInputDevice())).blockingFirst().result;
        data.serverToken = token;
        UserManager.getInstance().loginSuccess(data);
    }

    /**
     * Returns the text of a SelectView row's right-hand label, for example the bound phone number
     * on the phone row.
     */
    private static String right(Activity page, int row) {
        return ((SelectView) page.findViewById(row)).getTvRight().getText().toString();
    }

    /** The page the given one started for a result, built from its intent. */
    private static <A extends Activity> A opened(Activity from, Class<A> page) throws Exception {
        // peek waits without consuming anything. The get that follows takes the intent, so a later
        // call sees the next start.
        ShadowActivity shadow = shadowOf(from);
        StandIn.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        return Robolectric.buildActivity(page, shadow.getNextStartedActivityForResult().intent).setup().visible().get();
    }

    /** The next page of the class that was started, built from its intent. */
    private static <A extends Activity> A next(Activity from, Class<A> page) throws Exception {
        ShadowActivity shadow = shadowOf(from);
        Intent[] intent = new Intent[1];
        // Each poll takes one plain started intent and drops it if its class differs. Callers
        // therefore clear older intents before the tap that should start the page.
        StandIn.idleUntil(() -> {
            intent[0] = shadow.getNextStartedActivity();
            return intent[0] != null && intent[0].getComponent().getClassName().equals(page.getName());
        });
        return Robolectric.buildActivity(page, intent[0]).setup().visible().get();
    }

    @Test
    public void theAccountBindPageShowsThePhoneAndBindsAFacebookAccount() throws Exception {
        signIn(standIn.register("8613800000071", "Ann", "secret1"));
        // A package under the Facebook app's name is installed, so the device reports that app as
        // present.
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebookApp);
        // signed in to Facebook on this device already
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "fb-4711", null, null, null, null, null, null, null));

        SettingAccountBindActivity page = Robolectric.buildActivity(SettingAccountBindActivity.class).setup().visible().get();
        // The phone row shows the number registered with once the bind info has loaded.
        StandIn.idleUntil(() -> right(page, R.id.phone).equals("8613800000071"));
        // Cleared so that next() below sees only intents started by the Facebook tap.
        shadowOf(page).clearNextStartedActivities();
        StandIn.tap(page.findViewById(R.id.facebook));
        // The started OtherLoginActivity is built. The row then shows the id carried by the
        // current access token.
        next(page, OtherLoginActivity.class);
        StandIn.idleUntil(() -> right(page, R.id.facebook).equals("fb-4711"));
        // The server's bind list now holds the Facebook id, read through a synchronous execute().
        assertEquals("fb-4711", HttpExtendsKt.iPost().getAllBind().execute().body().getResult().getfb());
        // The static current token is cleared so later tests do not see a Facebook sign-in.
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void aUserSignedUpWithFacebookBindsAPhoneOnTheBindPage() throws Exception {
        // Logging in with an unknown Facebook id yields third_user data, whose reg_token and
        // phone_no are used to register.
        ThirdInRegister facebook = HttpExtendsKt.iPost().otherLogin(16, "fb-token", "fb-5150", "", "{}").blockingFirst().result.third_user;
        // The new account's auth token from registration is what signIn caches and logs in with.
        signIn(HttpExtendsKt.iPost().register(facebook.reg_token, "Bea", facebook.phone_no, "2", "2", "{}", "2000-01-01")
                .blockingFirst().result.auth.token);

        // The controller is kept so the same page can be taken through pause and resume later.
        ActivityController<SettingAccountBindActivity> controller = Robolectric.buildActivity(SettingAccountBindActivity.class).setup().visible();
        SettingAccountBindActivity page = controller.get();
        StandIn.idleUntil(() -> page.findViewById(R.id.ivRight).isShown()); // no phone yet: its row leads on
        shadowOf(page).clearNextStartedActivities();
        StandIn.tap(page.findViewById(R.id.phone));
        SettingBindPhoneActivity bind = next(page, SettingBindPhoneActivity.class);
        ((EditText) bind.findViewById(R.id.etPhoneNumber)).setText("8613800000072");
        StandIn.tap(bind.findViewById(R.id.tvSendCode));
        // The server keeps the code sent per phone number. The test waits for it and then types
        // exactly that code.
        StandIn.idleUntil(() -> standIn.server.api().smsCode("8613800000072") != null);
        ((EditText) bind.findViewById(R.id.etCode)).setText(standIn.server.api().smsCode("8613800000072"));
        StandIn.tap(bind.findViewById(R.id.bindphone_next));
        StandIn.idleUntil(bind::isFinishing);

        // Running the page's lifecycle from pause back to resume, rather than building a new page,
        // is what must refresh the phone row.
        controller.pause().stop().restart().resume(); // back on the account page
        StandIn.idleUntil(() -> right(page, R.id.phone).equals("8613800000072"));
        assertEquals("fb-5150", HttpExtendsKt.iPost().getAllBind().execute().body().getResult().getfb()); // still signs in with Facebook
    }

    /** Signs in as the login page does after its form (the chat service too); signs the previous user out first. */
    private static String signInToChat(String token) throws Exception {
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        StandIn.loginPage().login(token);
        // The login page signs in asynchronously. The id returned is that of the user whose token
        // was given.
        StandIn.idleUntil(() -> UserManager.getInstance().isLogin());
        return UserManager.getInstance().getUserId();
    }

    @Test
    public void deletingTheChatRecordsOnThePrivacyPageEmptiesTheChats() throws Exception {
        String bea = standIn.register("8613800000074", "Bea", "secret2");
        String ann = standIn.register("8613800000073", "Ann", "secret1");
        // The first user is signed in only to learn that user's id. The second sign-in makes the
        // sender current.
        String beaId = signInToChat(bea);
        String annId = signInToChat(ann);
        // A single P2P text from the second user to the first, sent through the chat service.
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage(beaId, SessionTypeEnum.P2P, "hello Bea"), false);
        // Back as the receiver, whose most recent contact must be the sender.
        signInToChat(bea);
        MsgService chats = NIMClient.getService(MsgService.class);
        assertEquals(annId, chats.queryRecentContactsBlock().get(0).getContactId());

        SettingPrivacyActivity privacy = Robolectric.buildActivity(SettingPrivacyActivity.class).setup().visible().get();
        StandIn.tap(privacy.findViewById(R.id.delete));
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn)); // "sure"
        // Deletion is asynchronous, so the test waits until the recent contacts list is empty.
        StandIn.idleUntil(() -> chats.queryRecentContactsBlock().isEmpty());
        // History is queried from an empty anchor message at time 0, going older, for up to 10
        // messages. No message with the sender may remain.
        assertTrue(chats.queryMessageListExBlock(MessageBuilder.createEmptyMessage(annId, SessionTypeEnum.P2P, 0),
                QueryDirectionEnum.QUERY_OLD, 10, true).isEmpty());
    }

    /**
     * Reads the notify settings from the server on every call, so idleUntil polls what was saved,
     * not what the page shows.
     */
    private static UserInfoBean.ResultBean.NotifySettingBean notices() {
        return HttpExtendsKt.iPost().userInfo("").blockingFirst().result.notify_setting;
    }

    @Test
    public void theNoticesPageTurnsCallNoticesOffAndDoNotDisturbSilencesAll() throws Exception {
        signIn(standIn.register("8613800000075", "Ann", "secret1"));
        SettingNoticeActivity page = Robolectric.buildActivity(SettingNoticeActivity.class).setup().visible().get();
        Switch calls = page.findViewById(R.id.video_notice).findViewById(R.id.sw);
        // A new user starts with call notices on.
        assertTrue(calls.isChecked());
        StandIn.tap(calls);
        StandIn.idleUntil(() -> !notices().isCall());
        // Turning calls off leaves message notices on.
        assertTrue(notices().isMsg());

        StandIn.tap(page.findViewById(R.id.mdr).findViewById(R.id.sw)); // do not disturb
        // Do not disturb turns message notices off on the server, and system notices must be off
        // as well.
        StandIn.idleUntil(() -> !notices().isMsg());
        assertFalse(notices().isSys());
        assertFalse(page.findViewById(R.id.ll).isShown()); // the kinds of notice are hidden meanwhile
    }

    @Test
    public void doNotDisturbTurnedOffOnALaterVisitBringsBackTheNoticesAndVibration() throws Exception {
        signIn(standIn.register("8613800000080", "Ann", "secret1"));
        SettingNoticeActivity page = Robolectric.buildActivity(SettingNoticeActivity.class).setup().visible().get();
        StandIn.tap(page.findViewById(R.id.mdr).findViewById(R.id.sw)); // do not disturb
        StandIn.idleUntil(() -> !notices().isMsg());
        // Finished so the later page is a fresh instance that reads the saved settings.
        page.finish();
        SettingNoticeActivity later = Robolectric.buildActivity(SettingNoticeActivity.class).setup().visible().get();
        StandIn.tap(later.findViewById(R.id.mdr).findViewById(R.id.sw)); // off again
        // Turning do not disturb off restores all three kinds of notice, each checked against the
        // server.
        StandIn.idleUntil(() -> notices().isMsg() && notices().isCall() && notices().isSys());
        assertTrue(((Switch) later.findViewById(R.id.shock).findViewById(R.id.sw)).isChecked()); // vibration as it was
    }

    /** The row of the list showing the text. */
    private static View row(RecyclerView list, int id, String text) {
        // Scans only attached child views, so the row must be on screen. A missing row throws an
        // AssertionError that names the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().equals(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void aLanguageChosenOnTheLanguagePageBecomesTheAppsLanguage() throws Exception {
        signIn(standIn.register("8613800000076", "Ann", "secret1"));
        SettingLanguageActivity page = Robolectric.buildActivity(SettingLanguageActivity.class).setup().visible().get();
        RecyclerView languages = page.findViewById(R.id.rv);
        // The list fills asynchronously, and this wait requires exactly four languages.
        StandIn.idleUntil(() -> languages.getAdapter() != null && languages.getAdapter().getItemCount() == 4);
        see(page.getWindow().getDecorView(), "Bahasa Indonesia");
        StandIn.tapText(page.getWindow().getDecorView(), "Bahasa Indonesia");
        View tick = row(languages, R.id.tvContent, "Bahasa Indonesia").findViewById(R.id.ivYes);
        // The tick must be shown and also laid out with a width above zero.
        assertTrue(tick.isShown() && tick.getWidth() > 0);
        shadowOf(page).clearNextStartedActivities();
        StandIn.tap(page.findViewById(R.id.tvRight)); // done
        StandIn.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        // The started page carries reSetLanguage=true.
        assertTrue(shadowOf(page).getNextStartedActivity().getBooleanExtra("reSetLanguage", false)); // the home page reloads its texts
        // Both the stored language code and the page's configuration locale must be "id".
        assertEquals("id", LanguageManager.getCode());
        assertEquals("id", page.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void aCountryPickedFromTheCountryListBecomesTheUsersCountry() throws Exception {
        signIn(standIn.register("8613800000077", "Ann", "secret1"));
        UserInfoEditActivityNew editor = Robolectric.buildActivity(UserInfoEditActivityNew.class).setup().visible().get();
        ShadowActivity shadow = shadowOf(editor);
        // Cleared so the for-result start captured next comes from the country row tap.
        shadow.clearNextStartedActivities();
        StandIn.tap(editor.findViewById(R.id.llCountry));
        StandIn.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // Built from the intent of the start that expects a result, so its result can be handed
        // back to the editor below.
        SelectCountryActivity countries = Robolectric.buildActivity(SelectCountryActivity.class, started.intent).setup().visible().get();
        RecyclerView list = countries.findViewById(R.id.rv);
        StandIn.idleUntil(() -> list.getAdapter() != null);
        LinearLayout letters = countries.findViewById(R.id.ll);
        for (int i = 0; i < letters.getChildCount(); i++) {
            // Tapping the letter "I" in the index column jumps the list toward countries under
            // that letter.
            if (((TextView) letters.getChildAt(i)).getText().toString().equals("I")) StandIn.tap(letters.getChildAt(i)); // to the I's
        }
        View screen = countries.getWindow().getDecorView();
        // Scrolls by 300 pixels and idles 16 ms per step, stopping once the row is found or after
        // 20 steps. If it is still not found, the tap below is left to fail.
        for (int i = 0; i < 20 && StandIn.findText(screen, "Indonesia +62") == null; i++) { // swiped on to it
            list.scrollBy(0, 300);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        StandIn.tapText(screen, "Indonesia +62");
        StandIn.tap(countries.findViewById(R.id.tvRight)); // done
        // Robolectric does not pass results between built activities, so the picker's result code
        // and intent are delivered to the editor by hand.
        shadow.receiveResult(started.intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        // The server's country code for the user becomes "ID".
        StandIn.idleUntil(() -> "ID".equals(HttpExtendsKt.iPost().userInfo("").blockingFirst().result.cc));
    }

    /** A certified user (teenager mode asks for it) on the teenager page opened from the settings page. */
    private TeenagerSafeStateActivity teenagerPage() throws Exception {
        signIn(standIn.register("8613800000078", "Ann", "secret1"));
        // Real-name certification is requested through the HTTP client with the name and id number
        // shown.
        HttpExtendsKt.iPost().realNameCertification("Ann Lee", "11010519491231002X").blockingFirst();
        // Signing in again with the same token reloads the session with the certified state.
        signIn(UserManager.getInstance().getToken()); // the user as the server now has her
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        shadowOf(settings).clearNextStartedActivities();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // the app drops a page started again within half a second
        StandIn.tap(settings.findViewById(R.id.sv_teenager_safe));
        return next(settings, TeenagerSafeStateActivity.class);
    }

    /**
     * Returns the teenager mode state label's text, compared with the localized open and closed
     * strings.
     */
    private static String state(Activity page) {
        return ((TextView) page.findViewById(R.id.tv_teenager_safe_state)).getText().toString();
    }

    /** Taps the password boxes and types the four-digit password; the boxes show the digits typed. */
    private static void type(Activity page, String password) throws Exception {
        // The tap must give focus to the hidden input field, which is asserted here.
        StandIn.tap(page.findViewById(R.id.pwd_one)); // the field over the boxes takes the tap
        EditText field = page.findViewById(R.id.etInputPwd);
        assertTrue(field.isFocused());
        // With "1234", the field first gets "123" and the third box must show "3". The fourth
        // digit is appended last and completes the entry.
        field.getText().append(password, 0, 3);
        assertEquals(password.substring(2, 3), ((TextView) page.findViewById(R.id.pwd_three)).getText().toString());
        field.getText().append(password, 3, 4);
    }

    /** Turns teenager mode on from its page with the password typed twice; the page it leads to. */
    private static TeenagerSafeStateActivity turnOn(TeenagerSafeStateActivity page, String password) throws Exception {
        StandIn.tap(page.findViewById(R.id.tv_change_teenager_state));
        // The password page is started for a result, so opened() captures it.
        TeenagerSafeSetPwdActivity set = opened(page, TeenagerSafeSetPwdActivity.class);
        type(set, password);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        type(set, password); // again, to confirm
        // After the confirming entry the password page starts a plain state page, and that page is
        // returned.
        return next(set, TeenagerSafeStateActivity.class);
    }

    @Test
    public void teenagerModeIsSetWithAPasswordAndClosedOnlyWithIt() throws Exception {
        TeenagerSafeStateActivity page = teenagerPage();
        // A freshly certified user starts with teenager mode closed.
        assertEquals(page.getString(R.string.Teenager_SafeStateClosed), state(page));
        TeenagerSafeStateActivity open = turnOn(page, "1234");
        assertEquals(page.getString(R.string.Teenager_SafeStateOpen), state(open));

        StandIn.tap(open.findViewById(R.id.tv_change_teenager_state));
        TeenagerSafeSetPwdActivity check = opened(open, TeenagerSafeSetPwdActivity.class);
        type(check, "4321");
        // A wrong password leaves the page open, and the field must be emptied.
        assertFalse(check.isFinishing()); // a wrong password is wiped
        assertEquals("", ((EditText) check.findViewById(R.id.etInputPwd)).getText().toString());
        type(check, "1234");
        // The right password finishes the check page at once. A newly built state page must then
        // show closed.
        assertTrue(check.isFinishing());
        TeenagerSafeStateActivity closed = Robolectric.buildActivity(TeenagerSafeStateActivity.class).setup().visible().get();
        assertEquals(page.getString(R.string.Teenager_SafeStateClosed), state(closed));
    }

    @Test
    public void aForgottenTeenagerPasswordIsClearedWithTheOwnersIdentity() throws Exception {
        TeenagerSafeStateActivity open = turnOn(teenagerPage(), "1234");
        StandIn.tap(open.findViewById(R.id.tv_change_teenager_state));
        TeenagerSafeSetPwdActivity check = opened(open, TeenagerSafeSetPwdActivity.class);
        StandIn.tap(check.findViewById(R.id.tv_forget_pwd));
        ForgetTeenagerSafePwdActivity forget = next(check, ForgetTeenagerSafePwdActivity.class);
        EditText name = forget.findViewById(R.id.et_name);
        EditText idCard = forget.findViewById(R.id.et_id_card);
        // This first attempt uses an id number that differs from the certified one.
        name.getText().append("Ann Lee"); // typed into the fields
        idCard.getText().append("110105194912310000");
        StandIn.tap(forget.findViewById(R.id.tv_start_verify));
        Dialog wrong = ShadowDialog.getLatestDialog(); // not her identity: try again
        // The dialog's content must be the identity-information tip.
        assertEquals(forget.getString(R.string.Identify_InformationTip), ((TextView) wrong.findViewById(R.id.tvDialogContent)).getText().toString());
        StandIn.tap(wrong.findViewById(R.id.right_bt));
        // The second attempt is appended, so it needs both fields empty after the dialog's right
        // button is tapped.
        name.getText().append("Ann Lee");
        idCard.getText().append("11010519491231002X");
        Thread.sleep(500); // the button takes one click each half second
        StandIn.tap(forget.findViewById(R.id.tv_start_verify));
        // A matching identity leads to a state page that shows teenager mode closed.
        TeenagerSafeStateActivity cleared = next(forget, TeenagerSafeStateActivity.class);
        assertEquals(open.getString(R.string.Teenager_SafeStateClosed), state(cleared));
    }

    @Test
    public void theAboutPageOpensTheUserAgreementAndItsIconTurnsDebugLoggingOn() throws Exception {
        AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class).setup().visible().get();
        shadowOf(about).clearNextStartedActivities();
        StandIn.tap(about.findViewById(R.id.tvUserProtocol));
        // Taken straight after the tap with no idling. It must be an HtmlActivity with the
        // agreement title and a URL ending in Agreement.html?type=1.
        Intent agreement = shadowOf(about).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(about.getString(R.string.AboutUs_UserTips), agreement.getStringExtra(HtmlActivity.Companion.getDef_title_key()));
        assertTrue(agreement.getStringExtra(HtmlActivity.Companion.getOpen_url_key()).endsWith("Agreement.html?type=1"));

        // IS_DEBUG is a static flag shared by later tests, so it is saved here and restored at the
        // end.
        boolean debug = LogUtil.IS_DEBUG;
        // Three long presses on the icon must turn debug logging on.
        for (int i = 0; i < 3; i++) com.zalrorel.winkchat.view.msg.Fingers.longPress(about.findViewById(R.id.ivIcon));
        assertTrue(LogUtil.IS_DEBUG);
        com.zalrorel.winkchat.view.msg.Fingers.longPress(about.findViewById(R.id.ivIcon)); // a fourth turns it off
        assertFalse(LogUtil.IS_DEBUG);
        LogUtil.IS_DEBUG = debug;
    }

    @Test
    public void anAccountDeletedWithTheCodeSentToItsPhoneIsGone() throws Exception {
        signIn(standIn.register("8613800000079", "Ann", "secret1"));
        SettingPrivacyActivity privacy = Robolectric.buildActivity(SettingPrivacyActivity.class).setup().visible().get();
        shadowOf(privacy).clearNextStartedActivities();
        StandIn.tap(privacy.findViewById(R.id.logout));
        LogOutActivity warning = next(privacy, LogOutActivity.class);
        TextView go = warning.findViewById(R.id.tvNext);
        // The next button stays disabled until the main looper has run ten seconds of simulated
        // time.
        assertFalse(go.isEnabled()); // the warnings are read for ten seconds first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(go.isEnabled());
        StandIn.tap(go);
        LogOutCheckCodeActivity check = next(warning, LogOutCheckCodeActivity.class);
        // The hash is set once the code request returns, and only then is the code typed.
        StandIn.idleUntil(() -> !check.getHash().isEmpty());
        // etCode is a container whose second child, at index 1, is the text field.
        EditText code = (EditText) ((ViewGroup) check.findViewById(R.id.etCode)).getChildAt(1);
        code.setText(standIn.server.api().smsCode("8613800000079"));
        StandIn.tap(check.findViewById(R.id.tvNext));
        // A completed deletion signs the user out.
        StandIn.idleUntil(() -> !UserManager.getInstance().isLogin());

        // A timestamp in seconds is signed with SHA-256 over the salt, the timestamp and the
        // phone, in that order.
        long timestamp = System.currentTimeMillis() / 1000; // as the login page asks for a code: the number is free again
        // phone_registered must be false, which shows the account behind the number no longer
        // exists.
        assertFalse(HttpExtendsKt.iPost().resendVerifyCode("8613800000079", null,
                Sha256.getSHA256(Sha256.SALT + timestamp + "8613800000079"), timestamp).blockingFirst().result.phone_registered);
    }
    @Test
    public void feedbackIsSentOnlyWithWordsAndThePageThenCloses() throws Exception {
        signIn(standIn.register("8613800000070", "Ann", "secret1"));
        UserFeedbackActivity page = Robolectric.buildActivity(UserFeedbackActivity.class).setup().visible().get();
        // No description has been written, so the page must stay open after things settle.
        StandIn.tap(page.findViewById(R.id.tvSubmit)); // nothing written: nothing is sent
        StandIn.settle();
        assertFalse(page.isFinishing());
        ((EditText) page.findViewById(R.id.etDescription)).setText("The room list loads slowly");
        ((EditText) page.findViewById(R.id.etContact)).setText("ann@example.com");
        StandIn.tap(page.findViewById(R.id.tvSubmit));
        StandIn.idleUntil(page::isFinishing);
        // The first call the server kept under "help/newIssue" must carry both the description and
        // the contact typed.
        com.google.gson.JsonObject kept = standIn.server.api().kept("help/newIssue").get(0);
        assertEquals("The room list loads slowly", kept.get("description").getAsString());
        assertEquals("ann@example.com", kept.get("contact").getAsString());
    }

    @Test
    public void fiveQuickTapsOnTheSettingsPageRunTheNetworkTestWhichSendsItsResultAndLog() throws Exception {
        signIn(standIn.register("8613800000069", "Ann", "secret1"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        // Cleared so that next() finds only the start caused by the five taps.
        shadowOf(settings).clearNextStartedActivities();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // the app drops a page started again within half a second
        // Five taps in a row on the testNet row start the network test page.
        for (int i = 0; i < 5; i++) StandIn.tap(settings.findViewById(R.id.testNet));
        TestNetA test = next(settings, TestNetA.class);
        // The wait ends when the server has kept exactly one log upload.
        StandIn.idleUntil(() -> standIn.server.api().kept("upload/uploadLog").size() == 1);
        assertEquals(2, ((RecyclerView) test.findViewById(R.id.rv)).getAdapter().getItemCount()); // the address pinged, then fetched
        // The kept result of the network test must end with "response=ok".
        assertTrue(standIn.server.api().kept("sys/setting/netable_result").get(0).get("result").getAsString().endsWith("response=ok"));
    }
}
