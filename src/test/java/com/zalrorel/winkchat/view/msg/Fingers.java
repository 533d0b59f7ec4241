package com.zalrorel.winkchat.view.msg;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrorel.winkchat.StandIn;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** What the messages tests do with a finger besides a tap, and the pages a tap opens. */
public final class Fingers {
    private Fingers() {
    }

    /** Waits, as the screen's animations run. */
    public static void idle(int millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger held on the view past the long-press timeout, sent through its window's hit-testing. */
    public static void longPress(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) throw new AssertionError("not pressable: " + view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        view.getRootView().dispatchTouchEvent(down);
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        MotionEvent up = MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        view.getRootView().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle(100);
    }

    /** The page the last tap started from this one, shown on the screen. */
    public static <T extends Activity> T opened(Activity from, Class<T> page) throws Exception {
        StandIn.idleUntil(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().visible().get();
    }

    /** The home page's Messages tab, tapped. */
    public static com.zalrorel.winkchat.view.fragment.MessageFragment2 messagesTab(com.zalrorel.winkchat.view.MainHomeActivity main) throws Exception {
        StandIn.tap(main.findViewById(com.zalrorel.winkchat.R.id.tabMessage));
        String tag = com.zalrorel.winkchat.view.fragment.MessageFragment2.class.getName();
        StandIn.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        idle(500);
        return (com.zalrorel.winkchat.view.fragment.MessageFragment2) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The root of the popup menu shown last. */
    public static View popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
    }

    /** Taps the row that holds this text once the screen has loaded (its answers shown, the list laid out): a row rebound under the finger drops the tap. */
    public static void tapRow(ViewGroup list, String text) throws Exception {
        StandIn.idleUntil(() -> row(list, text) != null);
        StandIn.settle();
        idle(500);
        StandIn.tap(row(list, text));
    }

    /** The shown row (a direct child of the list) that holds this text. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView found = StandIn.findText(list.getChildAt(i), text);
            if (found != null) return list.getChildAt(i);
        }
        return null;
    }
}
