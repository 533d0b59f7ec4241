package com.zalrorel.winkchat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;


import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.User;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.module.gift.GiftDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.concurrent.TimeUnit;

/** The meet cards show the other users; the one liked finds the liker in "who likes me". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class MeetJobTest {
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

    @Test
    public void likedUserSeesTheLikerInWhoLikesMe() throws Exception {
        String ann = standIn.register("8613800000041", "Ann", "secret1");
        String annId = StandIn.signIn(ann).userid;
        String bob = standIn.register("8613800000042", "Bob", "secret2");
        String bobId = StandIn.signIn(bob).userid;

        MeetActivity meet = Robolectric.buildActivity(MeetActivity.class).setup().visible().get();
        MeetFragment cards = (MeetFragment) meet.getSupportFragmentManager().findFragmentById(R.id.fl);
        StandIn.idleUntil(() -> !cards.getMeetList().isEmpty());
        for (User other : cards.getMeetList()) assertNotEquals(bobId, other.id); // the other users, never Bob himself
        assertEquals(annId, cards.getMeetList().get(cards.getMeetList().size() - 1).id); // Ann's card on top
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS); // the radar's sweep, then the cards
        RecyclerView list = cards.getTv_content$winkchat();
        StandIn.idleUntil(() -> list.isShown() && list.getChildCount() > 0);
        swipe(list.getChildAt(list.getChildCount() - 1), 300); // to the right: liked
        // the like is sent in the background: it has landed once Bob's next cards leave Ann out
        StandIn.idleUntil(() -> HttpExtendsKt.iPost().meetUsers().blockingFirst().result.stream().noneMatch(u -> u.id.equals(annId)));

        StandIn.signIn(ann);
        MeetActivity annsMeet = Robolectric.buildActivity(MeetActivity.class).setup().visible().get();
        View likeMe = annsMeet.findViewById(R.id.tvLikeMe);
        StandIn.idleUntil(likeMe::isShown);
        StandIn.tap(likeMe);
        WhoLikeMeWithNotVIPActivity likes = Robolectric.buildActivity(WhoLikeMeWithNotVIPActivity.class,
                org.robolectric.Shadows.shadowOf(annsMeet).getNextStartedActivityForResult().intent).setup().visible().get();
        StandIn.idleUntil(() -> ((TextView) likes.findViewById(R.id.tvLike2)).getText().toString().contains("1"));
        assertEquals(bobId, HttpExtendsKt.iPost().latelyLikeMe().blockingFirst().result.getUsers().get(0).getId());
    }

    @Test
    public void aGiftPickedFromACardGoesToItsUser() throws Exception {
        String annId = StandIn.signIn(standIn.register("8613800000046", "Ann", "secret1")).userid;
        String bob = standIn.register("8613800000047", "Bob", "secret2");
        StandIn.signIn(bob);
        HttpExtendsKt.iPost().dailySign().blockingFirst(); // the check-in page's request: the day's coins
        StandIn.signIn(bob);

        MeetActivity meet = Robolectric.buildActivity(MeetActivity.class).setup().visible().get();
        MeetFragment cards = (MeetFragment) meet.getSupportFragmentManager().findFragmentById(R.id.fl);
        StandIn.idleUntil(() -> !cards.getMeetList().isEmpty());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS); // the radar's sweep, then the cards
        RecyclerView list = cards.getTv_content$winkchat();
        StandIn.idleUntil(() -> list.isShown() && list.getChildCount() > 0);
        StandIn.tap(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.ivGift)); // Ann's card's gift button
        GiftDialog gifts = (GiftDialog) ShadowDialog.getLatestDialog();
        StandIn.idleUntil(() -> gifts.getCurGift() != null); // the cheapest gift is picked
        int gift = gifts.getCurGift().id;
        StandIn.tap(gifts.findViewById(R.id.giftDonate));
        StandIn.idleUntil(() -> HttpExtendsKt.iPost().rxGetUserInfo(annId, null).blockingFirst().result.gift_history
                .stream().anyMatch(g -> g.getId() == gift)); // on Ann's gift wall
    }

    /** A finger laid on the card, drawn sideways by dx pixels in steps and lifted, through the window. */
    private static void swipe(View card, float dx) {
        int[] at = new int[2];
        card.getLocationInWindow(at);
        float x = at[0] + card.getWidth() / 2f, y = at[1] + card.getHeight() * 3 / 4f;
        View root = card.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the card flies out
    }

    @Test
    public void theMeetPageShowsTheRecentLikersUntilWhoLikesMeIsOpened() throws Exception {
        String ann = standIn.register("8613800000043", "Ann", "secret1");
        String annId = StandIn.signIn(ann).userid;
        for (String phone : new String[]{"8613800000044", "8613800000045"}) {
            StandIn.signIn(standIn.register(phone, "Fan" + phone.substring(12), "secret2"));
            HttpExtendsKt.iPost().meetLike(annId).execute();
        }
        StandIn.signIn(ann);
        MeetActivity meet = Robolectric.buildActivity(MeetActivity.class).setup().visible().get();
        StandIn.idleUntil(() -> meet.findViewById(R.id.tvLikeMe).isShown());
        assertTrue(meet.findViewById(R.id.iv2).isShown());
        assertFalse(meet.findViewById(R.id.iv3).isShown()); // two likers, two faces
        assertEquals(2, HttpExtendsKt.iPost().latelyLikeMe().blockingFirst().result.getUnread());

        WhoLikeMeActivity likes = Robolectric.buildActivity(WhoLikeMeActivity.class).setup().get();
        StandIn.idleUntil(() -> likes.getDatas().size() == 2);
        assertEquals(0, HttpExtendsKt.iPost().latelyLikeMe().blockingFirst().result.getUnread());
        assertEquals(2, HttpExtendsKt.iPost().latelyLikeMe().blockingFirst().result.getTotal());
    }

    /** The alert that resets the day's card limit, its reset answered with no result: no crash, the alert says how it went. */
    @Test
    public void aResetOfTheCardLimitAnsweredWithNoResultDoesNotCrash() throws Exception {
        StandIn.signIn(standIn.register("8613800000049", "Ann", "secret1"));
        MeetActivity meet = Robolectric.buildActivity(MeetActivity.class).setup().visible().get();
        MeetFragment cards = (MeetFragment) meet.getSupportFragmentManager().findFragmentById(R.id.fl);
        StandIn.settle();
        int[] answer = {-1};
        // shown as a VIP past the day's limit sees it (a refused swipe); the stand-in answers its reset with no result
        com.zalrorel.winkchat.view.alert.MeetResetAlert alert = com.zalrorel.winkchat.view.alert.MeetResetAlert.show(cards, index -> answer[0] = index);
        StandIn.idleUntil(() -> alert.findViewById(R.id.meet_ll_reset).getWidth() > 0); // laid out
        StandIn.tap(alert.findViewById(R.id.meet_ll_reset));
        Thread.sleep(1000); // the answer on its way
        StandIn.settle();
        assertEquals(alert.isShowing() ? -1 : 1, answer[0]); // refused: still up, nothing told; done: closed with 1
    }
}
