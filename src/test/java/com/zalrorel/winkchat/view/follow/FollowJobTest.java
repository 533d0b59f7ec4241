/*
 * Robolectric tests drive the profile page and the follow and fans lists against StandIn, which is
 * started before each test and stopped after it. Each test registers users through StandIn and
 * signs them in, so later HttpExtendsKt calls and pages act as that user. It then builds
 * activities and checks text on their decor views with see and StandIn.findText. Sign-in state
 * lives in the UserManager instance, so the order of sign-ins decides whose data each call
 * changes.
 */
package com.zalrorel.winkchat.view.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.view.user.UserInfoActivity;

import static com.zalrorel.winkchat.view.fragment.MeTabJobTest.see;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Another user's profile shows his number and bio; following him there, he is in the follow list and the follower in his fans. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class FollowJobTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().exit(); // signed out as the settings page does, for the tests that follow
        standIn.stop();
    }

    @Test
    public void aFollowedUserIsInTheFollowListAndTheFollowerInTheirFans() throws Exception {
        // Bob is signed in first, so setSign and userInfo apply to him; his sign and number are
        // expected later on his profile as Ann sees it.
        String bob = standIn.register("8613800000022", "Bob", "secret2");
        com.zalrorel.winkchat.model.beans.LoginData bobData = StandIn.signIn(bob);
        HttpExtendsKt.iPost().setSign("Night singer").blockingFirst();
        String number = HttpExtendsKt.iPost().userInfo("").blockingFirst().result.no;
        // Ann is signed in last, so the profile is viewed and the follow is made as Ann.
        StandIn.signIn(standIn.register("8613800000021", "Ann", "secret1"));

        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra(UserInfoActivity.ACCOUNT_KEY, bobData.userid)).setup().visible().get();
        View screen = profile.getWindow().getDecorView();
        see(screen, "Night singer");
        assertEquals(number, ((TextView) profile.findViewById(R.id.user_id_other_detail)).getText().toString());
        assertNotNull(StandIn.findText(screen, number));
        // Pending work from the page load is run first, so a late toast cannot slip past the check
        // below.
        StandIn.settle();
        org.junit.Assert.assertNull(org.robolectric.shadows.ShadowToast.getLatestToast()); // Bob has no CP: nothing to say
        View follow = profile.findViewById(R.id.llAttention);
        // Starting unselected means the selected state after the tap proves the tap took effect.
        org.junit.Assert.assertFalse(follow.isSelected());
        StandIn.tap(follow);
        StandIn.idleUntil(follow::isSelected); // shown as followed
        // The selected view alone does not show that the request finished, so this waits until
        // Ann's follow list from the server is non-empty before the list page loads.
        StandIn.idleUntil(() -> !HttpExtendsKt.iPost().getFollowList(0, 0, 20).blockingFirst().result.isEmpty());

        FollowAndFansActivity annLists = Robolectric.buildActivity(FollowAndFansActivity.class).setup().visible().get();
        see(annLists.getWindow().getDecorView(), "Bob");

        // Bob is signed in again so the new list page shows his lists; the Fans tab is chosen by
        // its text.
        StandIn.signIn(bob);
        FollowAndFansActivity bobLists = Robolectric.buildActivity(FollowAndFansActivity.class).setup().visible().get();
        View lists = bobLists.getWindow().getDecorView();
        StandIn.tapText(lists, profile.getString(R.string.IM_Fans));
        see(lists, "Ann");
    }

    @Test
    public void theFollowCountShowsAgainOnAPageMadeAgain() throws Exception {
        StandIn.signIn(standIn.register("8613800000023", "Cal", "secret3"));
        org.robolectric.android.controller.ActivityController<FollowAndFansActivity> lists = Robolectric.buildActivity(FollowAndFansActivity.class).setup().visible();
        // A newly registered user follows no one, so the expected label ends in " :0".
        String count = lists.get().getString(R.string.IM_AttentionCount) + " :0";
        see(lists.get().getWindow().getDecorView(), count);
        see(lists.recreate().get().getWindow().getDecorView(), count); // made again, as after a change of language
    }

    /** One's own profile opened again for another user (a new intent to the shown page): his page shows, "Follow" and his moments. */
    @Test
    public void onesOwnProfileOpenedAgainForAnotherUserShowsHisPage() throws Exception {
        // Each user publishes one moment while signed in, so each moment belongs to a different
        // user.
        String bob = StandIn.signIn(standIn.register("8613800000024", "Bob", "secret2")).userid;
        HttpExtendsKt.getIPost().publishActivityOrDynamic(1, "Bob at the lake", "", "", "", "", "").blockingFirst();
        String ann = StandIn.signIn(standIn.register("8613800000025", "Ann", "secret1")).userid;
        HttpExtendsKt.getIPost().publishActivityOrDynamic(1, "Ann at lunch", "", "", "", "", "").blockingFirst();
        org.robolectric.android.controller.ActivityController<UserInfoActivity> page = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra(UserInfoActivity.ACCOUNT_KEY, ann)).setup().visible();
        View screen = page.get().getWindow().getDecorView();
        // Ann is signed in and views her own page, so the publish entry shows.
        see(screen, page.get().getString(R.string.Publish_publish));
        StandIn.settle();
        // SINGLE_TOP hands Bob's id to the same activity, so screen still refers to the shown
        // window and the checks below see the updated page.
        page.newIntent(new Intent().putExtra(UserInfoActivity.ACCOUNT_KEY, bob).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        see(screen, page.get().getString(R.string.CardInformation_SendMessage));
        StandIn.idleUntil(page.get().findViewById(R.id.llAttention)::isShown); // "Follow"
        StandIn.tapText(screen, page.get().getString(R.string.Common_Dynamic));
        see(screen, "Bob at the lake");
        // Ann's moment must be gone, so the list was replaced for Bob and not added to.
        org.junit.Assert.assertNull(StandIn.findText(screen, "Ann at lunch"));
    }
}
