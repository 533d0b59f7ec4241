/*
 * Drives the app from a cold launch through phone sign-up, password sign-in, password reset and
 * the daily check-in, against StandIn's server with Robolectric running the activities and main
 * looper. Each test starts LaunchActivity through openLogin, steps through LoginActivity's
 * fragments by waiting in page until the expected fragment is shown, then opens MainHomeActivity
 * from the next started activity. Dialogs are found by their label text in dialogWith and toasts
 * through the app's own toast view in toastText. tearDown signs out, finishes all activities and
 * removes the cached last country and phone, so no test inherits another's sign-in state.
 */
package com.zalrorel.winkchat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.view.login.LoginActivity;
import com.zalrorel.winkchat.view.login.fragment.InputNickFragment;
import com.zalrorel.winkchat.view.login.fragment.InputPasswordFragment;
import com.zalrorel.winkchat.view.login.fragment.InputPhoneNumFragment;
import com.zalrorel.winkchat.view.login.fragment.InputVerifyCodeFragment;
import com.zalrorel.winkchat.view.login.fragment.LoginTypeFragment;
import com.zalrorel.winkchat.view.login.fragment.SelectAvatarFragment;
import com.zalrorel.winkchat.view.login.fragment.SelectBirthDayFragment;
import com.zalrorel.winkchat.view.login.fragment.SelectGenderFragment;
import com.zalrorel.winkchat.view.settings.SelectCountryActivity;
import com.luck.picture.lib.PictureSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: launch, sign up or sign in by phone, the main home with its four tabs and the daily sign-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StartJobTest {
    private StandIn standIn;
    /**
     * The Robolectric application, used for the clipboard, permissions and the home started after
     * sign-in.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        AppManager.getAppManager().finishAllActivity(); // the next launch starts cold
        CacheManager.INSTANCE.remove("login_country", "loginPhone"); // the phone page's memory of the last sign-in
        standIn.stop();
    }

    @Test
    public void aNewUserSignsUpByPhoneAndGetsTheFourTabs() throws Exception {
        // Bob's invite link, the one his share sheet shares, copied on this phone
        String bob = standIn.register("8613800000001", "Bob", "secret2");
        // With Bob's token cached the next HTTP call runs as Bob; it is removed right after, so
        // the sign-up starts with no token.
        CacheManager.INSTANCE.put("http_token", bob);
        // richUrl is the invite link Bob's share info returns.
        String link = HttpExtendsKt.iPost().getShearInfo("").execute().body().getResult().richUrl;
        CacheManager.INSTANCE.remove("http_token");
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, link));

        LoginActivity login = openLogin();
        View root = page(login, LoginTypeFragment.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // a moment on the first page: the app reads the clipboard
        StandIn.tapText(root, "Sign in with phone");

        // The country code: the country page, Hong Kong, Done; its result comes back to the phone page.
        page(login, InputPhoneNumFragment.class);
        // The prefix starts SelectCountryActivity; Robolectric does not run started activities, so
        // it is built by hand from the recorded intent.
        StandIn.tap(root.findViewById(R.id.prefix));
        Intent pick = shadowOf(login).getNextStartedActivity();
        assertEquals(SelectCountryActivity.class.getName(), pick.getComponent().getClassName());
        SelectCountryActivity country = Robolectric.buildActivity(SelectCountryActivity.class, pick).setup().visible().get();
        View countryRoot = country.getWindow().getDecorView();
        StandIn.idleUntil(() -> StandIn.findText(countryRoot, "Hong Kong +852") != null);
        StandIn.tapText(countryRoot, "Hong Kong +852");
        StandIn.idleUntil(() -> ((View) StandIn.findText(countryRoot, "Hong Kong +852").getParent()).findViewById(R.id.ivIsCheck).isShown()); // ticked
        StandIn.tapText(countryRoot, "Done");
        assertTrue(country.isFinishing());
        // The country page's result intent goes back to the login page under the same request, as
        // the system would deliver it.
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, shadowOf(country).getResultIntent());
        // The phone page shows the picked code once it has handled the result.
        StandIn.idleUntil(() -> "+852".contentEquals(((TextView) root.findViewById(R.id.prefix)).getText()));

        // The number the server knows: the +852 prefix without its plus, then the local digits
        // typed next.
        String phone = "85251230001";
        ((EditText) root.findViewById(R.id.phoneNum)).setText("51230001");
        StandIn.tap(root.findViewById(R.id.loginOrRegister));

        // The code page: a wrong code is refused on screen, the stand-in's SMS code goes on.
        page(login, InputVerifyCodeFragment.class);
        // The code the server sent for this number, read straight from its api.
        String code = standIn.server.api().smsCode(phone);
        EditText inputCode = root.findViewById(R.id.inputCode);
        // A code sure to differ: one more than the real one, kept to five digits; e.g. 12345 gives
        // 12346 and 99999 wraps to 00000.
        inputCode.setText(String.format("%05d", (Integer.parseInt(code) + 1) % 100_000));
        StandIn.idleUntil(() -> StandIn.findText(root, "Wrong verification code") != null);
        // A wrong code keeps the code page in the container.
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.container) instanceof InputVerifyCodeFragment);
        inputCode.setText(code);
        // The fifth digit box shows the code's last digit, so all of it was entered.
        assertEquals(code.substring(4), ((TextView) root.findViewById(R.id.code4)).getText().toString());

        page(login, InputPasswordFragment.class);
        ((EditText) root.findViewById(R.id.inputPassword)).setText("secret1");
        StandIn.tapText(root, "Next");

        page(login, SelectGenderFragment.class);
        // Female is saved as gender 2, as the check after sign-up expects.
        StandIn.tapText(root, "Female");

        page(login, SelectBirthDayFragment.class);
        // The birthday page preselects a date in this view; its first ten characters with dots
        // turned to dashes are the birthday the server should record, e.g. 2000.01.01 becomes
        // 2000-01-01.
        TextView shown = root.findViewById(R.id.xingzuo);
        StandIn.idleUntil(() -> shown.getText().length() > 0);
        String birthday = shown.getText().toString().substring(0, 10).replace('.', '-');
        StandIn.tapText(root, "Next");

        // The avatar: the picture, "Choose from album", the system's picker and the crop, then uploaded.
        page(login, SelectAvatarFragment.class);
        // The album choice runs with storage permission granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = new File(login.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A plain 300 x 200 PNG in the app's cache is the picture the picker returns.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Clears earlier started activities, so runPicker sees only the picker's requests.
        shadowOf(login).clearNextStartedActivities();
        StandIn.tap(root.findViewById(R.id.avatar));
        StandIn.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose from album");
        // Run twice: first the pick of the file, then the crop the app starts with it.
        runPicker(login, picture);
        runPicker(login, picture);
        // "Change avatar" shows once the uploaded picture is set.
        StandIn.idleUntil(() -> StandIn.findText(root, "Change avatar") != null);
        StandIn.tapText(root, "Next");

        page(login, InputNickFragment.class);
        ((EditText) root.findViewById(R.id.inputNick)).setText("Ann");
        StandIn.tapText(root, "Done");
        StandIn.idleUntil(() -> UserManager.getInstance().getUserInfo() != null);
        UserInfo user = UserManager.getInstance().getUserInfo();
        assertEquals("Ann", user.name);
        assertEquals(2, user.gender);
        assertEquals(birthday, user.birthday);
        assertTrue(user.photo.id > 2); // the uploaded picture, not a default photo (1, 2)
        // Ann's token is kept to switch back after reading Bob's count.
        String ann = UserManager.getInstance().getToken();
        CacheManager.INSTANCE.put("http_token", bob); // Bob's share sheet counts Ann among those he invited
        // Waits for Bob's invite count to be exactly one: Ann.
        StandIn.idleUntil(() -> HttpExtendsKt.iPost().getShearInfo("").execute().body().getResult().cnt == 1);
        CacheManager.INSTANCE.put("http_token", ann);

        MainHomeActivity main = openHome();
        // The fragment tags the home uses, one per tab, in the same order as the labels below.
        String[] tabs = MainHomeFragmentNamesKt.getMainHomeFragmentNames().invoke();
        String[] labels = {"Rooms", "Discover", "Messages", "Me"};
        assertEquals(4, tabs.length);
        View homeRoot = main.getWindow().getDecorView();
        // Tapping each label must make the fragment with the matching tag visible.
        for (int tab = 0; tab < tabs.length; tab++) {
            StandIn.tapText(homeRoot, labels[tab]);
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(tabs[tab]).isVisible());
        }
    }

    @Test
    public void aUserSignsInByPasswordAfterAWrongOneAndChecksInToday() throws Exception {
        // Registered only; the sign-in happens on screen.
        standIn.register("8613800000002", "Bob", "secret2");
        LoginActivity login = openLogin();
        View root = page(login, LoginTypeFragment.class);
        StandIn.tapText(root, "Sign in with phone");
        page(login, InputPhoneNumFragment.class);
        // With no cached country the prefix defaults to +86; tearDown removes the cached one after
        // each test.
        assertEquals("+86", ((TextView) root.findViewById(R.id.prefix)).getText().toString());
        ((EditText) root.findViewById(R.id.phoneNum)).setText("13800000002");
        StandIn.tap(root.findViewById(R.id.loginOrRegister));

        page(login, InputPasswordFragment.class);
        EditText password = root.findViewById(R.id.inputPassword);
        password.setText("wrong12");
        StandIn.tapText(root, "Next");
        // A wrong password shows this toast and leaves no user signed in.
        StandIn.idleUntil(() -> "The password is wrong.".equals(toastText()));
        assertNull(UserManager.getInstance().getUserInfo());
        password.setText("secret2");
        Thread.sleep(600); // the button takes one tap in 500 ms
        StandIn.tapText(root, "Next");
        StandIn.idleUntil(() -> UserManager.getInstance().getUserInfo() != null);
        assertEquals("Bob", UserManager.getInstance().getUserInfo().name);

        // The daily sign-in on the home: checked in, its result and the coin draw closed by taps.
        openHome();
        // The home opens with the daily check-in dialog for a user not yet checked in today.
        Dialog sign = dialogWith("Check in");
        StandIn.tapText(sign.getWindow().getDecorView(), "Check in");
        StandIn.idleUntil(() -> !sign.isShowing());
        Dialog result = dialogWith("OK");
        View content = result.findViewById(R.id.contentView);
        StandIn.idleUntil(() -> { // the result pops in once its opening animation has played
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return content.getScaleX() == 1f;
        });
        StandIn.tapText(result.getWindow().getDecorView(), "OK");
        StandIn.idleUntil(() -> !result.isShowing());
        // After the result comes a coin dialog, closed by its close icon rather than a label.
        Dialog coin = dialogWith("Join Big Winner");
        StandIn.tap(coin.getWindow().getDecorView().findViewById(R.id.dCoinSignClose));
        StandIn.idleUntil(() -> !coin.isShowing());
    }

    /** The eighth day in a row: the home's check-in starts a new week and shows the first day's coins. */
    @Test
    public void theEighthDaysCheckInStartsANewWeek() throws Exception {
        StandIn.signIn(standIn.register("8613800000004", "Di", "secret4"));
        standIn.server.api().signedDays(UserManager.getInstance().getUserId(), 7); // seven days, the last yesterday
        // Launched again while signed in, so the launch goes to the home that openHome opens.
        Robolectric.buildActivity(LaunchActivity.class).setup(); // the app started again, signed in
        openHome();
        StandIn.tapText(dialogWith("Check in").getWindow().getDecorView(), "Check in");
        dialogWith(app.getString(R.string.Common_Coin) + " x 10"); // the first day's coins
    }

    @Test
    public void aForgottenPasswordIsResetByCodeAndSignsIn() throws Exception {
        standIn.register("8613800000003", "Cy", "secret3");
        LoginActivity login = openLogin();
        View root = page(login, LoginTypeFragment.class);
        StandIn.tapText(root, "Sign in with phone");
        page(login, InputPhoneNumFragment.class);
        ((EditText) root.findViewById(R.id.phoneNum)).setText("13800000003");
        StandIn.tap(root.findViewById(R.id.loginOrRegister));
        page(login, InputPasswordFragment.class);
        // Forgot password leads to the code page for the same number.
        StandIn.tapText(root, "Forgot password?");

        page(login, InputVerifyCodeFragment.class);
        ((EditText) root.findViewById(R.id.inputCode)).setText(standIn.server.api().smsCode("8613800000003"));
        page(login, InputPasswordFragment.class);
        assertNull(StandIn.findText(root, "Forgot password?")); // setting a new one now
        ((EditText) root.findViewById(R.id.inputPassword)).setText("newpass3");
        StandIn.tapText(root, "Next");
        StandIn.idleUntil(() -> UserManager.getInstance().getUserInfo() != null);
        assertEquals("Cy", UserManager.getInstance().getUserInfo().name);
        // A password login through the HTTP API with the new password returns an auth value, so
        // the reset reached the server.
        assertNotNull(HttpExtendsKt.iPost().passLogin("8613800000003", "newpass3", "{}").blockingFirst().result.auth);
    }

    /** LaunchActivity sends a new user to the login page, built as the system would. */
    private LoginActivity openLogin() {
        // visible() attaches the window, so views report isShown and taps reach them.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().visible().get();
        Intent login = shadowOf(launch).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, login).setup().visible().get();
    }

    private MainHomeActivity openHome() {
        // The next activity any page started must be the home.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainHomeActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(MainHomeActivity.class, home).setup().visible().get();
    }

    /** Runs the picture page the login page started (a pick of the file, or a crop) and hands its result back. */
    private static void runPicker(LoginActivity login, File picture) throws Exception {
        ShadowActivity shadow = shadowOf(login);
        // Waits for the login page to start the picker for a result.
        StandIn.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(PictureSelectorActivity.class, started).setup().get();
        // When the picker starts the system's chooser, the picture's Uri is returned to it as the
        // chooser's result; otherwise, as for the crop, the picker works on its own.
        ShadowActivity.IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        if (system != null) shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        StandIn.idleUntil(picker::isFinishing);
        // The picker's result code and intent go back to the login page under its original
        // request.
        shadow.receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Waits until the login page shows this step; returns the page's window root. */
    private static View page(LoginActivity login, Class<? extends Fragment> step) throws Exception {
        StandIn.idleUntil(() -> {
            Fragment shown = login.getSupportFragmentManager().findFragmentById(R.id.container);
            // The fragment must be of the step's class, have a view and be shown, so taps don't
            // land on a page still being swapped in.
            return step.isInstance(shown) && shown.getView() != null && shown.getView().isShown();
        });
        return login.getWindow().getDecorView();
    }

    /** The shown dialog with this label, once it shows. */
    private static Dialog dialogWith(String label) throws Exception {
        Dialog[] found = new Dialog[1];
        StandIn.idleUntil(() -> {
            // Takes the last showing dialog with the label; dismissed ones are skipped.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && StandIn.findText(d.getWindow().getDecorView(), label) != null) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The text of the latest toast (the app's toasts carry their own view). */
    private static String toastText() {
        if (ShadowToast.getLatestToast() == null) return null;
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv);
        // Falls back to the toast's own text when its view has no toast_tv.
        return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
    }
}
