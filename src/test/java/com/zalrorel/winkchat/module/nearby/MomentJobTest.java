package com.zalrorel.winkchat.module.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.view.dynamic.activity.CityFeedActivity;
import com.zalrorel.winkchat.view.fragment.AttentionFragment;
import com.zalrorel.winkchat.view.fragment.FeedListFragment;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.view.login.LoginActivity;
import com.zalrorel.winkchat.model.beans.nearby.Feed;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity;
import com.zalrorel.winkchat.view.dynamic.activity.WriteDynamicActivity;
import com.luck.picture.lib.PictureSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Moments: write and publish one, see it in my moments, comment on it, like it, delete it, share it. */
@RunWith(RobolectricTestRunner.class)
public class MomentJobTest {
    private StandIn standIn;
    private String ann;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        String token = ann = standIn.register("8613800000021", "Ann", "secret1");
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

    private static View label(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = label(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aMomentSharedToTheSystemGoesToTheShareSheet() throws Exception {
        HttpExtendsKt.getIPost().publishActivityOrDynamic(1, "Picnic", "", "", "", "", "").blockingFirst();
        Feed feed = HttpExtendsKt.getIPost().feedList(UserManager.getInstance().getUserId(), 1, 0, "", 0, 0L, 6)
                .blockingFirst().result.feeds.get(0);
        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class,
                new Intent().putExtra("data", feed).putExtra("posi", 0)).setup().get();
        detail.findViewById(R.id.nearby_share).performClick();
        ShadowLooper.idleMainLooper(); // the dialog lays out its channels
        View system = label(ShadowDialog.getLatestDialog().findViewById(R.id.share_icon_RecyclerView), detail.getString(R.string.Invite_system));
        while (!system.hasOnClickListeners()) system = (View) system.getParent(); // the channel's cell
        system.performClick();
        Intent[] share = new Intent[1]; // the pages started earlier (the home after login) are passed over
        StandIn.idleUntil(() -> (share[0] = shadowOf(detail).getNextStartedActivity()) != null
                && Intent.ACTION_SEND.equals(share[0].getAction()));
        assertEquals("text/plain", share[0].getType());
        assertTrue(share[0].getStringExtra(Intent.EXTRA_TEXT).startsWith("Picnic  "));
        assertTrue(share[0].getStringExtra(Intent.EXTRA_TEXT).contains("https://share-host.example/s/"));
    }

    private static String texts(java.util.List<Feed> feeds) {
        StringBuilder all = new StringBuilder();
        for (Feed feed : feeds) all.append(all.length() == 0 ? "" : ",").append(feed.text);
        return all.toString();
    }

    @Test
    public void theFeedsListWhatIsFollowedRecommendedAndInTheCity() throws Exception {
        String bob = standIn.register("8613800000022", "Bob", "secret2");
        CacheManager.INSTANCE.put("http_token", bob);
        HttpExtendsKt.getIPost().publishActivityOrDynamic(1, "At the bay", "", "", "{\"city\":\"310100\",\"address\":\"Bay\"}", "", "").blockingFirst();
        HttpExtendsKt.getIPost().publishActivityOrDynamic(1, "At home", "", "", "", "", "").blockingFirst();
        String bobId = HttpExtendsKt.getIPost().login(bob, "{}").blockingFirst().result.userid;
        CacheManager.INSTANCE.put("http_token", ann);
        HttpExtendsKt.getIPost().publishActivityOrDynamic(1, "Mine", "", "", "{\"city\":\"310100\"}", "", "").blockingFirst();

        // following nobody, the following tab recommends the others' moments
        AttentionFragment following = (AttentionFragment) Robolectric.buildActivity(DynamicActivity.class).setup().get().getFragments().get(0);
        StandIn.idleUntil(() -> following.getListData().size() == 2);
        assertEquals("At home,At the bay", texts(following.getListData()));

        HttpExtendsKt.getIPost().follow(bobId, 0).blockingFirst();
        HttpExtendsKt.getIPost().publishActivityOrDynamic(1, "Mine again", "", "", "", "", "").blockingFirst();
        following.down();
        StandIn.idleUntil(() -> following.getListData().size() == 2 && following.getListData().get(0).text.equals("At home"));

        CityFeedActivity city = Robolectric.buildActivity(CityFeedActivity.class,
                new Intent().putExtra("code", "310100").putExtra("name", "Bay")).setup().get();
        FeedListFragment inCity = (FeedListFragment) city.getSupportFragmentManager().getFragments().get(0);
        StandIn.idleUntil(() -> inCity.getListData().size() == 2);
        assertEquals("Mine,At the bay", texts(inCity.getListData()));
    }

    /** A picture on the device, as the system content picker hands it over. */
    private static Uri picture(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void aMomentWithPhotosIsPublishedAndShowsThemInTheFeedAndDetail() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NearListFragment mine = myMoments(Robolectric.buildActivity(DynamicActivity.class).setup().get());
        WriteDynamicActivity write = Robolectric.buildActivity(WriteDynamicActivity.class).setup().get();
        ((EditText) write.findViewById(R.id.input_content)).setText("Two of the sea");
        RecyclerView grid = write.findViewById(R.id.img_content);
        grid.getChildAt(0).findViewById(R.id.album_item_view).performClick(); // the add cell asks: photo or video
        ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(write).getNextStartedActivityForResult();
        while (!toPicker.intent.getComponent().getClassName().equals(PictureSelectorActivity.class.getName())) {
            toPicker = shadowOf(write).getNextStartedActivityForResult();
        }
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, toPicker.intent).setup().get();
        ShadowActivity.IntentForResult toSystem = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, toSystem.intent.getAction());
        Intent picked = new Intent();
        picked.setClipData(android.content.ClipData.newRawUri("", picture("a.png", 0xff2080c0)));
        picked.getClipData().addItem(new android.content.ClipData.Item(picture("b.png", 0xffc08020)));
        shadowOf(picker).receiveResult(toSystem.intent, Activity.RESULT_OK, picked);
        StandIn.idleUntil(picker::isFinishing);
        shadowOf(write).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(3, grid.getAdapter().getItemCount()); // the two photos and the add cell

        write.findViewById(com.cuechat.voice.group.R.id.tvRight).performClick();
        StandIn.idleUntil(write::isFinishing);
        StandIn.idleUntil(() -> mine.getListData$winkchat().size() == 1);
        Feed feed = mine.getListData$winkchat().get(0);
        assertEquals("Two of the sea", feed.text);
        assertEquals(2, feed.medias.size());
        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class,
                new Intent().putExtra("data", feed).putExtra("posi", 0)).setup().get();
        ViewGroup nine = detail.findViewById(R.id.nine_image_group);
        StandIn.idleUntil(() -> nine.getChildCount() == 2);
        assertTrue(feed.medias.get(1).photo.big_url.startsWith(standIn.server.httpUrl()));
    }

    @Test
    public void aCommentIsRepliedToAndDeletedFromTheDetail() throws Exception {
        HttpExtendsKt.getIPost().publishActivityOrDynamic(1, "Dinner", "", "", "", "", "").blockingFirst();
        Feed feed = HttpExtendsKt.getIPost().feedList(UserManager.getInstance().getUserId(), 1, 0, "", 0, 0L, 6)
                .blockingFirst().result.feeds.get(0);
        CacheManager.INSTANCE.put("http_token", standIn.register("8613800000023", "Bob", "secret2"));
        HttpExtendsKt.getIPost().commentCreate("feed", feed.id, null, "Yummy").blockingFirst();
        CacheManager.INSTANCE.put("http_token", ann);

        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class,
                new Intent().putExtra("data", feed).putExtra("posi", 0)).setup().get();
        RecyclerView list = ((com.lt.ltviewsx.lt_recyclerview.LTRecyclerView) detail.findViewById(R.id.rc)).getRecyclerView();
        StandIn.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null); // under the moment's head
        View bobs = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Yummy", ((TextView) bobs.findViewById(R.id.comment_content)).getText().toString());
        bobs.findViewById(R.id.feed_content_layout).performClick(); // reply to Bob
        ((EditText) detail.findViewById(R.id.nearby_comment_et)).setText("Thanks");
        detail.findViewById(R.id.sendBtn).performClick();
        StandIn.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null && ((TextView) list.findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.comment_child_tv_0)).getText().toString().contains("Thanks"));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.feed_content_layout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_from_delete).performClick(); // on her moment she may delete it
        ShadowDialog.getLatestDialog().findViewById(com.cuechat.voice.group.R.id.dialog_right_btn).performClick();
        StandIn.idleUntil(() -> HttpExtendsKt.getIPost().feedGet(feed.id).blockingFirst().result.comments == 0);
        StandIn.idleUntil(() -> list.findViewHolderForAdapterPosition(1) == null
                || list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.comment_content) == null);
    }
}
