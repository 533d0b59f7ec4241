/*
 * Signs a new user in, opens the home screen's Me tab and taps its rows one by one, checking that
 * each page the tap starts shows the expected title. The static helpers are shared with
 * NoticesJobTest. `open` scrolls a view into sight, taps it, catches the intent that tap started
 * and builds that activity. `see` polls a view tree until a text appears. `setUp` gives each test
 * a new StandIn, and `tearDown` signs out before stopping it.
 */
package com.zalrorel.winkchat.view.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.view.MainHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/** The Me tab: each row opens its page, whose title shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class MeTabJobTest {
    /**
     * Created in setUp and stopped in tearDown for every test; `register` goes through it.
     */
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        // Sign-out comes before the StandIn stops, so the next test starts with nobody signed in.
        UserManager.getInstance().exit();
        standIn.stop();
    }

    /** A swipe that brings the view on screen, then a tap; returns the page it starts, laid out. */
    public static Activity open(Activity from, View view) throws Exception {
        // Asks the parents to scroll the view's whole rect into sight without animation (immediate
        // = true), so rows below the fold of the 760dp-high screen can be tapped.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        // Runs the scroll's queued main-looper work, so the view is in place before the tap lands.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Drops any intents started earlier, so the one read below belongs to this tap.
        shadowOf(from).clearNextStartedActivities();
        StandIn.tap(view);
        // `peek` waits without consuming the intent; `getNextStartedActivity` then takes it.
        StandIn.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class comes from the intent's component name, so whatever page the row starts is
        // built; `asSubclass` throws ClassCastException if it is not an Activity.
        Class<? extends Activity> page = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // `visible()` attaches the window, so the title can be found under the decor view.
        return Robolectric.buildActivity(page, intent).setup().visible().get();
    }

    /** Waits until the text shows under the root; fails with the shown tree. */
    public static void see(View root, String text) throws Exception {
        try {
            // `idleUntil` fails with an AssertionError on timeout; it is caught and rethrown with
            // the missing text and a dump of the tree that did show.
            StandIn.idleUntil(() -> StandIn.findText(root, text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in\n" + StandIn.tree(root));
        }
    }

    @Test
    public void eachRowOpensItsPage() throws Exception {
        StandIn.signIn(standIn.register("8613800000251", "Ann", "secret1"));
        MainHomeActivity main = Robolectric.buildActivity(MainHomeActivity.class).setup().visible().get();
        StandIn.tap(main.findViewById(R.id.tabMe));
        TextView no = main.findViewById(R.id.user_id);
        // The user number field filling in is taken as the sign that the Me tab has loaded its
        // profile before any row is tapped.
        StandIn.idleUntil(() -> no.length() > 0);
        // Flat pairs of row view id and expected title: a string resource id, or a literal String
        // compared as written. For example, index 0 is R.id.edit_info and index 1 its title
        // R.string.Info_PersonInfo.
        Object[] rowsAndTitles = {R.id.edit_info, R.string.Info_PersonInfo, R.id.numbers, R.string.IM_Fans,
                R.id.task, R.string.rw_rwzx, R.id.vPackage, R.string.Mall_MyPackage, R.id.wallet_item, R.string.Info_MyWallet,
                R.id.profit_item, R.string.Balance_PresentDiamond, R.id.vip_item, R.string.me_vip, R.id.family_item, "Create a family",
                R.id.mall_item, R.string.Mall_Title, R.id.invite_item, R.string.Sign_InviteTitle,
                R.id.certification_item, R.string.Identify_Title, R.id.setting_item, R.string.Profile_Setting,
                R.id.service_item, R.string.Mall_CustomerServiceTitle, R.id.faq_item, R.string.Setting_FAQ,
                R.id.feedback_item, "Feedback", R.id.us_item, R.string.AboutUs_Title};
        // Steps by two over the pairs; every page is opened from the same main activity, each with
        // its intent caught afresh by `open`.
        for (int i = 0; i < rowsAndTitles.length; i += 2) {
            Activity page = open(main, main.findViewById((Integer) rowsAndTitles[i]));
            // Every entry is an Object, so `instanceof` separates literal text from a resource id
            // resolved through main.
            String title = rowsAndTitles[i + 1] instanceof String ? (String) rowsAndTitles[i + 1] : main.getString((Integer) rowsAndTitles[i + 1]);
            see(page.getWindow().getDecorView(), title);
        }
    }
}
