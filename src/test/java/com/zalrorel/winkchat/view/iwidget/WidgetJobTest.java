/*
 * Registers two users, signs one in through the login page and has her follow the other. It then
 * builds three screens in turn (the followed user's profile, her follow list and an audio room she
 * creates), renders each into a 1080x1920 bitmap, and checks that the app's widgets are shown at a
 * nonzero size. On the list it also drives a pull-to-refresh with raw touch events and follows the
 * refresh layout through its release, refreshing and back states. `setUp` grants RECORD_AUDIO
 * before any screen is built; `tearDown` signs out, finishes the activities AppManager holds and
 * stops the StandIn.
 */
package com.zalrorel.winkchat.view.iwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView;
import com.lt.ltviewsx.lt_recyclerview.LtRefreshLayout;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.allGG.MarqueeTextView;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity;
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager;
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils;
import com.zalrorel.winkchat.view.follow.FollowAndFansActivity;
import com.zalrorel.winkchat.view.iwidget.alphavideoplayer.VideoGiftView;
import com.zalrorel.winkchat.view.login.LoginActivity;
import com.zalrorel.winkchat.view.user.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The app's own widgets as the screens that use them lay them out and draw them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        // Granted on the application's shadow before any screen exists, so permission checks made
        // while in the room already pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        UserManager.getInstance().exit(); // signed out as the settings page does, for the tests that follow
        // Closes the activities AppManager holds before the StandIn stops.
        AppManager.getAppManager().finishAllActivity();
        standIn.stop();
    }

    /** One frame of the screen on a 1080x1920 display: measured, laid out and drawn. */
    private static void render(Activity screen) {
        // The screens here are built without `visible()`, so this measure and layout of the whole
        // decor view is what gives their widgets a size.
        View root = screen.getWindow().getDecorView();
        // EXACTLY specs force the root to 1080x1920 whatever the layouts ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Drawing into a real ARGB_8888 bitmap runs each widget's drawing code, so a widget that
        // throws while drawing fails the test here.
        root.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
    }

    private static void assertShown(View view) {
        // `isShown` needs the view and every ancestor to be VISIBLE and attached; the size check
        // also catches views laid out at 0x0.
        assertTrue(view + " shown", view.isShown());
        assertTrue(view + " sized " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
    }

    @Test
    public void theWidgetsAreLaidOutAndDrawnInTheScreensThatUseThem() throws Exception {
        String bobToken = standIn.register("8613800000142", "Bob", "secret2");
        // With Bob's token cached, the login request below is made as Bob and returns his user id
        // without a full sign-in.
        CacheManager.INSTANCE.put("http_token", bobToken);
        String bob = HttpExtendsKt.iPost().login(bobToken, "{}").blockingFirst().result.userid;
        String token = standIn.register("8613800000141", "Ann", "secret1");
        // Any earlier user is signed out first, so the login page performs a fresh login for Ann.
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        StandIn.loginPage().login(token);
        StandIn.idleUntil(() -> UserManager.getInstance().isLogin());
        // Ann follows Bob, so her follow list below has at least one row.
        HttpExtendsKt.iPost().follow(bob, 0).blockingFirst();

        // a profile: the avatar
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra(UserInfoActivity.ACCOUNT_KEY, bob)).setup().get();
        StandIn.idleUntil(() -> profile.getUserInfo() != null);
        render(profile);
        assertShown(profile.findViewById(R.id.avatar));

        // a list: the refresh header pulled down, the avatars of the rows
        FollowAndFansActivity lists = Robolectric.buildActivity(FollowAndFansActivity.class).setup().get();
        // Waits for the follow list to hold Bob before the rows are drawn.
        StandIn.idleUntil(() -> !lists.getFollowFragment().getList().isEmpty());
        render(lists);
        LTRecyclerView rv = lists.getFollowFragment().getView().findViewById(R.id.rv);
        LtRefreshLayout refresh = rv.getRefreshLayout();
        // One down time `t` is shared by every event of the gesture.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 100, 0));
        // After a down at y=100, fifteen moves run from 120 to 700 in 40px steps, a 600px pull;
        // the next assert requires it to reach the release state.
        for (int y = 120; y <= 700; y += 40) refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500, y, 0));
        assertEquals(LtRefreshLayout.RefreshStates.STATE_REFRESH_RELEASE, refresh.getState());
        render(lists);
        // The refresh layout must be the app's NewWinkChatRefreshLayout, whose refresh view is an
        // ImageView holding an image.
        assertTrue(refresh instanceof NewWinkChatRefreshLayout);
        assertTrue(((ImageView) refresh.getRefreshView()).getDrawable() != null);
        assertShown(refresh.getRefreshView());
        // Lifting the finger at the last y starts the refresh; the wait below lasts until the
        // layout springs back.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500, 700, 0));
        assertEquals(LtRefreshLayout.RefreshStates.STATE_REFRESHING, refresh.getState());
        StandIn.idleUntil(() -> refresh.getState() == LtRefreshLayout.RefreshStates.STATE_BACK);
        render(lists);
        // The vipView in the row at adapter position 1 must be laid out and shown once the list is
        // back.
        assertShown(rv.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.vipView));

        // a room: the room's name as a marquee, the owner's avatar, the gift video's view
        int roomId = HttpExtendsKt.iPost().createChatRoom("Ann's songs", "", 0, 1, "", 0, false).blockingFirst().result.roomid;
        BaseActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        StandIn.idleUntil(() -> true);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        RoomUtils.enterRoom(home, roomId);
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda store the intent it read, since locals captured by a
        // lambda must be effectively final.
        StandIn.idleUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        AudioRoomActivity room = Robolectric.buildActivity(AudioRoomActivity.class, next[0]).setup().get();
        // The room counts as entered once RoomInfoManager exists and reports a successful entry.
        StandIn.idleUntil(() -> RoomInfoManager.getInstance() != null && RoomInfoManager.getInstance().isEnterRoomSuccess());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the name is padded and set scrolling
        render(room);
        MarqueeTextView name = room.findViewById(R.id.roomName);
        assertShown(name);
        assertTrue(name.getText().toString().startsWith("Ann's songs"));
        assertEquals(TextUtils.TruncateAt.MARQUEE, name.getEllipsize());
        assertShown(room.findViewById(R.id.avatar));
        VideoGiftView video = room.findViewById(R.id.videoGiftView); // empty until a mount's video plays
        assertTrue(video.isShown());
        // The gift video view spans the room root's full width even while it holds no video.
        assertEquals(room.findViewById(R.id.root).getWidth(), video.getWidth());
        RoomInfoManager.getInstance().getRoomEnterAndExitManager().exitRoom(true);
        // The test ends only after RoomInfoManager.getInstance() returns null, that is, after
        // leaving the room has run its course.
        StandIn.idleUntil(() -> RoomInfoManager.getInstance() == null);
    }
}
