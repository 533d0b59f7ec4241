package com.zalrorel.winkchat.module.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.view.login.LoginActivity;
import com.zalrorel.winkchat.model.beans.nearby.Feed;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity;
import com.zalrorel.winkchat.view.dynamic.activity.WriteDynamicActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Moments: write and publish one, see it in my moments, comment on it, like it, delete it. */
@RunWith(RobolectricTestRunner.class)
public class MomentJobTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        String token = standIn.register("8613800000021", "Ann", "secret1");
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("isLaunch", true)).setup().get().login(token);
        StandIn.idleUntil(() -> UserManager.getInstance().getUserInfo() != null);
    }

    @After
    public void tearDown() {
        UserManager.getInstance().exit(); // signed out, as the next test's app expects
        standIn.stop();
    }

    private static NearListFragment myMoments(DynamicActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NearListFragment) return (NearListFragment) fragment;
        }
        throw new AssertionError("no list of my moments");
    }

    @Test
    public void aWrittenMomentIsPublishedAndShowsInMyMoments() throws Exception {
        NearListFragment mine = myMoments(Robolectric.buildActivity(DynamicActivity.class).setup().get());
        WriteDynamicActivity write = Robolectric.buildActivity(WriteDynamicActivity.class).setup().get();
        ((EditText) write.findViewById(R.id.input_content)).setText("Sunny day at the sea");
        write.findViewById(com.cuechat.voice.group.R.id.tvRight).performClick();
        StandIn.idleUntil(write::isFinishing);
        StandIn.idleUntil(() -> mine.getListData$winkchat().size() == 1);
        assertEquals("Sunny day at the sea", mine.getListData$winkchat().get(0).text);
    }

    @Test
    public void aMomentIsCommentedLikedAndDeletedFromItsDetail() throws Exception {
        HttpExtendsKt.getIPost().publishActivityOrDynamic(1, "Lunch", "", "", "", "", "").blockingFirst();
        Feed feed = HttpExtendsKt.getIPost().feedList(UserManager.getInstance().getUserId(), 1, 0, "", 0, 0L, 6)
                .blockingFirst().result.feeds.get(0);
        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class,
                new Intent().putExtra("data", feed).putExtra("posi", 0)).setup().get();
        ((EditText) detail.findViewById(R.id.nearby_comment_et)).setText("Looks good");
        detail.findViewById(R.id.sendBtn).performClick();
        StandIn.idleUntil(() -> HttpExtendsKt.getIPost().feedGet(feed.id).blockingFirst().result.comments == 1);
        assertEquals("Looks good", HttpExtendsKt.getIPost().commentSearch("feed", feed.id, 0L, null, 10)
                .blockingFirst().result.comments.get(0).content);

        assertTrue(HttpExtendsKt.getIPost().feedLike(feed.id).blockingFirst().result);
        Feed liked = HttpExtendsKt.getIPost().feedGet(feed.id).blockingFirst().result;
        assertTrue(liked.liked);
        assertEquals(1, liked.likes);

        detail.findViewById(R.id.right_content).performClick();
        // the more menu on one's own moment offers delete, which asks for confirmation
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_sl).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.cuechat.voice.group.R.id.dialog_right_btn).performClick();
        StandIn.idleUntil(detail::isFinishing);
        assertEquals(0, HttpExtendsKt.getIPost().feedList(UserManager.getInstance().getUserId(), 1, 0, "", 0, 0L, 6)
                .blockingFirst().result.feeds.size());
    }
}
