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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The meet cards show the other users; the one liked finds the liker in "who likes me". */
@RunWith(RobolectricTestRunner.class)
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

        MeetActivity meet = Robolectric.buildActivity(MeetActivity.class).setup().get();
        MeetFragment cards = (MeetFragment) meet.getSupportFragmentManager().findFragmentById(R.id.fl);
        StandIn.idleUntil(() -> !cards.getMeetList().isEmpty());
        User card = null;
        for (User other : cards.getMeetList()) { // the other users, never Bob himself
            assertNotEquals(bobId, other.id);
            if (other.id.equals(annId)) card = other;
        }
        assertNotNull(card);
        User liked = card;
        StandIn.idleUntil(() -> cards.getTv_content$winkchat().findViewHolderForAdapterPosition(cards.getMeetList().indexOf(liked)) != null);
        cards.onMoveOut(card, (com.zalrorel.winkchat.view.swipecard.MeetAdapter.UniversalViewHolder) cards.getTv_content$winkchat().findViewHolderForAdapterPosition(cards.getMeetList().indexOf(card)), 2); // swiped right
        // the like is sent in the background: it has landed once Bob's next cards leave Ann out
        StandIn.idleUntil(() -> HttpExtendsKt.iPost().meetUsers().blockingFirst().result.stream().noneMatch(u -> u.id.equals(annId)));

        StandIn.signIn(ann);
        WhoLikeMeActivity likes = Robolectric.buildActivity(WhoLikeMeActivity.class).setup().get();
        StandIn.idleUntil(() -> !likes.getDatas().isEmpty());
        assertEquals(bobId, likes.getDatas().get(0).user.id);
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
        MeetActivity meet = Robolectric.buildActivity(MeetActivity.class).setup().get();
        StandIn.idleUntil(() -> meet.findViewById(R.id.tvLikeMe).getVisibility() == android.view.View.VISIBLE);
        assertTrue(meet.findViewById(R.id.iv2).isShown());
        assertFalse(meet.findViewById(R.id.iv3).isShown()); // two likers, two faces
        assertEquals(2, HttpExtendsKt.iPost().latelyLikeMe().blockingFirst().result.getUnread());

        WhoLikeMeActivity likes = Robolectric.buildActivity(WhoLikeMeActivity.class).setup().get();
        StandIn.idleUntil(() -> likes.getDatas().size() == 2);
        assertEquals(0, HttpExtendsKt.iPost().latelyLikeMe().blockingFirst().result.getUnread());
        assertEquals(2, HttpExtendsKt.iPost().latelyLikeMe().blockingFirst().result.getTotal());
    }
}
