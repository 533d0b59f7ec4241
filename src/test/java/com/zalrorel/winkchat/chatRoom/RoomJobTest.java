package com.zalrorel.winkchat.chatRoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.ConfigUtilKt;
import com.zalrorel.winkchat.model.beans.LoginData;
import com.zalrorel.winkchat.model.beans.RoomListItem;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity;
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager;
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle;
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Rooms: create one on the create screen and find it in the list and by its number; a locked room; the notice. */
@RunWith(RobolectricTestRunner.class)
public class RoomJobTest {
    private StandIn standIn;
    private String mainName;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        mainName = Thread.currentThread().getName();
        Thread.currentThread().setName("main"); // as on a device; the app's toasts show on "main" only
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        if (RoomInfoManager.getInstance() != null) RoomInfoManager.getInstance().destroy();
        UserManager.getInstance().exit(); // signs out and closes the screens, so the next test starts anew
        AppManager.getAppManager().finishAllActivity();
        Thread.currentThread().setName(mainName);
        standIn.stop();
    }

    private void signIn(String phone, String name) throws Exception {
        String token = standIn.register(phone, name, "secret1");
        CacheManager.INSTANCE.put("http_token", token);
        ConfigUtilKt.initStaticConfig(); // as UserManager.refreshUserInfo does before its login request
        LoginData data = HttpExtendsKt.iPost().login(token, "{}").blockingFirst().result;
        data.serverToken = token;
        UserManager.getInstance().loginSuccess(data);
    }

    /** The main home, where the room lists and the room search live. */
    private static BaseActivity home() throws Exception {
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        StandIn.idleUntil(() -> true);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        return home;
    }

    /** The text of the app's latest toast (IToast: a view of its own). */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    private static Intent nextStarted(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        StandIn.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The row at position, scrolled into view. */
    private static android.view.View row(androidx.recyclerview.widget.RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        StandIn.idleUntil(() -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A picture, as the system's content picker hands it over. */
    private static android.net.Uri picture(int color) throws Exception {
        java.io.File file = java.io.File.createTempFile("pick", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return android.net.Uri.fromFile(file);
    }

    /** Runs the picker screen the activity started (a pick of chosen, or a crop) and hands its result back. */
    private static void runPicker(Activity from, android.net.Uri chosen) throws Exception {
        Intent started = nextStarted(from);
        assertEquals(com.luck.picture.lib.PictureSelectorActivity.class.getName(), started.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(com.luck.picture.lib.PictureSelectorActivity.class, started).setup().get();
        Intent system = shadowOf(picker).getNextStartedActivity();
        if (system != null) {
            assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
            shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(chosen));
        }
        StandIn.idleUntil(picker::isFinishing);
        shadowOf(from).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void aRoomMadeOnTheCreateScreenIsListedAndFoundByItsNumber() throws Exception {
        signIn("8613800000011", "Ann");
        CreateChatRoomActivity create = Robolectric.buildActivity(CreateChatRoomActivity.class).setup().get();
        while (shadowOf(create).getNextStartedActivity() != null) ; // the home that signing in opened
        ((EditText) create.findViewById(R.id.tv_name)).setText("Ann's music");
        TagFlowLayout labels = create.findViewById(R.id.id_flowlayout);
        labels.getChildAt(1).performClick(); // "Music": label 0 is never offered
        assertTrue(create.findViewById(R.id.tv_begin).isEnabled());
        create.findViewById(R.id.tv_begin).performClick();

        Intent room = nextStarted(create);
        assertEquals(AudioRoomActivity.class.getName(), room.getComponent().getClassName());
        ChatRoomBean made = room.getParcelableExtra("roomInfo");
        assertEquals(made.roomid, UserManager.getInstance().getUserInfo().self_roomid);

        List<ChatRoomBean> music = HttpExtendsKt.iPost().getRoomList(20, 0, 2).blockingFirst().result.rooms.rooms;
        assertEquals(1, music.size());
        assertEquals("Ann's music", music.get(0).name);
        assertTrue(HttpExtendsKt.iPost().getRoomList(20, 0, 1).blockingFirst().result.rooms.rooms.isEmpty());

        BaseActivity home = home();
        SearchChatroomDialog search = new SearchChatroomDialog(home);
        ((EditText) search.getInflate().findViewById(R.id.et_pwd)).setText(String.valueOf(made.roomid));
        search.getInflate().findViewById(R.id.tv_ok).performClick();
        Intent entered = nextStarted(home);
        assertEquals(made.roomid, ((ChatRoomBean) entered.getParcelableExtra("roomInfo")).roomid);
    }

    @Test
    public void searchingANumberWithNoRoomSaysSo() throws Exception {
        signIn("8613800000012", "Bob");
        BaseActivity home = home();
        SearchChatroomDialog search = new SearchChatroomDialog(home);
        ((EditText) search.getInflate().findViewById(R.id.et_pwd)).setText("99999");
        search.getInflate().findViewById(R.id.tv_ok).performClick();
        StandIn.idleUntil(() -> !search.getDialog().isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aLockedRoomLetsInOnlyWithItsPassword() throws Exception {
        signIn("8613800000013", "Cid");
        int roomId = HttpExtendsKt.iPost().createChatRoom("Cid's den", "", 0, 1, "4321", 0, false).blockingFirst().result.roomid;
        signIn("8613800000014", "Dee");

        BaseActivity home = home();
        RoomUtils.enterRoom(home, roomId);
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog ask = ShadowDialog.getLatestDialog();
        EditText pwd = ask.findViewById(R.id.et_pwd);

        pwd.setText("1111");
        ask.findViewById(R.id.tv_ok).performClick();
        String wrong = home.getString(R.string.Chat_PasswordError);
        StandIn.idleUntil(() -> wrong.equals(toast()));
        assertTrue(ask.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        pwd.setText("4321");
        Thread.sleep(600); // the button ignores a second tap within 500 ms
        ask.findViewById(R.id.tv_ok).performClick();
        Intent room = nextStarted(home);
        assertEquals("4321", room.getStringExtra("pwd"));
        assertFalse(ask.isShowing());
    }

    @Test
    public void theHostEditsTheNoticeInRoomSettings() throws Exception {
        signIn("8613800000015", "Eve");
        ChatRoomBean made = HttpExtendsKt.iPost().createChatRoom("Eve's room", "old notice", 0, 1, "", 0, false).blockingFirst().result;
        RoomInfoManager.init(made);
        RoomInfoManager.getInstance().setUserStyle(RoomUserStyle.HOST);

        RoomSettingActivity settings = Robolectric.buildActivity(RoomSettingActivity.class,
                new Intent().putExtra("roomId", made.roomid)).setup().get();
        TextView notice = settings.findViewById(R.id.tv_gg);
        StandIn.idleUntil(() -> "old notice".equals(notice.getText().toString()));
        notice.performClick();
        Intent edit = shadowOf(settings).getNextStartedActivity();
        NoticeEditActivity editor = Robolectric.buildActivity(NoticeEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.et)).setText("Songs at nine");
        editor.findViewById(R.id.tvRight).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(settings).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        settings.findViewById(R.id.tv_begin).performClick();
        StandIn.idleUntil(() -> HttpExtendsKt.iPost().getRoom(made.roomid).blockingFirst().result.announcement.equals("Songs at nine"));
        assertEquals("Eve's room", HttpExtendsKt.iPost().getRoom(made.roomid).blockingFirst().result.name);
    }

    @Test
    public void roomsEnteredAreRecentAndTheBusiestLeadsThePopularList() throws Exception {
        signIn("8613800000016", "Fay");
        int quiet = HttpExtendsKt.iPost().createChatRoom("Fay's room", "", 0, 1, "", 0, false).blockingFirst().result.roomid;
        signIn("8613800000017", "Gus");
        int busy = HttpExtendsKt.iPost().createChatRoom("Gus's room", "", 0, 1, "", 0, false).blockingFirst().result.roomid;
        HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(busy), false, "", 0).blockingFirst();
        signIn("8613800000018", "Hal");
        HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(quiet), false, "", 0).blockingFirst();
        HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(busy), false, "", 0).blockingFirst();

        BaseActivity home = home();
        RecentRoomListFragment recent = new RecentRoomListFragment();
        RoomListItem[] mine = {new RoomListItem()};
        recent.setDataCallback(item -> mine[0] = item);
        RoomListFragment popular = new RoomListFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, recent).add(android.R.id.content, popular).commitNow();
        StandIn.idleUntil(() -> recent.getMAdapter().getData().size() == 2 && popular.getMAdapter().getData().size() == 2);
        assertEquals(busy, recent.getMAdapter().getData().get(0).roomid); // the latest entered first
        assertEquals(quiet, recent.getMAdapter().getData().get(1).roomid);
        assertNull(mine[0]); // Hal has no room of his own
        assertEquals("Gus's room", popular.getMAdapter().getData().get(0).name); // two inside, none in Fay's
    }

    @Test
    public void myRoomTabsShowMyRoomAndTheRoomsOfThoseIFollow() throws Exception {
        signIn("8613800000019", "Ivy");
        String ivy = UserManager.getInstance().getUserId();
        HttpExtendsKt.iPost().createChatRoom("Ivy's room", "", 0, 2, "", 0, false).blockingFirst();
        signIn("8613800000020", "Jon");
        HttpExtendsKt.iPost().createChatRoom("Jon's room", "", 0, 1, "", 0, false).blockingFirst();
        HttpExtendsKt.iPost().follow(ivy, 0).blockingFirst();

        BaseActivity home = home();
        MyRoomFragment mine = new MyRoomFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        TextView myRoom = mine.getView().findViewById(R.id.myRoomLayout).findViewById(R.id.roomName);
        mine.getView().findViewById(R.id.tvFollow).performClick();
        RoomFollowBaseFragment followed = mine.fragments.get(1);
        StandIn.idleUntil(() -> "Jon's room".equals(myRoom.getText().toString()) && followed.getMAdapter().getData().size() == 1);
        assertEquals("Ivy's room", followed.getMAdapter().getData().get(0).name);
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) mine.getView().findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void theDiscoverPageOpensRoomsByCountryAndByLabelAndItsBannerEntersARoom() throws Exception {
        signIn("8613800000021", "Kim");
        HttpExtendsKt.iPost().setCountry("EG").blockingFirst();
        int music = HttpExtendsKt.iPost().createChatRoom("Kim's music", "", 0, 2, "", 0, false).blockingFirst().result.roomid;
        standIn.server.api().addBanner(2, "winkchat://chatroom/enter?room_id=" + music);
        signIn("8613800000022", "Lea");
        HttpExtendsKt.iPost().createChatRoom("Lea's chat", "", 0, 1, "", 0, false).blockingFirst();

        BaseActivity home = home();
        DiscoveryFragment discover = new DiscoveryFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, discover).commitNow();
        androidx.recyclerview.widget.RecyclerView list =
                ((com.lt.ltviewsx.lt_recyclerview.LTRecyclerView) discover.getView().findViewById(R.id.rc)).getRecyclerView();
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() > 4 && list.findViewById(R.id.rvList) != null);
        androidx.recyclerview.widget.RecyclerView countries = list.getChildAt(0).findViewById(R.id.rvList);
        StandIn.idleUntil(() -> countries.getChildCount() == 6);
        countries.getChildAt(0).performClick(); // Kim's country comes first, then the padding
        Intent byCountry = nextStarted(home);
        assertEquals("EG", byCountry.getStringExtra("countryId"));
        LoadLiveRoomsByTypeActivity rooms = Robolectric.buildActivity(LoadLiveRoomsByTypeActivity.class, byCountry).setup().get();
        RoomListByTypeFragment found = (RoomListByTypeFragment) rooms.getSupportFragmentManager().findFragmentById(R.id.container);
        StandIn.idleUntil(() -> found.getMAdapter().getData().size() == 1);
        assertEquals("Kim's music", found.getMAdapter().getData().get(0).name);

        androidx.recyclerview.widget.RecyclerView labels = row(list, 1).findViewById(R.id.rvList);
        row(labels, 1).findViewById(R.id.tvLabel).performClick(); // "Music"
        Intent byLabel = nextStarted(home);
        LoadLiveRoomsByTypeActivity musicRooms = Robolectric.buildActivity(LoadLiveRoomsByTypeActivity.class, byLabel).setup().get();
        RoomListByTypeFragment inMusic = (RoomListByTypeFragment) musicRooms.getSupportFragmentManager().findFragmentById(R.id.container);
        StandIn.idleUntil(() -> inMusic.getMAdapter().getData().size() == 1);
        assertEquals(music, inMusic.getMAdapter().getData().get(0).roomid);

        row(list, 2).performClick(); // the banner
        Intent entered = nextStarted(home);
        assertEquals(music, ((ChatRoomBean) entered.getParcelableExtra("roomInfo")).roomid);
    }

    @Test
    public void aRoomMadeWithAPickedCoverThenGetsAPickedBackground() throws Exception {
        signIn("8613800000023", "Max");
        CreateChatRoomActivity create = Robolectric.buildActivity(CreateChatRoomActivity.class).setup().get();
        while (shadowOf(create).getNextStartedActivity() != null) ;
        long ownPhoto = create.getCoverPhotoId();
        create.findViewById(R.id.iv_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSelectPhoto).performClick();
        runPicker(create, picture(0xFF3366CC)); // the pick
        runPicker(create, null); // the crop
        StandIn.idleUntil(() -> create.getCoverPhotoId() != ownPhoto);
        ((TagFlowLayout) create.findViewById(R.id.id_flowlayout)).getChildAt(0).performClick();
        create.findViewById(R.id.tv_begin).performClick();
        ChatRoomBean made = nextStarted(create).getParcelableExtra("roomInfo");
        assertEquals(create.getCoverPhotoId(), (long) made.cover.id);

        LiveRoomBgActivity backgrounds = Robolectric.buildActivity(LiveRoomBgActivity.class,
                new Intent().putExtra("id", String.valueOf(made.roomid))).setup().get();
        androidx.recyclerview.widget.RecyclerView tiles = backgrounds.findViewById(R.id.rc);
        row(tiles, 0).performClick(); // the empty tile of one's own
        runPicker(backgrounds, picture(0xFFCC6633));
        StandIn.idleUntil(() -> backgrounds.roomBgList.get(0).photo != null);
        row(tiles, 0).performClick();
        backgrounds.findViewById(R.id.tvRight).performClick();
        StandIn.idleUntil(backgrounds::isFinishing);
        String url = shadowOf(backgrounds).getResultIntent().getStringExtra("url");
        assertEquals(url, HttpExtendsKt.iPost().getRoom(made.roomid).blockingFirst().result.bg.big_url);
    }
}
