/*
 * Robolectric tests of the moments pages. Each runs against a fresh StandIn, with Ann registered
 * and signed in by setUp and signed out by tearDown. Taps and typing go through StandIn's helpers,
 * and outcomes are checked on the views and through the HTTP API the app calls
 * (HttpExtendsKt.getIPost()). Another user acts by having his token put under "http_token" in
 * CacheManager and Ann's put back, while the app stays signed in as Ann. Started pages are found
 * by polling recorded starts and built by hand. Picker results go back through receiveResult, and
 * picked files are served by Picked and picked().
 */
package com.zalrorel.winkchat.module.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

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
import com.zalrorel.winkchat.module.nearby.apply.LikesActivity;
import com.zalrorel.winkchat.view.dynamic.activity.WriteDynamicActivity;
import com.luck.picture.lib.PictureSelectorActivity;

import com.zalrorel.winkchat.module.nearby.item.ActivePhotosActivity;
import com.zalrorel.winkchat.view.album.MyAlbumActivity;
import com.zalrorel.winkchat.view.album.PreviewAlbumActivity;
import com.zalrorel.winkchat.view.video.VideoPlayFragment;
import com.ksyun.media.player.KSYTextureView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Moments: the feeds (following, recommended, a city's), write one with text or photos, comment, reply, like, delete,
 * share; a moment's photos and video in the preview and player; my album; a place's map.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class MomentJobTest {
    /**
     * Started afresh in each setUp. Its server gives the tests a coin setter (api().coins) and the
     * base URL that uploaded media are checked against.
     */
    private StandIn standIn;
    /**
     * Ann's token from register, not her user id: it is what the tests put back under http_token
     * to act as her again.
     */
    private String ann;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(Picked.class, "picked");
        standIn = StandIn.start();
        String token = ann = standIn.register("8613800000021", "Ann", "secret1");
        // Signs out any user left in before logging Ann in through the login page. The wait on
        // getUserInfo lets a test start only once her profile has loaded.
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        StandIn.loginPage().login(token);
        StandIn.idleUntil(() -> UserManager.getInstance().getUserInfo() != null);
    }

    @After
    public void tearDown() {
        UserManager.getInstance().exit(); // signed out, as the next test's app expects
        standIn.stop();
    }

    /**
     * Finds the list of my moments among the page's fragments, whichever tab is showing; callers
     * tap the Mine tab after taking it. A page without such a fragment fails the test with an
     * AssertionError.
     */
    private static NearListFragment myMoments(DynamicActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NearListFragment) return (NearListFragment) fragment;
        }
        throw new AssertionError("no list of my moments");
    }

    /** The feed page, laid out in the window. */
    private static DynamicActivity feedPage() {
        return Robolectric.buildActivity(DynamicActivity.class).setup().visible().get();
    }

    /** The writing page, opened by the feed's write button (through the style page, which passes it on). */
    private static WriteDynamicActivity write(DynamicActivity feed) throws Exception {
        // Each page in the chain is built from the intent its predecessor recorded, as Robolectric
        // does not launch started activities on its own.
        StandIn.tap(feed.findViewById(R.id.ivPublic));
        com.zalrorel.winkchat.view.dynamic.activity.SelectPublishStyleActivity style = started(feed, com.zalrorel.winkchat.view.dynamic.activity.SelectPublishStyleActivity.class);
        return started(style, WriteDynamicActivity.class);
    }

    /** Publishes from the writing page's button; shows the feed's list of my moments once it has n. */
    private static NearListFragment publish(DynamicActivity feed, WriteDynamicActivity write, int n) throws Exception {
        // tvRight is the publish button, and the writing page finishing is taken as the publish
        // being done. Only then does the feed switch to Mine and wait for exactly n moments, so
        // with n = 1 the first entry is the moment just posted.
        StandIn.tap(write.findViewById(com.cuechat.voice.group.R.id.tvRight));
        StandIn.idleUntil(write::isFinishing);
        NearListFragment mine = myMoments(feed);
        StandIn.tapText(feed.findViewById(R.id.indicatorPost), feed.getString(R.string.Title_Mine));
        StandIn.idleUntil(() -> mine.getListData$winkchat().size() == n);
        return mine;
    }

    /** A finger held on the view past the long-press time. */
    private static void longPress(View view) {
        // Fails at once if the view is hidden or has no size, since a touch at its spot would then
        // land on some other view.
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Touches the view's centre in window coordinates: a view at (40, 200) sized 100×60 is
        // pressed at (90, 230).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Runs the main looper 100 ms past the long-press timeout so the long-press callback fires
        // while the finger is still down. The UP then ends the gesture with the same down time t.
        ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The first comment's row, under the moment's head (where the empty text stands until the comments come). */
    private static View firstComment(RecyclerView list) throws Exception {
        StandIn.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null
                && list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.comment_content) != null);
        // Returns the row's item view, not its holder; callers look up comment_content, the reply
        // lines or the like buttons in it.
        return list.findViewHolderForAdapterPosition(1).itemView;
    }

    private static DynamicDetailActivity detail(Feed feed) {
        // The moment is passed whole as the serializable "data" extra, together with 0 as "posi".
        return Robolectric.buildActivity(DynamicDetailActivity.class, new Intent().putExtra("data", feed).putExtra("posi", 0)).setup().visible().get();
    }

    /** The shown dialog's root, where its rows are tapped. */
    private static View dialog() {
        // Idles first so a dialog opened by the last tap is showing. With no dialog at all,
        // getLatestDialog() is null and this throws.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void aWrittenMomentIsPublishedAndShowsInMyMoments() throws Exception {
        DynamicActivity feed = feedPage();
        WriteDynamicActivity write = write(feed);
        StandIn.settle(); // its settings came (feed/setting), with no toast of a request not served
        assertNotEquals("This request is not served.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        StandIn.tap(write.findViewById(com.cuechat.voice.group.R.id.tvRight)); // nothing written: refused
        assertFalse(write.isFinishing());
        // Server-side check that the refused tap posted nothing: her own list is still empty.
        assertEquals(0, HttpExtendsKt.getIPost().feedList(UserManager.getInstance().getUserId(), 1, 0, "", 0, 0L, 6).blockingFirst().result.feeds.size());
        ((EditText) write.findViewById(R.id.input_content)).setText("Sunny day at the sea");
        Thread.sleep(600); // the page takes one tap each half second
        NearListFragment mine = publish(feed, write, 1);
        // The first entry carries the typed text; the wait then checks that it is also drawn in
        // the fragment's views.
        assertEquals("Sunny day at the sea", mine.getListData$winkchat().get(0).text);
        StandIn.idleUntil(() -> StandIn.findText(mine.getView(), "Sunny day at the sea") != null);
    }

    @Test
    public void aMomentIsCommentedLikedAndDeletedFromItsDetail() throws Exception {
        // Posted through the API with two uploaded pictures, so the detail page starts with two
        // photos to load.
        Feed feed = publish("Lunch", false, pictureFile("l.png", 0xff800000), pictureFile("m.png", 0xff008080));
        DynamicDetailActivity detail = detail(feed);
        ViewGroup nine = detail.findViewById(R.id.nine_image_group);
        // True only when both photo slots exist and both have a drawable, that is, once the images
        // have loaded. The same check runs again after the comment.
        java.util.concurrent.Callable<Boolean> photosShow = () -> nine.getChildCount() == 2
                && ((android.widget.ImageView) nine.getChildAt(0)).getDrawable() != null
                && ((android.widget.ImageView) nine.getChildAt(1)).getDrawable() != null;
        StandIn.idleUntil(photosShow);
        ((EditText) detail.findViewById(R.id.nearby_comment_et)).setText("Looks good");
        StandIn.tap(detail.findViewById(R.id.sendBtn));
        // The server's comment count is polled until the send has landed; the text is then read
        // back through the comment search.
        StandIn.idleUntil(() -> HttpExtendsKt.getIPost().feedGet(feed.id).blockingFirst().result.comments == 1);
        assertEquals("Looks good", HttpExtendsKt.getIPost().commentSearch("feed", feed.id, 0L, null, 10)
                .blockingFirst().result.comments.get(0).content);
        firstComment(((com.lt.ltviewsx.lt_recyclerview.LTRecyclerView) detail.findViewById(R.id.rc)).getRecyclerView());
        StandIn.idleUntil(photosShow); // the photos still show above the new comment

        StandIn.tap(detail.findViewById(R.id.nearby_like_layout));
        // Liked on the server with exactly one like, and then the page's count view must read "1".
        StandIn.idleUntil(() -> HttpExtendsKt.getIPost().feedGet(feed.id).blockingFirst().result.liked);
        assertEquals(1, HttpExtendsKt.getIPost().feedGet(feed.id).blockingFirst().result.likes);
        StandIn.idleUntil(() -> "1".contentEquals(((TextView) detail.findViewById(R.id.nearby_like_tv_num)).getText()));
        View root = detail.getWindow().getDecorView();
        StandIn.idleUntil(() -> StandIn.findText(root, detail.getString(R.string.f26_likes_all)) != null);
        StandIn.tapText(root, detail.getString(R.string.f26_likes_all)); // the likes row: who liked it
        LikesActivity likes = started(detail, LikesActivity.class);
        StandIn.idleUntil(() -> StandIn.findText(likes.getWindow().getDecorView(), "Ann") != null);
        StandIn.tap(likes.findViewById(R.id.ivBack)); // its title bar's back closes it
        assertTrue(likes.isFinishing());

        StandIn.tap(detail.findViewById(R.id.right_content));
        // the more menu on one's own moment offers delete, which asks for confirmation
        StandIn.tap(dialog().findViewById(R.id.ll_sl));
        // dialog() now returns the confirmation, the newest dialog, opened by the delete row;
        // dialog_right_btn confirms it.
        StandIn.tap(dialog().findViewById(com.cuechat.voice.group.R.id.dialog_right_btn));
        StandIn.idleUntil(detail::isFinishing);
        // The deletion reached the server: her list is empty again.
        assertEquals(0, HttpExtendsKt.getIPost().feedList(UserManager.getInstance().getUserId(), 1, 0, "", 0, 0L, 6)
                .blockingFirst().result.feeds.size());
    }

    @Test
    public void aMomentSharedToTheSystemGoesToTheShareSheet() throws Exception {
        // Text only, through the API; as the newest of her moments, index 0 is the one just made.
        HttpExtendsKt.getIPost().publishActivityOrDynamic(1, "Picnic", "", "", "", "", "").blockingFirst();
        Feed feed = HttpExtendsKt.getIPost().feedList(UserManager.getInstance().getUserId(), 1, 0, "", 0, 0L, 6)
                .blockingFirst().result.feeds.get(0);
        DynamicDetailActivity detail = detail(feed);
        StandIn.tap(detail.findViewById(R.id.nearby_share));
        StandIn.tapText(dialog(), detail.getString(R.string.Invite_system));
        Intent[] share = new Intent[1]; // the pages started earlier (the home after login) are passed over
        StandIn.idleUntil(() -> (share[0] = shadowOf(detail).getNextStartedActivity()) != null
                && Intent.ACTION_SEND.equals(share[0].getAction()));
        assertEquals("text/plain", share[0].getType());
        // The shared text begins with the moment's text and two spaces, with the share link after
        // it.
        assertTrue(share[0].getStringExtra(Intent.EXTRA_TEXT).startsWith("Picnic  "));
        assertTrue(share[0].getStringExtra(Intent.EXTRA_TEXT).contains("https://share-host.example/s/"));
    }

    /**
     * Joins the feeds' texts with commas and no leading comma: ["At home", "At the bay"] gives "At
     * home,At the bay", and an empty list gives "".
     */
    private static String texts(java.util.List<Feed> feeds) {
        StringBuilder all = new StringBuilder();
        for (Feed feed : feeds) all.append(all.length() == 0 ? "" : ",").append(feed.text);
        return all.toString();
    }

    @Test
    public void theFeedsListWhatIsFollowedRecommendedAndInTheCity() throws Exception {
        String bob = standIn.register("8613800000022", "Bob", "secret2");
        // Bob acts through the API with his token; the app itself stays signed in as Ann.
        CacheManager.INSTANCE.put("http_token", bob);
        // Bob's first moment has a location in city 310100 and the second has none, so only the
        // first belongs in the city feed.
        HttpExtendsKt.getIPost().publishActivityOrDynamic(1, "At the bay", "", "", "{\"city\":\"310100\",\"address\":\"Bay\"}", "", "").blockingFirst();
        HttpExtendsKt.getIPost().publishActivityOrDynamic(1, "At home", "", "", "", "", "").blockingFirst();
        // login with Bob's token answers with his user id, which the follow below needs.
        String bobId = HttpExtendsKt.getIPost().login(bob, "{}").blockingFirst().result.userid;
        CacheManager.INSTANCE.put("http_token", ann);
        HttpExtendsKt.getIPost().publishActivityOrDynamic(1, "Mine", "", "", "{\"city\":\"310100\"}", "", "").blockingFirst();

        // following nobody, the following tab recommends the others' moments
        AttentionFragment following = (AttentionFragment) Robolectric.buildActivity(DynamicActivity.class).setup().get().getFragments().get(0);
        // Two moments, both Bob's, newest first; Ann's own "Mine" is not among them.
        StandIn.idleUntil(() -> following.getListData().size() == 2);
        assertEquals("At home,At the bay", texts(following.getListData()));

        HttpExtendsKt.getIPost().follow(bobId, 0).blockingFirst();
        HttpExtendsKt.getIPost().publishActivityOrDynamic(1, "Mine again", "", "", "", "", "").blockingFirst();
        // down() reloads the tab. After she follows Bob it still lists his two moments with "At
        // home" first, and her new "Mine again" stays out.
        following.down();
        StandIn.idleUntil(() -> following.getListData().size() == 2 && following.getListData().get(0).text.equals("At home"));

        // Opened on city code 310100; its first fragment lists the moments located there, newest
        // first: hers, then Bob's.
        CityFeedActivity city = Robolectric.buildActivity(CityFeedActivity.class,
                new Intent().putExtra("code", "310100").putExtra("name", "Bay")).setup().get();
        FeedListFragment inCity = (FeedListFragment) city.getSupportFragmentManager().getFragments().get(0);
        StandIn.idleUntil(() -> inCity.getListData().size() == 2);
        assertEquals("Mine,At the bay", texts(inCity.getListData()));
    }

    /** The comment count on the row of my moments that shows this text. */
    private static CharSequence commentsOn(NearListFragment mine, String text) {
        // Finds the text, then climbs parents to the view whose parent is the RecyclerView, which
        // is the row. Returns null when the text is not on screen; callers' String.valueOf turns
        // that into "null", so their wait goes on.
        View row = StandIn.findText(mine.getView(), text);
        while (row != null && !(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row == null ? null : ((TextView) row.findViewById(R.id.nearby_talk_tv_num)).getText();
    }

    @Test
    public void aCommentOnOneMomentLeavesTheOthersCountsInMyMoments() throws Exception {
        // Each moment is fetched as feeds.get(0) right after it is posted, since the newest comes
        // first, and gets one comment. Both rows should then show 1.
        for (String text : new String[] {"Tea", "Cake"}) {
            HttpExtendsKt.getIPost().publishActivityOrDynamic(1, text, "", "", "", "", "").blockingFirst();
            Feed feed = HttpExtendsKt.getIPost().feedList("", 1, 0, "", 0, 0L, 6).blockingFirst().result.feeds.get(0);
            HttpExtendsKt.getIPost().commentCreate("feed", feed.id, null, "Nice").blockingFirst();
        }
        DynamicActivity page = feedPage();
        NearListFragment mine = myMoments(page);
        StandIn.tapText(page.findViewById(R.id.indicatorPost), page.getString(R.string.Title_Mine));
        StandIn.idleUntil(() -> "1".contentEquals(String.valueOf(commentsOn(mine, "Tea"))) && "1".contentEquals(String.valueOf(commentsOn(mine, "Cake"))));
        // Cake was posted last, so it is the first in the list.
        Feed cake = HttpExtendsKt.getIPost().feedList("", 1, 0, "", 0, 0L, 6).blockingFirst().result.feeds.get(0);
        DynamicDetailActivity detail = detail(cake);
        ((EditText) detail.findViewById(R.id.nearby_comment_et)).setText("Yummy");
        StandIn.tap(detail.findViewById(R.id.sendBtn));
        // The count on the feed page's row changes after a comment sent from the detail page, a
        // separate activity.
        StandIn.idleUntil(() -> "2".contentEquals(String.valueOf(commentsOn(mine, "Cake"))));
        assertEquals("1", String.valueOf(commentsOn(mine, "Tea"))); // the other moment keeps its count
    }

    /** Bob's moment with his comment on it; Ann is signed in again. */
    private Feed bobsMomentWithHisComment(String phone, String text, String comment) throws Exception {
        // A phone number per test keeps each Bob distinct. Only the API token changes here, not
        // the app's signed-in user.
        CacheManager.INSTANCE.put("http_token", standIn.register(phone, "Bob", "secret2"));
        Feed feed = publish(text, false);
        HttpExtendsKt.getIPost().commentCreate("feed", feed.id, null, comment).blockingFirst();
        CacheManager.INSTANCE.put("http_token", ann);
        return feed;
    }

    @Test
    public void othersCommentsOnOthersMomentsAreReportedNotDeleted() throws Exception {
        Feed feed = bobsMomentWithHisComment("8613800000024", "Bob's lunch", "Tasty");
        DynamicDetailActivity detail = detail(feed);
        RecyclerView list = ((com.lt.ltviewsx.lt_recyclerview.LTRecyclerView) detail.findViewById(R.id.rc)).getRecyclerView();
        // A long press on Bob's comment, under Bob's own moment, opens the comment menu.
        longPress(firstComment(list).findViewById(R.id.comment_content));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.select_from_delete).getVisibility());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.select_from_inform).getVisibility());
    }

    @Test
    public void anothersMomentHiddenFromItsMenuLeavesMyFeeds() throws Exception {
        String bob = standIn.register("8613800000028", "Bob", "secret2");
        CacheManager.INSTANCE.put("http_token", bob);
        Feed feed = publish("Bob's walk", false);
        CacheManager.INSTANCE.put("http_token", ann);
        DynamicDetailActivity detail = detail(feed);
        StandIn.tap(detail.findViewById(R.id.right_content));
        // On another's moment the menu's tv_sl row reads as a message action. On her own moment
        // that row, ll_sl, is the delete used in an earlier test.
        assertEquals(detail.getString(R.string.CardInformation_SendMessage), ((TextView) dialog().findViewById(R.id.tv_sl)).getText().toString());
        StandIn.tap(dialog().findViewById(R.id.ll_bxh)); // Hide
        StandIn.idleUntil(detail::isFinishing);
        // Hidden for Ann: her feed list is empty, while Bob still sees his one moment below.
        assertEquals(0, HttpExtendsKt.getIPost().feedList("", 1, 0, "", 0, 0L, 6).blockingFirst().result.feeds.size());
        CacheManager.INSTANCE.put("http_token", bob); // hidden for her only
        assertEquals(1, HttpExtendsKt.getIPost().feedList("", 1, 0, "", 0, 0L, 6).blockingFirst().result.feeds.size());
    }

    /** Her reply "Too hot" under Bob's comment, then the comment's page, opened by a tap on the reply line of the moment's page. */
    private com.zalrorel.winkchat.module.nearby.comment.CommentDetailActivity commentPage(Feed feed) throws Exception {
        // The id of the first top-level comment, Bob's, which her reply names as its parent.
        long top = HttpExtendsKt.getIPost().commentSearch("feed", feed.id, 0L, null, 10).blockingFirst().result.comments.get(0).id;
        HttpExtendsKt.getIPost().commentCreate("feed", feed.id, top, "Too hot").blockingFirst();
        DynamicDetailActivity detail = detail(feed);
        View bobs = firstComment(((com.lt.ltviewsx.lt_recyclerview.LTRecyclerView) detail.findViewById(R.id.rc)).getRecyclerView());
        // Waits until the reply line under Bob's comment is shown, so the tap reaches it.
        StandIn.idleUntil(() -> bobs.findViewById(R.id.comment_child_tv_0).isShown());
        StandIn.tap(bobs.findViewById(R.id.comment_child_tv_0)); // the reply line opens the comment's page
        return started(detail, com.zalrorel.winkchat.module.nearby.comment.CommentDetailActivity.class);
    }

    @Test
    public void aCommentAndItsReplyAreLikedAndAnsweredOnTheCommentPage() throws Exception {
        Feed feed = bobsMomentWithHisComment("8613800000029", "Soup", "Hot soup");
        com.zalrorel.winkchat.module.nearby.comment.CommentDetailActivity page = commentPage(feed);
        RecyclerView list = ((com.lt.ltviewsx.lt_recyclerview.LTRecyclerView) page.findViewById(R.id.rc)).getRecyclerView();
        View reply = firstComment(list);
        // On the comment page, row 0 is Bob's comment and row 1, found by firstComment, is her
        // reply; both like buttons are tapped.
        StandIn.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nearby_head_like_iv)); // Bob's comment
        StandIn.tap(reply.findViewById(R.id.nearby_head_like_iv)); // her reply
        StandIn.idleUntil(() -> "1".contentEquals(((TextView) reply.findViewById(R.id.nearby_head_like_tv)).getText()));
        com.zalrorel.winkchat.model.beans.CommentSlice slice = HttpExtendsKt.getIPost().commentSearch("feed", feed.id, 0L, null, 10).blockingFirst().result;
        // The server marks both the comment and the reply as liked, and Bob's comment has Ann's
        // one like.
        assertTrue(slice.comments.get(0).liked && slice.child_comments.get(0).liked);
        assertEquals(1, slice.comments.get(0).likes);

        StandIn.tap(page.findViewById(R.id.sendBtn)); // an empty answer is not sent
        ((EditText) page.findViewById(R.id.nearby_comment_et)).setText("Let it cool");
        StandIn.tap(page.findViewById(R.id.sendBtn));
        StandIn.idleUntil(() -> StandIn.findText(list, "Let it cool") != null);
        // Three comments: Bob's, her reply and the new answer (1 + 1 + 1).
        assertEquals(3, HttpExtendsKt.getIPost().feedGet(feed.id).blockingFirst().result.comments);
    }

    @Test
    public void anEmojiPickedOnTheCommentPageGoesIntoTheAnswer() throws Exception {
        Feed feed = bobsMomentWithHisComment("8613800000031", "Tea", "Green tea");
        com.zalrorel.winkchat.module.nearby.comment.CommentDetailActivity page = commentPage(feed);
        RecyclerView list = ((com.lt.ltviewsx.lt_recyclerview.LTRecyclerView) page.findViewById(R.id.rc)).getRecyclerView();
        firstComment(list);
        StandIn.tap(page.findViewById(R.id.ivEmoji)); // Emoji
        com.zalrorel.winkchat.view.msg.Fingers.idle(1000); // the panel slides open
        // The emoji panel's list. The third cell (index 2) is picked, and its text is kept to find
        // the sent answer.
        RecyclerView panel = page.findViewById(R.id.bottom_view).findViewById(R.id.rv);
        String emoji = ((TextView) panel.getChildAt(2)).getText().toString();
        StandIn.tap(panel.getChildAt(2));
        StandIn.tap(page.findViewById(R.id.bottom_view).findViewById(R.id.tvSend));
        StandIn.idleUntil(() -> StandIn.findText(list, emoji) != null);
        // The emoji went up as a reply under Bob's comment, so it is among child_comments, not the
        // top-level comments.
        assertTrue(HttpExtendsKt.getIPost().commentSearch("feed", feed.id, 0L, null, 10).blockingFirst().result.child_comments.stream().anyMatch(c -> emoji.equals(c.content)));
    }

    @Test
    public void aPhotoPickedOnTheCameraScreenGoesIntoTheMoment() throws Exception {
        // Storage and camera permissions are granted before any page asks for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        DynamicActivity feed = feedPage();
        WriteDynamicActivity write = write(feed);
        RecyclerView grid = write.findViewById(R.id.img_content);
        // Cell 0 of the empty grid is the add cell. Its "take" choice starts the camera page for a
        // result.
        StandIn.tap(grid.getChildAt(0).findViewById(R.id.album_item_view));
        StandIn.tap(dialog().findViewById(R.id.take));
        ShadowActivity.IntentForResult toCamera = forResult(write, com.zalrorel.winkchat.view.media.CameraXActivity.class);
        com.zalrorel.winkchat.view.media.CameraXActivity camera = Robolectric.buildActivity(com.zalrorel.winkchat.view.media.CameraXActivity.class, toCamera.intent).setup().visible().get();
        // select_media opens the picker. Each page is built from its recorded intent and gets its
        // result handed back with receiveResult, in reverse order: system picker to picker, picker
        // to camera, camera to writing page.
        StandIn.tap(camera.findViewById(R.id.select_media));
        ShadowActivity.IntentForResult toPicker = toPicker(camera);
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, toPicker.intent).setup().get();
        // The picker's own start for a result is answered with one picture's content URI.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picture("g.png", 0xff4060a0)));
        StandIn.idleUntil(picker::isFinishing);
        shadowOf(camera).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The camera shows its ok button once the picked photo has come back to it.
        StandIn.idleUntil(() -> camera.findViewById(R.id.ok) != null && camera.findViewById(R.id.ok).isShown());
        StandIn.tap(camera.findViewById(R.id.ok)); // the photo's preview, kept
        assertTrue(camera.isFinishing());
        shadowOf(write).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals(2, grid.getAdapter().getItemCount()); // the photo and the add cell
        assertEquals(1, publish(feed, write, 1).getListData$winkchat().get(0).medias.size()); // posted with it
    }

    /** The device's documents, as the system content picker hands them over: content URIs with a type, name, size and content. */
    public static class Picked extends android.content.ContentProvider {
        /**
         * Each URI maps to the cache-dir file named by its last path segment, where pictureFile
         * and the video tests write their files.
         */
        private File file(Uri uri) {
            return new File(getContext().getCacheDir(), uri.getLastPathSegment());
        }
        @Override public boolean onCreate() { return true; }
        /**
         * The type is judged by name only: paths ending in .mp4 are videos, and anything else is a
         * PNG.
         */
        @Override public String getType(Uri uri) { return uri.getPath().endsWith(".mp4") ? "video/mp4" : "image/png"; }
        /**
         * Ignores the requested columns and returns one row with the file's name and length; a
         * missing file reports length 0.
         */
        @Override public android.database.Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{android.provider.OpenableColumns.DISPLAY_NAME, android.provider.OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file(uri).getName(), file(uri).length()});
            return cursor;
        }
        /**
         * Writes through the provider change nothing.
         */
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String where, String[] args) { return 0; }
    }

    private static Uri picture(String name, int color) throws Exception {
        return picked(pictureFile(name, color));
    }

    /** The content URI the system's picker hands back for this file. */
    private static Uri picked(File file) {
        // The authority matches the one registered in setUp, so type and name queries go to
        // Picked.
        Uri uri = Uri.parse("content://picked/" + file.getName());
        // Content reads are served by the shadow resolver from the file itself, with a new stream
        // on each open. A file that cannot be opened raises an AssertionError that fails the test.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new java.io.FileInputStream(file);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
        return uri;
    }

    private static File pictureFile(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A 64×48 picture filled with one colour, written as PNG; the quality of 100 has no effect
        // on PNG output.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The picker's start (the pages started earlier, the home after login, are passed over). */
    private static ShadowActivity.IntentForResult toPicker(Activity from) {
        return forResult(from, PictureSelectorActivity.class);
    }

    /** The page started for a result from this one (the pages started earlier are passed over). */
    private static ShadowActivity.IntentForResult forResult(Activity from, Class<?> page) {
        // Unlike started(), this does not wait. It idles once, then pops recorded
        // starts-for-result until one is for this page, dropping those before it. If none matches,
        // next becomes null and the loop throws.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        while (!next.intent.getComponent().getClassName().equals(page.getName())) {
            next = shadowOf(from).getNextStartedActivityForResult();
        }
        return next;
    }

    @Test
    public void aMomentWithPhotosIsPublishedAndShowsThemInTheFeedAndDetail() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DynamicActivity feedPage = feedPage();
        WriteDynamicActivity write = write(feedPage);
        ((EditText) write.findViewById(R.id.input_content)).setText("Two of the sea");
        RecyclerView grid = write.findViewById(R.id.img_content);
        StandIn.tap(grid.getChildAt(0).findViewById(R.id.album_item_view)); // the add cell asks: photo or video
        StandIn.tap(dialog().findViewById(R.id.photo));
        ShadowActivity.IntentForResult toPicker = toPicker(write);
        // Built without visible(): the picker is used only for its start and its result.
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, toPicker.intent).setup().get();
        ShadowActivity.IntentForResult toSystem = shadowOf(picker).getNextStartedActivityForResult();
        // The picker hands off to the system's content picker with GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, toSystem.intent.getAction());
        Intent picked = new Intent();
        // Two pictures returned as ClipData items, the form a multiple choice comes back in.
        picked.setClipData(android.content.ClipData.newRawUri("", picture("a.png", 0xff2080c0)));
        picked.getClipData().addItem(new android.content.ClipData.Item(picture("b.png", 0xffc08020)));
        shadowOf(picker).receiveResult(toSystem.intent, Activity.RESULT_OK, picked);
        StandIn.idleUntil(picker::isFinishing);
        // The picker's result goes back to the writing page under the intent the picker was
        // started with.
        shadowOf(write).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(3, grid.getAdapter().getItemCount()); // the two photos and the add cell
        StandIn.idleUntil(() -> grid.getChildCount() == 3);
        // Its del button removes the first photo; the second photo and the add cell remain.
        StandIn.tap(grid.getChildAt(0).findViewById(R.id.del)); // the first photo taken back out
        assertEquals(2, grid.getAdapter().getItemCount());

        NearListFragment mine = publish(feedPage, write, 1);
        Feed feed = mine.getListData$winkchat().get(0);
        assertEquals("Two of the sea", feed.text);
        // The one photo left after the removal went up with the moment.
        assertEquals(1, feed.medias.size());
        StandIn.idleUntil(() -> StandIn.findText(mine.getView(), "Two of the sea") != null);
        DynamicDetailActivity detail = detail(feed);
        ViewGroup nine = detail.findViewById(R.id.nine_image_group);
        StandIn.idleUntil(() -> nine.getChildCount() == 1);
        // Its URL points at the StandIn's server, so the photo was uploaded.
        assertTrue(feed.medias.get(0).photo.big_url.startsWith(standIn.server.httpUrl()));
    }

    @Test
    public void aMomentWithAVideoIsPublishedAndShowsItInTheFeed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sea.mp4");
        // Zero bytes of content are enough: the picker reads the clip's length from the metadata
        // registered next.
        java.nio.file.Files.write(clip.toPath(), new byte[4096]);
        Uri uri = picked(clip);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "5000"); // the picker takes 2 s and up
        DynamicActivity feedPage = feedPage();
        WriteDynamicActivity write = write(feedPage);
        ((EditText) write.findViewById(R.id.input_content)).setText("Waves at dusk");
        RecyclerView grid = write.findViewById(R.id.img_content);
        StandIn.tap(grid.getChildAt(0).findViewById(R.id.album_item_view));
        StandIn.tap(dialog().findViewById(R.id.video)); // the add cell asks: photo or video
        PictureSelectorActivity picker = started(write, PictureSelectorActivity.class);
        ShadowActivity.IntentForResult toSystem = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals("video/*", toSystem.intent.getType());
        shadowOf(picker).receiveResult(toSystem.intent, Activity.RESULT_OK, new Intent().setData(uri));
        StandIn.idleUntil(picker::isFinishing);
        java.util.List<String> paths = ((com.zalrorel.winkchat.view.dynamic.adapter.SelectImgAdapter2) grid.getAdapter()).getPaths();
        StandIn.idleUntil(() -> !paths.isEmpty()); // the video is copied off the main thread, then shown
        assertEquals(1, grid.getAdapter().getItemCount()); // one video fills the grid
        assertEquals(clip.length(), new File(paths.get(0)).length()); // copied into the app's storage
        // 5 s long: short enough to go up as it is
        ShadowMediaMetadataRetriever.addMetadata(paths.get(0), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");

        NearListFragment mine = publish(feedPage, write, 1);
        Feed feed = mine.getListData$winkchat().get(0);
        assertEquals("Waves at dusk", feed.text);
        // The video URL is on the StandIn's server, so the clip was uploaded.
        assertTrue(feed.video.url.startsWith(standIn.server.httpUrl()));
        // The row's video frame must be shown and have a size, so it is laid out in the feed and
        // not only bound.
        RecyclerView list = ((com.lt.ltviewsx.lt_recyclerview.LTRecyclerView) mine.getView().findViewById(R.id.nearbyRecyclerView)).getRecyclerView();
        StandIn.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        View video = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.feed_active_video_img);
        assertTrue(video.isShown()); // the round frame of its video, laid out in the feed
        assertTrue(video.getWidth() > 0 && video.getHeight() > 0);
    }

    /** A clip of this size and length picked for the writing page from the device's videos; its copy in the app's storage. */
    private static String pickVideo(WriteDynamicActivity write, String name, int size, String ms) throws Exception {
        // Writes a zero-filled file of this size and serves it through picked(). The duration is
        // registered for the content URI, which the picker checks, and again for the copy's path,
        // as metadata is kept per data source and the copy is a new one. pickVideo(write,
        // "surf.mp4", 3_500_000, "5000") gives a 5 s clip of 3.5 million bytes.
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        java.nio.file.Files.write(clip.toPath(), new byte[size]);
        Uri uri = picked(clip);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, ms);
        RecyclerView grid = write.findViewById(R.id.img_content);
        StandIn.tap(grid.getChildAt(0).findViewById(R.id.album_item_view));
        StandIn.tap(dialog().findViewById(R.id.video));
        PictureSelectorActivity picker = started(write, PictureSelectorActivity.class);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        java.util.List<String> paths = ((com.zalrorel.winkchat.view.dynamic.adapter.SelectImgAdapter2) grid.getAdapter()).getPaths();
        StandIn.idleUntil(() -> !paths.isEmpty());
        ShadowMediaMetadataRetriever.addMetadata(paths.get(0), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, ms);
        return paths.get(0);
    }

    @Test
    public void aShortVideoOfAGreatSizeGoesUpAsTheProcessorMadeIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DynamicActivity feedPage = feedPage();
        WriteDynamicActivity write = write(feedPage);
        String path = pickVideo(write, "surf.mp4", 3_500_000, "5000"); // 5 s in 3.3 MB: over 0.6 MB a second
        // Gives the copied file one readable track with 1000 bytes of samples, which is what
        // processing turns into the file to upload.
        org.robolectric.shadows.ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                android.media.MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[1000]); // its one track, 1000 bytes of samples
        Feed feed = publish(feedPage, write, 1).getListData$winkchat().get(0);
        // Reads the uploaded file back from the server to compare its length.
        try (java.io.InputStream in = new java.net.URL(feed.video.url).openStream()) {
            assertEquals(1000, in.readAllBytes().length); // the processor's file went up, not the picked one
        }
    }

    @Test
    public void aVideoThatCannotBeProcessedEndsItsPublishWithTheError() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WriteDynamicActivity write = write(feedPage());
        pickVideo(write, "storm.mp4", 4096, "20000"); // 20 s: processed before it goes up, but no track in it can be read
        // The toast count before the tap, so the wait below needs a new toast, not an earlier one.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        StandIn.tap(write.findViewById(com.cuechat.voice.group.R.id.tvRight));
        // Right after the tap, the latest dialog is the loading dialog, which must be showing
        // while the video is processed.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        StandIn.idleUntil(() -> !loading.isShowing() && org.robolectric.shadows.ShadowToast.shownToastCount() > toasts); // the wait ends, with the error
        assertFalse(write.isFinishing()); // the moment is still there to publish again
        // Nothing reached the server: her list is still empty.
        assertEquals(0, HttpExtendsKt.getIPost().feedList(UserManager.getInstance().getUserId(), 1, 0, "", 0, 0L, 6).blockingFirst().result.feeds.size());
    }

    @Test
    public void aCommentIsRepliedToAndDeletedFromTheDetail() throws Exception {
        // Ann's own moment, so she may delete comments on it; Bob then comments on it with his
        // token.
        HttpExtendsKt.getIPost().publishActivityOrDynamic(1, "Dinner", "", "", "", "", "").blockingFirst();
        Feed feed = HttpExtendsKt.getIPost().feedList(UserManager.getInstance().getUserId(), 1, 0, "", 0, 0L, 6)
                .blockingFirst().result.feeds.get(0);
        CacheManager.INSTANCE.put("http_token", standIn.register("8613800000023", "Bob", "secret2"));
        HttpExtendsKt.getIPost().commentCreate("feed", feed.id, null, "Yummy").blockingFirst();
        CacheManager.INSTANCE.put("http_token", ann);

        DynamicDetailActivity detail = detail(feed);
        RecyclerView list = ((com.lt.ltviewsx.lt_recyclerview.LTRecyclerView) detail.findViewById(R.id.rc)).getRecyclerView();
        View bobs = firstComment(list);
        assertEquals("Yummy", ((TextView) bobs.findViewById(R.id.comment_content)).getText().toString());
        StandIn.tap(bobs.findViewById(R.id.comment_content)); // reply to Bob
        ((EditText) detail.findViewById(R.id.nearby_comment_et)).setText("Thanks");
        StandIn.tap(detail.findViewById(R.id.sendBtn));
        // Her reply shows as the first child line, comment_child_tv_0, of Bob's row.
        StandIn.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null && ((TextView) list.findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.comment_child_tv_0)).getText().toString().contains("Thanks"));

        longPress(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.comment_content));
        StandIn.tap(dialog().findViewById(R.id.select_from_delete)); // on her moment she may delete it
        StandIn.tap(dialog().findViewById(com.cuechat.voice.group.R.id.dialog_right_btn));
        // The server's count reaches 0, so her reply went along with Bob's deleted comment.
        StandIn.idleUntil(() -> HttpExtendsKt.getIPost().feedGet(feed.id).blockingFirst().result.comments == 0);
        // Row 1 is then either gone or no longer a comment row.
        StandIn.idleUntil(() -> list.findViewHolderForAdapterPosition(1) == null
                || list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.comment_content) == null);
    }

    @Test
    public void aCommentAfterAReplyIsANewComment() throws Exception {
        Feed feed = bobsMomentWithHisComment("8613800000026", "Tea", "Hot");
        DynamicDetailActivity detail = detail(feed);
        RecyclerView list = ((com.lt.ltviewsx.lt_recyclerview.LTRecyclerView) detail.findViewById(R.id.rc)).getRecyclerView();
        StandIn.tap(firstComment(list).findViewById(R.id.comment_content)); // reply to Bob
        ((EditText) detail.findViewById(R.id.nearby_comment_et)).setText("Yes");
        StandIn.tap(detail.findViewById(R.id.sendBtn));
        StandIn.idleUntil(() -> HttpExtendsKt.getIPost().feedGet(feed.id).blockingFirst().result.comments == 2);
        StandIn.tapText(detail.getWindow().getDecorView(), detail.getString(R.string.f26_comment)); // then a comment of her own
        ((EditText) detail.findViewById(R.id.nearby_comment_et)).setText("Green tea");
        StandIn.tap(detail.findViewById(R.id.sendBtn));
        // The count reaches 3: Bob's comment, her reply and her new comment.
        StandIn.idleUntil(() -> HttpExtendsKt.getIPost().feedGet(feed.id).blockingFirst().result.comments == 3);
        java.util.List<com.zalrorel.winkchat.model.beans.Comment> top = HttpExtendsKt.getIPost()
                .commentSearch("feed", feed.id, 0L, null, 10).blockingFirst().result.comments;
        assertEquals(2, top.size()); // Bob's and hers, no reply target
        // The order of top-level comments is not fixed here, so either place is accepted.
        assertTrue("Green tea".equals(top.get(0).content) || "Green tea".equals(top.get(1).content));
    }

    /** A picture of thin red and blue stripes: sharp, they show apart; blurred, they run together. */
    private static File stripes(String name) throws Exception {
        // 8-pixel stripes across 480 pixels, 60 in all: x 0–7 red, 8–15 blue, and so on.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 480; x++) for (int y = 0; y < 320; y++) bitmap.setPixel(x, y, x / 8 % 2 == 0 ? 0xffff0000 : 0xff0000ff);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The share of the view's drawn pixels that are plainly red or plainly blue. */
    private static float sharp(View view) {
        // Renders the view into a bitmap of its own size, so the view must be laid out; a zero
        // width or height makes createBitmap throw.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(shown));
        int plain = 0, all = 0;
        // Samples every fifth pixel both ways. A pixel counts as plain when red and blue differ by
        // more than 160, so pure red (255 against 0) counts and an even mix (about 128 against
        // 127) does not. A 300×200 view gives 60 × 40 = 2400 samples.
        for (int x = 0; x < shown.getWidth(); x += 5) for (int y = 0; y < shown.getHeight(); y += 5) {
            int c = shown.getPixel(x, y);
            all++;
            if (Math.abs(android.graphics.Color.red(c) - android.graphics.Color.blue(c)) > 160) plain++;
        }
        return plain / (float) all;
    }

    @Test
    public void aPrivatePhotoUnlockedWithCoinsShowsUnblurred() throws Exception {
        CacheManager.INSTANCE.put("http_token", standIn.register("8613800000027", "Bob", "secret2"));
        publish("Sand", false, pictureFile("t.png", 0xff808080), pictureFile("u.png", 0xff808080)); // every test's server has one port:
        Feed bobs = publish("Shells", false, stripes("s.png")); // past the first addresses, which earlier tests' open viewers keep in Glide
        // The bracketed id list marks Bob's striped photo as private.
        HttpExtendsKt.getIPost().setPrivate("[" + bobs.medias.get(0).id + "]", 1, null).blockingFirst();
        CacheManager.INSTANCE.put("http_token", ann);
        // Ann's coins are set to 30 on the server. The wait makes sure the app's copy of her
        // profile shows the 30 before the unlock checks it.
        standIn.server.api().coins(UserManager.getInstance().getUserId(), 30);
        StandIn.idleUntil(() -> "30".equals(UserManager.getInstance().getUserInfo().coin));
        Feed feed = HttpExtendsKt.getIPost().feedGet(bobs.id).blockingFirst().result;
        // Seen by Ann, Bob's private photo comes locked.
        assertTrue(feed.medias.get(0).locked);
        DynamicDetailActivity detail = detail(feed);
        ViewGroup nine = detail.findViewById(R.id.nine_image_group);
        StandIn.idleUntil(() -> nine.getChildCount() == 1);
        StandIn.tap(nine.getChildAt(0));
        ActivePhotosActivity viewer = started(detail, ActivePhotosActivity.class);
        androidx.viewpager.widget.ViewPager pages = viewer.findViewById(R.id.vp);
        StandIn.settle();
        // Fewer than 0.2 of the samples are plain, so the stripes have run together.
        assertTrue(sharp(pages) < 0.2f); // blurred
        // Tapping the photo offers the unlock, and its coin choice is taken.
        StandIn.tap(pages.getChildAt(0).findViewById(R.id.ivPhoto));
        StandIn.tapText(dialog(), viewer.getString(R.string.App_UnlockWithCoin));
        StandIn.idleUntil(() -> sharp(pages) > 0.5f);
        assertFalse(HttpExtendsKt.getIPost().feedGet(feed.id).blockingFirst().result.medias.get(0).locked);
        // 30 − 20: the unlock took 10 coins.
        assertEquals(20, HttpExtendsKt.getIPost().rxGetMyMoneyInfo().blockingFirst().result.getCoin());
    }

    /** Publishes a moment with these files uploaded as the writing page uploads them (photos, or one video). */
    private static Feed publish(String text, boolean video, File... files) {
        // Uploads each file as the writing page does and collects the ids, comma-separated. Photo
        // ids 3 and 4 give "[3,4]" as the photo argument, and a video's id goes unbracketed into
        // the video argument. With no files the photo argument is "[]". Returns the newest moment
        // in the feed, taken as the one just made.
        StringBuilder ids = new StringBuilder();
        for (File file : files) {
            RequestBody body = RequestBody.create(MediaType.parse(video ? "video/*" : "image/*"), file);
            long id = video ? HttpExtendsKt.getIPost().newUploadVideo(new java.util.HashMap<>(), MultipartBody.Part.createFormData("video", "v.mp4", body)).blockingFirst().result.id
                    : HttpExtendsKt.getIPost().newUploadPhoto(MultipartBody.Part.createFormData("photo", "p.png", body)).blockingFirst().result.getId();
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        }
        HttpExtendsKt.getIPost().publishActivityOrDynamic(1, text, video ? "" : "[" + ids + "]", video ? ids.toString() : "", "", "", "").blockingFirst();
        return HttpExtendsKt.getIPost().feedList("", 1, 0, "", 0, 0L, 6).blockingFirst().result.feeds.get(0);
    }

    private static <T extends android.app.Activity> T started(android.app.Activity from, Class<T> type) throws Exception {
        Intent[] next = new Intent[1];
        // Each poll pops a recorded start, so earlier ones are dropped until one names this class;
        // intents without a component, such as implicit ones, are passed over. The match is then
        // built, set up and made visible.
        StandIn.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, next[0]).setup().visible().get();
    }

    @Test
    public void aMomentsPhotoOpensInThePreview() throws Exception {
        Feed feed = publish("Two shells", false, pictureFile("c.png", 0xff000080), pictureFile("d.png", 0xff008000));
        DynamicDetailActivity detail = detail(feed);
        ViewGroup nine = detail.findViewById(R.id.nine_image_group);
        StandIn.idleUntil(() -> nine.getChildCount() == 2);
        // The second photo is tapped, so the viewer opens on it and reads "2/2".
        StandIn.tap(nine.getChildAt(1));
        ActivePhotosActivity preview = started(detail, ActivePhotosActivity.class);
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.tvIndex)).getText().toString());
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) preview.findViewById(R.id.vp)).getAdapter().getCount());
        StandIn.tap(preview.findViewById(R.id.ivGood)); // liked from the viewer
        StandIn.idleUntil(() -> "1".contentEquals(((TextView) preview.findViewById(R.id.tvGood)).getText()));
        assertTrue(HttpExtendsKt.getIPost().feedGet(feed.id).blockingFirst().result.liked);
        StandIn.tap(preview.findViewById(R.id.ivComment)); // its comments, on the moment's detail
        // The detail page started from the viewer carries the same moment in its "data" extra.
        assertEquals(feed.id, ((Feed) started(preview, DynamicDetailActivity.class).getIntent().getSerializableExtra("data")).id);
        StandIn.tap(preview.findViewById(R.id.ivBack));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aMomentsVideoPlaysInThePlayer() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        java.nio.file.Files.write(clip.toPath(), new byte[2048]);
        // Uploaded as a video through the API. Zero bytes suffice, as playback is described to
        // ShadowMediaPlayer below.
        Feed feed = publish("Waves", true, clip);
        // Tells the shadow player that the server URL is a 5000 ms clip, which the duration label
        // shows as "00:05".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(feed.video.url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        DynamicDetailActivity detail = detail(feed);
        StandIn.tap(detail.findViewById(R.id.feed_active_video_img));
        ActivePhotosActivity player = started(detail, ActivePhotosActivity.class);
        // The player is the VideoPlayFragment held in the fl container.
        VideoPlayFragment fragment = (VideoPlayFragment) player.getSupportFragmentManager().findFragmentById(com.cuechat.voice.group.R.id.fl);
        KSYTextureView video = fragment.getView().findViewById(R.id.player);
        StandIn.idleUntil(video::isPlaying);
        StandIn.idleUntil(() -> "00:05".contentEquals(((TextView) fragment.getView().findViewById(R.id.tv_dur)).getText()));
        StandIn.tap(fragment.getView().findViewById(com.cuechat.voice.group.R.id.iv_close));
        assertTrue(player.isFinishing());
    }

    /** A photo put into my album's empty cell at this place: take, photo or video, then the system's picker. */
    private static void addToAlbum(MyAlbumActivity album, RecyclerView grid, int cell, Uri photo) throws Exception {
        // Taps the cell once it is shown, then goes album → picker → system picker and hands each
        // result back. The album count must then reach cell + 1, so cells are filled in order:
        // cell 0 gives 1, cell 1 gives 2.
        StandIn.idleUntil(() -> grid.getChildAt(cell) != null && grid.getChildAt(cell).isShown());
        StandIn.tap(grid.getChildAt(cell).findViewById(R.id.album));
        StandIn.tap(dialog().findViewById(R.id.photo));
        ShadowActivity.IntentForResult toPicker = toPicker(album);
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, toPicker.intent).setup().get();
        ShadowActivity.IntentForResult toSystem = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(toSystem.intent, Activity.RESULT_OK, new Intent().setData(photo));
        StandIn.idleUntil(picker::isFinishing);
        shadowOf(album).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        StandIn.idleUntil(() -> com.zalrorel.winkchat.manager.AlbumManager.getInstance().getAlbums(true).size() == cell + 1);
    }

    @Test
    public void photosAddedToMyAlbumShowThereAndTheSecondOpensInItsPreview() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyAlbumActivity album = Robolectric.buildActivity(MyAlbumActivity.class).setup().visible().get();
        RecyclerView grid = album.findViewById(R.id.recycler_view);
        addToAlbum(album, grid, 0, picture("e.png", 0xff800000));
        addToAlbum(album, grid, 1, picture("f.png", 0xff008000));
        // Both photos are in her album on the server.
        assertEquals(2, HttpExtendsKt.getIPost().getAlbum(UserManager.getInstance().getUserId()).blockingFirst().result.medias.size());

        StandIn.idleUntil(() -> grid.getChildAt(1) != null && grid.getChildAt(1).isShown());
        StandIn.tap(grid.getChildAt(1).findViewById(R.id.album)); // the second photo opens its preview
        PreviewAlbumActivity preview = started(album, PreviewAlbumActivity.class);
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.num_alert)).getText().toString());
        RecyclerView strip = preview.findViewById(R.id.bottomview); // their thumbnails under the photo
        // The strip shows two thumbnails, each narrower than the strip itself.
        StandIn.idleUntil(() -> strip.getChildCount() == 2 && strip.getChildAt(0).getWidth() < strip.getWidth());
        StandIn.tap(preview.findViewById(com.cuechat.voice.group.R.id.close));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void giftsGivenToMeShowInTheGiftMessages() throws Exception {
        String me = UserManager.getInstance().getUserId();
        String bob = standIn.register("8613800000030", "Bob", "secret2");
        CacheManager.INSTANCE.put("http_token", bob);
        // Bob gets 10 coins on the server for his two gifts; his id comes from login with his
        // token.
        standIn.server.api().coins(HttpExtendsKt.getIPost().login(bob, "{}").blockingFirst().result.userid, 10);
        for (int gift = 1; gift <= 2; gift++) { // the chat's gift panel, twice
            // Sent synchronously with execute(); gift ids 1 and 2 each go to Ann once.
            assertTrue(HttpExtendsKt.getIPost().giftDonate(me, gift, 1, false, 1, "", "chat", 0L, false).execute().body().isOk());
        }
        CacheManager.INSTANCE.put("http_token", ann);
        com.zalrorel.winkchat.view.MainHomeActivity main = Robolectric.buildActivity(com.zalrorel.winkchat.view.MainHomeActivity.class).setup().visible().get();
        com.zalrorel.winkchat.view.fragment.MessageFragment2 tab = com.zalrorel.winkchat.view.msg.Fingers.messagesTab(main);
        RecyclerView rows = ((com.lt.ltviewsx.lt_recyclerview.LTRecyclerView) tab.requireView().findViewById(R.id.msgRecyclerView)).getRecyclerView();
        String gifts = tab.getString(R.string.IM_GiftMessage);
        // Fingers finds the messages tab and taps the row titled with the gift message label; that
        // row starts SystemMessageActivity.
        com.zalrorel.winkchat.view.msg.Fingers.tapRow(rows, gifts);
        com.zalrorel.winkchat.view.msg.SystemMessageActivity notices = started(main, com.zalrorel.winkchat.view.msg.SystemMessageActivity.class);
        RecyclerView cards = notices.findViewById(R.id.msgRecyclerView);
        // Two gift cards, the second of them naming Bob.
        StandIn.idleUntil(() -> cards.getChildCount() == 2 && StandIn.findText(cards.getChildAt(1), "Bob") != null);
    }

    @Test
    public void theMapOfAPlaceRoutesThroughAnInstalledMapApp() throws Exception {
        android.content.ComponentName route = new android.content.ComponentName("com.autonavi.minimap", "com.autonavi.minimap.Route");
        // A single activity with a VIEW filter on the route URI scheme is registered, so the map
        // page finds exactly one routing app.
        org.robolectric.shadows.ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        apps.addActivityIfNotPresent(route); // one map app on the device
        android.content.IntentFilter routes = new android.content.IntentFilter(Intent.ACTION_VIEW);
        routes.addCategory(Intent.CATEGORY_DEFAULT);
        routes.addDataScheme("amapuri");
        apps.addIntentFilterForActivity(route, routes);
        com.zalrorel.winkchat.module.map.AmapMapActivity map = Robolectric.buildActivity(com.zalrorel.winkchat.module.map.AmapMapActivity.class,
                new Intent().putExtra("LAT", 31.24).putExtra("LNG", 121.49).putExtra("ADDRESS", "The Bund")).setup().visible().get();
        assertEquals("The Bund", ((TextView) map.findViewById(R.id.amap_building_label)).getText().toString());
        StandIn.tap(map.findViewById(R.id.map_nav_btn));
        android.app.Dialog choices = ShadowDialog.getLatestDialog();
        // With only that app present, the check expects the other choice hidden; the remaining
        // choice is tapped.
        assertEquals(View.GONE, choices.findViewById(R.id.dialog_nav_baidu).getVisibility());
        StandIn.tap(choices.findViewById(R.id.dialog_nav_gaode));
        Intent[] nav = new Intent[1];
        // The route intent is addressed to the registered app's package. Its data carries the
        // extras' latitude, longitude and address, percent-encoded with the space as %20.
        StandIn.idleUntil(() -> (nav[0] = shadowOf(map).getNextStartedActivity()) != null && "com.autonavi.minimap".equals(nav[0].getPackage()));
        assertEquals("amapuri://route/plan/?dlat=31.24&dlon=121.49&dname=The%20Bund&dev=0&t=0", nav[0].getDataString());
    }

    /** Bob's private photo in the media preview, opened with no scene: the coin button names the price that its unlock checks and takes. */
    @Test
    public void aLockedPhotoInTheMediaPreviewNamesThePriceItsUnlockTakes() throws Exception {
        CacheManager.INSTANCE.put("http_token", standIn.register("8613800000032", "Bob", "secret2"));
        Feed bobs = publish("Pebbles", false, pictureFile("p.png", 0xff806040));
        HttpExtendsKt.getIPost().setPrivate("[" + bobs.medias.get(0).id + "]", 1, null).blockingFirst();
        CacheManager.INSTANCE.put("http_token", ann);
        // The locked media as Ann receives them from the server, copied into an ArrayList for the
        // Builder.
        java.util.ArrayList<com.zalrorel.winkchat.model.beans.Media> medias = new java.util.ArrayList<>(HttpExtendsKt.getIPost().feedGet(bobs.id).blockingFirst().result.medias);
        assertTrue(medias.get(0).locked);
        com.zalrorel.winkchat.view.friend.PreviewMediaActivity preview = Robolectric.buildActivity(com.zalrorel.winkchat.view.friend.PreviewMediaActivity.class,
                new com.zalrorel.winkchat.view.friend.PreviewMediaActivity.Builder().setMedias(medias).build(RuntimeEnvironment.getApplication())).setup().visible().get();
        // The coin button appears once the preview shows the locked photo.
        StandIn.idleUntil(() -> preview.findViewById(R.id.priview_locked_coin_btn) != null && preview.findViewById(R.id.priview_locked_coin_btn).isShown());
        // the stand-in's price of a private photo (config media.coin1), which the unlock compares with the balance and takes
        assertEquals(preview.getString(R.string.UserInfo_PriviewLockedCoinLabelPhoto, "10"),
                ((TextView) preview.findViewById(R.id.priview_locked_coin_btn)).getText().toString());
    }

    /** A private video in the media preview, not unlocked by her: rebuilt as a turned device rebuilds it, the page still offers the unlock. */
    @Test
    public void aLockedVideoInTheMediaPreviewStillOffersItsUnlockWhenThePageIsRebuilt() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tide.mp4");
        java.nio.file.Files.write(clip.toPath(), new byte[2048]);
        // Media built by hand: type 2, a local file as its video URL, private and locked.
        com.zalrorel.winkchat.model.beans.Media video = new com.zalrorel.winkchat.model.beans.Media();
        video.video = new com.zalrorel.winkchat.model.beans.Video();
        video.video.url = clip.getAbsolutePath(); // a file of its own: the thumbnail strip's load leaves no other test's address in Glide's cache
        video.type = 2;
        video.isPrivate = video.locked = true; // as another's private media comes from the server until she unlocks it
        // Describes the file to the shadow player as a 5000 ms clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.video.url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        java.util.ArrayList<com.zalrorel.winkchat.model.beans.Media> medias = new java.util.ArrayList<>();
        medias.add(video);
        // The controller is kept so the page can be recreated. page.get() is called anew each
        // time, because recreate replaces the activity.
        org.robolectric.android.controller.ActivityController<com.zalrorel.winkchat.view.friend.PreviewMediaActivity> page = Robolectric.buildActivity(
                com.zalrorel.winkchat.view.friend.PreviewMediaActivity.class,
                new com.zalrorel.winkchat.view.friend.PreviewMediaActivity.Builder().setMedias(medias).build(RuntimeEnvironment.getApplication())).setup().visible();
        String offer = page.get().getString(R.string.AlbumBrowser_VipTip); // she is no VIP
        StandIn.idleUntil(() -> page.get().findViewById(R.id.priview_locked_vip_btn) != null
                && offer.contentEquals(((TextView) page.get().findViewById(R.id.priview_locked_vip_btn)).getText()));
        // Rebuilds the activity the way a configuration change does.
        page.recreate();
        StandIn.idleUntil(() -> page.get().findViewById(R.id.priview_locked_vip_btn) != null);
        // Idled once more so the rebuilt page's late updates land before the text is compared.
        ShadowLooper.idleMainLooper();
        assertEquals(offer, ((TextView) page.get().findViewById(R.id.priview_locked_vip_btn)).getText().toString());
        assertEquals(View.VISIBLE, page.get().findViewById(R.id.priview_locked_info_layout).getVisibility());
    }

    /** A liked moment's video, opened on the video page as the likes list opens it: rebuilt as a turned device rebuilds it, the page still plays that video. */
    @Test
    public void aMomentsVideoPageStillPlaysItsVideoWhenThePageIsRebuilt() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "reef.mp4");
        java.nio.file.Files.write(clip.toPath(), new byte[2048]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        java.util.ArrayList<Object> videos = new java.util.ArrayList<>(); // the liked moment, as the server sends it
        // Gson builds the liked moment from JSON holding only an id and the video URL.
        videos.add(new com.google.gson.Gson().fromJson("{\"id\":\"7\",\"video\":{\"url\":\"" + clip.getAbsolutePath() + "\"}}", com.zalrorel.winkchat.model.beans.Moment.result.class));
        // PLAY_ID 0 opens the first and only entry of VIDEO_LIST.
        org.robolectric.android.controller.ActivityController<com.zalrorel.winkchat.view.vod.VodShowActivity> page = Robolectric.buildActivity(com.zalrorel.winkchat.view.vod.VodShowActivity.class,
                new Intent().putExtra(com.zalrorel.winkchat.view.vod.VodShowActivity.PLAY_ID, 0).putExtra(com.zalrorel.winkchat.view.vod.VodShowActivity.VIDEO_LIST, videos)).setup().visible();
        // Plays when the pager's first child is the video view, shown and playing; the same check
        // runs before and after the recreate.
        java.util.concurrent.Callable<Boolean> plays = () -> {
            View shown = ((ViewGroup) page.get().findViewById(R.id.vod_show_viewpager)).getChildAt(0);
            return shown instanceof com.zalrorel.winkchat.view.iwidget.WCVideoPlayView && shown.isShown() && ((com.zalrorel.winkchat.view.iwidget.WCVideoPlayView) shown).isPlaying();
        };
        StandIn.idleUntil(plays);
        page.recreate();
        StandIn.idleUntil(plays);
    }
}

