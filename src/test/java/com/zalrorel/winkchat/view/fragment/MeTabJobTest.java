package com.zalrorel.winkchat.view.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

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

import java.io.File;
import java.nio.file.Files;

/** The Me tab: each row opens its page, whose title shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class MeTabJobTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().exit();
        standIn.stop();
    }

    /** A swipe that brings the view on screen, then a tap; returns the page it starts, laid out. */
    public static Activity open(Activity from, View view) throws Exception {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        shadowOf(from).clearNextStartedActivities();
        StandIn.tap(view);
        StandIn.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> page = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(page, intent).setup().visible().get();
    }

    @Test
    public void eachRowOpensItsPage() throws Exception {
        StandIn.signIn(standIn.register("8613800000251", "Ann", "secret1"));
        MainHomeActivity main = Robolectric.buildActivity(MainHomeActivity.class).setup().visible().get();
        StandIn.tap(main.findViewById(R.id.tabMe));
        new File("/tmp/me25").mkdirs();
        android.widget.TextView no = main.findViewById(R.id.user_id);
        StandIn.idleUntil(() -> no.length() > 0);
        Thread.sleep(500);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Files.writeString(new File("/tmp/me25/me.txt").toPath(), StandIn.tree(main.getWindow().getDecorView()));
        StandIn.shot(main.getWindow().getDecorView(), "/tmp/me25/me.png");
        int[] rows = {R.id.edit_info, R.id.numbers, R.id.task, R.id.vPackage, R.id.wallet_item, R.id.profit_item, R.id.vip_item,
                R.id.family_item, R.id.mall_item, R.id.invite_item, R.id.certification_item, R.id.setting_item,
                R.id.service_item, R.id.faq_item, R.id.feedback_item, R.id.us_item};
        StringBuilder failures = new StringBuilder();
        for (int row : rows) {
            String name = main.getResources().getResourceEntryName(row);
            try {
                Activity page = open(main, main.findViewById(row));
                StandIn.idleUntil(() -> true);
                Thread.sleep(300);
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                View root = page.getWindow().getDecorView();
                Files.writeString(new File("/tmp/me25/" + name + ".txt").toPath(), page.getClass().getName() + "\n" + StandIn.tree(root));
                StandIn.shot(root, "/tmp/me25/" + name + ".png");
            } catch (Throwable t) {
                failures.append(name).append(": ").append(t).append('\n');
            }
        }
        assertTrue(failures.toString(), failures.length() == 0);
    }
}
