/*
 * Checks that a gift given in one room shows up as a banner on another user's home screen, running
 * against the local server that StandIn starts. Bob registers, collects his daily coins and
 * creates a room using only direct requests made under his token. Ann then signs in through the
 * login page, opens the home screen and waits until her socket reports status 3. The shared
 * http_token is switched to Bob so his donation goes out under his name, then switched back to
 * Ann. Finally the banner's views are checked for visibility, count text and left-to-right order.
 */
package com.zalrorel.winkchat.allGG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.socket.SocketManage;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.zalrorel.winkchat.view.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The all-rooms banner: a big gift given in one room is shown to a user elsewhere, here on the home. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
public class AllGgJobTest {
    /**
     * A fresh server is made in setUp and stopped in tearDown; StandIn reuses the first test's
     * port for every later one.
     */
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        // Signs out only when someone is signed in, so a test that failed before Ann's login
        // doesn't call exit on an empty session.
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        standIn.stop();
    }

    @Test
    public void aBigGiftInARoomShowsTheBannerOnAnotherUsersHome() throws Exception {
        String bob = standIn.register("8613800000151", "Bob", "secret2");
        // Every request goes out with whatever token CacheManager holds under http_token, so
        // storing Bob's makes the following calls his.
        CacheManager.INSTANCE.put("http_token", bob);
        HttpExtendsKt.iPost().dailySign().blockingFirst(); // the day's 10 coins
        // The room id is kept only as the target of the donation below; Bob never opens the room
        // screen.
        int roomId = HttpExtendsKt.iPost().createChatRoom("Bob's room", "", 0, 1, "", 0, false).blockingFirst().result.roomid;
        String ann = standIn.register("8613800000152", "Ann", "secret1");
        StandIn.loginPage().login(ann);
        // login(ann) only starts the sign-in, which finishes on other threads, so isLogin is
        // polled before the user id is read.
        StandIn.idleUntil(() -> UserManager.getInstance().isLogin());
        String annId = UserManager.getInstance().getUserId();
        // The empty loop drains every intent the home started, so nothing queued from its own
        // launch is left behind.
        BaseActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().visible().get();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        StandIn.idleUntil(() -> SocketManage.getSocket().getCurrConnStatus() == 3); // Ann's socket has logged in

        CacheManager.INSTANCE.put("http_token", bob); // Bob gives Ann a cake (8 coins, with a full-screen effect) in his room
        // blockingFirst returns only after the server has answered, so the gift is recorded before
        // the token switches back; it reaches Ann only through her socket, hence the waits below.
        HttpExtendsKt.iPost().roomDonate(roomId, annId, 4, 1, "hit", false, false, 1, false).blockingFirst();
        // Ann's token is restored so any request the home makes while the banner loads is made for
        // her.
        CacheManager.INSTANCE.put("http_token", ann);

        // view_all_gg is polled instead of read once, because it can be found only after the
        // banner has been added to the home's tree.
        StandIn.idleUntil(() -> home.findViewById(R.id.view_all_gg) != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.giftViewIds).getVisibility());
        assertEquals("x1", ((TextView) home.findViewById(R.id.tvGiftCount)).getText().toString());
        // The images fill in after the banner is attached; the layout check below needs the
        // preview to have a width.
        StandIn.idleUntil(() -> home.findViewById(R.id.ivGiftPreview).getWidth() > 0);
        int[] at = new int[2];
        // Each view must start no further left than the previous one's right edge. For example, a
        // sender at x=10 with width 40 sets right to 50, so the receiver must start at 50 or
        // beyond.
        int right = -1; // sender, receiver and gift side by side, each with a size
        for (int id : new int[]{R.id.ivGiftSender, R.id.ivGiftReceiver, R.id.ivGiftPreview, R.id.tvGiftCount}) {
            View shown = home.findViewById(id);
            shown.getLocationInWindow(at);
            assertTrue(shown.isShown() && shown.getHeight() > 0 && at[0] >= right);
            right = at[0] + shown.getWidth();
        }
    }
}
