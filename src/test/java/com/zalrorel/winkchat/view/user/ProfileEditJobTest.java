/*
 * Drives the profile editor and the pages it opens in Robolectric against a StandIn server, then
 * checks each edit against the user info the server returns. Every test starts signed in as a
 * freshly registered Ann. Robolectric does not launch pages started for a result, so the helpers
 * edit, startedFor and hand build each started page from its recorded intent and deliver its
 * result back to the editor with receiveResult. Without that delivery the editor never sees the
 * change. On-screen labels are polled until they show the saved value, and only then is the server
 * asked.
 */
package com.zalrorel.winkchat.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.LoginData;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.utils.YxUtil;
import com.zalrorel.winkchat.view.iwidget.FlowLayout;
import com.zalrorel.winkchat.view.iwidget.TagView;
import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The user's own profile: what is edited on the profile editor and its pages comes back from the server. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
public class ProfileEditJobTest {
    /**
     * One server per test, started in setUp and stopped in tearDown.
     */
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        // register returns Ann's token; caching it under http_token makes the login request below
        // act for her.
        String token = standIn.register("8613800000011", "Ann", "secret1");
        CacheManager.INSTANCE.put("http_token", token);
        LoginData data = HttpExtendsKt.iPost().login(token, JSON.toJSONString(YxUtil.getInstance().getInputDevice())).blockingFirst().result;
        data.serverToken = token;
        // loginSuccess with the server's login data signs the app in, so the pages below open as
        // Ann.
        UserManager.getInstance().loginSuccess(data);
    }

    @After
    public void tearDown() {
        UserManager.getInstance().exit(); // signed out as the settings page does, for the tests that follow
        standIn.stop();
    }

    /** Clicks a row of the editor, types into the text page it opens, saves, and hands the result back. */
    private static void edit(UserInfoEditActivityNew editor, int row, String text) throws Exception {
        // Clearing recorded starts ensures the request taken below came from this row's tap.
        ShadowActivity shadow = shadowOf(editor);
        shadow.clearNextStartedActivities();
        StandIn.tap(editor.findViewById(row));
        // Polls until the tap has started a page for a result.
        StandIn.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The text page is built from the started intent, as the system would launch it.
        Activity page = Robolectric.buildActivity(UserInfoEditTextActivity.class, started.intent).setup().visible().get();
        // Only the name row is tested with empty input first: saving "" must show the name-empty
        // toast and leave the page open.
        if (row == R.id.llName) { // an empty name is refused on screen
            ((EditText) page.findViewById(R.id.et)).setText("");
            StandIn.tap(page.findViewById(R.id.tvRight));
            assertEquals(page.getString(R.string.Error_NameEmpty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            assertTrue(!page.isFinishing());
        }
        ((EditText) page.findViewById(R.id.et)).setText(text);
        // tvRight saves. The page must finish with RESULT_OK, or the assertion below fails before
        // anything reaches the editor.
        StandIn.tap(page.findViewById(R.id.tvRight));
        ShadowActivity pageShadow = shadowOf(page);
        assertEquals(Activity.RESULT_OK, pageShadow.getResultCode());
        // Hands the page's result to the editor, matched by the started intent. This delivery is
        // what makes the editor apply the new text.
        shadow.receiveResult(started.intent, pageShadow.getResultCode(), pageShadow.getResultIntent());
    }

    @Test
    public void nameAndSignatureEditedOnTheProfileComeBack() throws Exception {
        // The editor opens showing the name Ann registered with.
        UserInfoEditActivityNew editor = Robolectric.buildActivity(UserInfoEditActivityNew.class).setup().visible().get();
        TextView name = editor.findViewById(R.id.tvName);
        TextView sign = editor.findViewById(R.id.tvSign);
        assertEquals("Ann", name.getText().toString());

        edit(editor, R.id.llName, "Annie");
        StandIn.idleUntil(() -> name.getText().toString().equals("Annie"));
        edit(editor, R.id.llSign, "Singing at night");
        StandIn.idleUntil(() -> sign.getText().toString().equals("Singing at night"));

        // Read back from the server, so the assertions check what was stored rather than what the
        // screen shows.
        com.zalrorel.winkchat.model.beans.UserInfo self = HttpExtendsKt.iPost().userInfo("").blockingFirst().result;
        assertEquals("Annie", self.name);
        assertEquals("Singing at night", self.sig);
    }

    /** A job picked on its page, a tag made on the tag page, an avatar picked from the gallery: all come back from the server. */
    @Test
    public void jobTagAndAvatarSetOnTheProfileComeBack() throws Exception {
        UserInfoEditActivityNew editor = Robolectric.buildActivity(UserInfoEditActivityNew.class).setup().visible().get();
        ShadowActivity shadow = shadowOf(editor);

        // Tapping the job row starts JobSelectActivity for a result; startedFor returns that
        // request.
        ShadowActivity.IntentForResult started = startedFor(shadow, editor.findViewById(R.id.llJob));
        JobSelectActivity jobs = Robolectric.buildActivity(JobSelectActivity.class, started.intent).setup().visible().get();
        // One row of each list is picked, position 0 on the left and then 1 on the right, before
        // tvRight confirms the choice.
        clickRow(jobs.findViewById(R.id.rc_left), 0);
        clickRow(jobs.findViewById(R.id.rc_right), 1);
        StandIn.tap(jobs.findViewById(R.id.tvRight));
        hand(shadow, started, jobs);
        // The result intent carries the job's id and name. The server must store the id as career,
        // and the editor must show the name.
        String jobId = shadowOf(jobs).getResultIntent().getStringExtra("id");
        TextView job = editor.findViewById(R.id.tvJob);
        StandIn.idleUntil(() -> job.getText().toString().equals(shadowOf(jobs).getResultIntent().getStringExtra("name")));

        // The tag page is started without a result, so the plain next-started intent is used.
        shadow.clearNextStartedActivities();
        StandIn.tap(editor.findViewById(R.id.llTags));
        SelectTagActivity tags = Robolectric.buildActivity(SelectTagActivity.class, shadow.getNextStartedActivity()).setup().visible().get();
        FlowLayout flow = tags.findViewById(R.id.fl);
        StandIn.tap(flow.getChildAt(flow.getChildCount() - 1)); // the add button
        Dialog edit = ShadowDialog.getLatestDialog();
        StandIn.tap(edit.findViewById(R.id.tvOk)); // an empty tag is refused: the dialog stays, nothing is sent
        StandIn.settle();
        assertEquals(tags.getString(R.string.Wd_UserInformation), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
        // Only the add button is left in the flow layout, so no tag was added.
        assertEquals(1, flow.getChildCount());
        Thread.sleep(600); // the button takes one tap each 500 ms
        ((EditText) edit.findViewById(R.id.etContent)).setText("Night owl");
        StandIn.tap(edit.findViewById(R.id.tvOk));
        // A saved tag is placed first and selected, which makes two children: the new tag and the
        // add button.
        StandIn.idleUntil(() -> flow.getChildCount() == 2 && ((TagView) flow.getChildAt(0)).getTv().isSelected());

        // Granting storage write permission up front lets the picture flow go ahead without a
        // permission prompt.
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 300 by 200 PNG in the cache dir is the picture that the faked system picker returns.
        File picture = new File(editor.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StandIn.tap(editor.findViewById(R.id.ivAvatar));
        // Tapping the avatar shows a dialog; its select-photo entry starts the picture selector
        // for a result.
        started = startedFor(shadow, ShadowDialog.getLatestDialog().findViewById(R.id.tvSelectPhoto));
        Activity picker = Robolectric.buildActivity(PictureSelectorActivity.class, started.intent).setup().visible().get();
        // The selector starts the system content picker for a result, and that result is faked
        // with the file's Uri.
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult(); // the system's content picker
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        StandIn.idleUntil(picker::isFinishing);
        hand(shadow, started, picker);
        // The editor starts the crop on its own after the picker's result, so nothing is tapped
        // and startedFor only waits.
        started = startedFor(shadow, null); // the crop
        Activity crop = Robolectric.buildActivity(PictureSelectorActivity.class, started.intent).setup().visible().get();
        // The crop page is another PictureSelectorActivity that finishes by itself; its result is
        // handed back the same way as the picker's.
        StandIn.idleUntil(crop::isFinishing);
        hand(shadow, started, crop);
        // The URL read here is the old one. The wait ends once the app's user info holds a
        // different big photo URL.
        String before = UserManager.getInstance().getUserInfo().photo.big_url;
        StandIn.idleUntil(() -> !before.equals(UserManager.getInstance().getUserInfo().photo.big_url));

        com.zalrorel.winkchat.model.beans.UserInfo self = HttpExtendsKt.iPost().userInfo("").blockingFirst().result;
        // The server must hold the job id from the result as career, the typed tag as the first
        // tag's word, and the app's new photo URL.
        assertEquals(jobId, self.career);
        assertEquals("Night owl", self.tags.get(0).word);
        assertEquals(UserManager.getInstance().getUserInfo().photo.big_url, self.photo.big_url);
    }

    /** On one's own profile "Publish" opens the publish page; no "Follow" shows. */
    @Test
    public void publishOnOnesOwnProfileOpensThePublishPage() throws Exception {
        // Opened with Ann's own user id, so this is her own profile.
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra(UserInfoActivity.ACCOUNT_KEY, UserManager.getInstance().getUserId())).setup().visible().get();
        // Lets loading finish before visibility is checked.
        StandIn.settle();
        // The follow block must not show on one's own profile.
        assertFalse(profile.findViewById(R.id.llAttention).isShown());
        StandIn.tapText(profile.getWindow().getDecorView(), profile.getString(R.string.Publish_publish));
        // Robolectric records the start rather than opening the page, so the check is on the
        // started component's class name.
        assertEquals(com.zalrorel.winkchat.view.dynamic.activity.SelectPublishStyleActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /** Certifying with a real name and an id card number; the page then shows the number masked. */
    @Test
    public void certificationWithNameAndIdCard() throws Exception {
        CertificationActivity page = Robolectric.buildActivity(CertificationActivity.class).setup().visible().get();
        ((EditText) page.findViewById(R.id.et_real_name)).setText("Ann Lee");
        ((EditText) page.findViewById(R.id.et_id_card)).setText("11010519491231002X");
        // Submitting shows a confirmation dialog, and tapping its confirm view sends the request.
        StandIn.tap(page.findViewById(R.id.tv_certification_submit));
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_confirm_message));
        TextView secret = page.findViewById(R.id.tv_secret_id_card);
        // Polls until the masked number has been filled in.
        StandIn.idleUntil(() -> secret.length() > 0);
        // Of the 18 characters typed, the first 3 and the last 3 are kept and the 12 between are
        // shown as asterisks.
        assertEquals("110************02X", secret.getText().toString());
        // The server now marks Ann as certified.
        assertTrue(HttpExtendsKt.iPost().userInfo("").blockingFirst().result.certified);
    }

    /** Clicks the view (if any) and returns the page it starts for a result. */
    private static ShadowActivity.IntentForResult startedFor(ShadowActivity shadow, View view) throws Exception {
        // With a view, recorded starts are cleared and the view is tapped. With null, nothing is
        // tapped and the method only waits for a start already under way, as with the crop.
        if (view != null) {
            shadow.clearNextStartedActivities();
            StandIn.tap(view);
        }
        StandIn.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        // Taking the request off the shadow's queue means a later call sees only newer starts.
        return shadow.getNextStartedActivityForResult();
    }

    /** Hands a finished page's result back to the page that started it. */
    private static void hand(ShadowActivity shadow, ShadowActivity.IntentForResult started, Activity page) {
        // Passes back whatever result code and intent the page set, even if it set none.
        shadow.receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /**
     * Taps the row at that position once it is laid out, then runs the main looper so the row's
     * click handling finishes before the caller's next step.
     */
    private static void clickRow(RecyclerView list, int position) throws Exception {
        StandIn.idleUntil(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); // the next frame lays the list out
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        StandIn.tap(list.findViewHolderForAdapterPosition(position).itemView);
        ShadowLooper.idleMainLooper();
    }
}
