/*
 * Drives the room screens as a signed-in user finds them: the home's room lists and search, a
 * password dialog, room creation with a picked cover, the host's settings and backgrounds, and the
 * Discover page. Each test first signs users in and creates rooms through the server API, then
 * opens real screens and follows them through intents read with nextStarted and opened with open.
 * Results of picker and editor screens are handed back by hand with receiveResult. Waits rely on
 * StandIn.idleUntil polling a condition, and the helpers require a view to be laid out before it
 * is tapped. setUp grants the recording and storage permissions; tearDown destroys the room
 * manager if one exists, signs out and finishes every screen.
 */
package com.zalrorel.winkchat.chatRoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import android.view.View;

import java.util.List;

/** Rooms, as a person finds them from the home: the lists, search, a locked room, creating a room, its settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class RoomJobTest {
    /**
     * Started fresh in each setUp and stopped in tearDown.
     */
    private StandIn standIn;
    /**
     * The thread's own name, restored in tearDown.
     */
    private String mainName;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        mainName = Thread.currentThread().getName();
        Thread.currentThread().setName("main"); // as on a device; the app's toasts show on "main" only
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any screen opens, so the app's permission checks for audio and storage
        // pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Only tests that entered a room have a room manager; it is destroyed before signing out.
        if (RoomInfoManager.getInstance() != null) RoomInfoManager.getInstance().destroy();
        UserManager.getInstance().exit(); // signs out and closes the screens, so the next test starts anew
        AppManager.getAppManager().finishAllActivity();
        Thread.currentThread().setName(mainName);
        standIn.stop();
    }

    private void signIn(String phone, String name) throws Exception {
        // Registering returns the token that is then cached as http_token and sent as the login
        // token.
        String token = standIn.register(phone, name, "secret1");
        CacheManager.INSTANCE.put("http_token", token);
        ConfigUtilKt.initStaticConfig(); // as UserManager.refreshUserInfo does before its login request
        LoginData data = HttpExtendsKt.iPost().login(token, "{}").blockingFirst().result;
        // The token goes onto the login result before loginSuccess stores it; the user is then the
        // one later requests and screens act as.
        data.serverToken = token;
        UserManager.getInstance().loginSuccess(data);
    }

    /** The main home on screen (the Rooms tab first), where the room lists and the room search live. */
    private static BaseActivity home() throws Exception {
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().visible().get();
        // Lets the launch work run, then the loop drains whatever the home started, so
        // nextStarted(home) later sees only what a tap starts.
        StandIn.idleUntil(() -> true);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        return home;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Waits until the screen shows this text with a size, and gives its view. */
    private static TextView shown(View root, String text) throws Exception {
        TextView[] found = new TextView[1];
        // A size is required as well as the text, so a match that is not yet laid out is not
        // returned to be tapped.
        StandIn.idleUntil(() -> (found[0] = StandIn.findText(root, text)) != null && found[0].getWidth() > 0 && found[0].getHeight() > 0);
        return found[0];
    }

    /** The root of the dialog on screen that shows this view (not a loading one). */
    private static View dialogWith(int id) throws Exception {
        // The latest dialog must be showing and contain the given view; a loading dialog shown
        // first has no such view and is waited past.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The text of the app's latest toast (IToast: a view of its own). */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the app's own toast layout by toast_tv; returns null when no toast has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    private static Intent nextStarted(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        // Polls until the activity starts something and consumes that intent, so each call sees
        // the next start.
        StandIn.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Created, started, resumed and made visible, so its views get laid out.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** The row at position, scrolled into view. */
    private static View row(androidx.recyclerview.widget.RecyclerView list, int position) throws Exception {
        // Scrolls first, because a RecyclerView only has views for positions on screen, then waits
        // for layout to create the row.
        list.scrollToPosition(position);
        StandIn.idleUntil(() -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A picture, as the system's content picker hands it over. */
    private static android.net.Uri picture(int color) throws Exception {
        java.io.File file = java.io.File.createTempFile("pick", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        // A 64 by 48 image filled with one colour, written as PNG into the cache directory; the
        // file Uri is what the picker result carries.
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
        // Only PictureSelectorActivity is expected from the pick and the crop taps.
        assertEquals(com.luck.picture.lib.PictureSelectorActivity.class.getName(), started.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(com.luck.picture.lib.PictureSelectorActivity.class, started).setup().get();
        // For a pick the selector starts the system's GET_CONTENT request and is answered with the
        // chosen Uri; for a crop it starts nothing, so chosen goes unused and may be null.
        Intent system = shadowOf(picker).getNextStartedActivity();
        if (system != null) {
            assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
            shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(chosen));
        }
        // The selector finishes on its own once it has its result.
        StandIn.idleUntil(picker::isFinishing);
        // Its result is delivered to the starting screen against the original intent, as the
        // system would on return.
        shadowOf(from).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void theRoomsTabShowsTheOpenRoomsAndOpensOne() throws Exception {
        // Fay and Gus each create a room, and Hal signs in last, so the home is Hal's and lists
        // both rooms.
        signIn("8613800000011", "Fay");
        HttpExtendsKt.iPost().createChatRoom("Fay's room", "", 0, 1, "", 0, false).blockingFirst();
        signIn("8613800000012", "Gus");
        int gus = HttpExtendsKt.iPost().createChatRoom("Gus's room", "", 0, 2, "", 0, false).blockingFirst().result.roomid;
        signIn("8613800000010", "Hal");

        BaseActivity home = home();
        shown(root(home), "Fay's room");
        // Tapping a row in the list must start the room screen with that room parcelled as
        // roomInfo.
        StandIn.tap(shown(root(home), "Gus's room"));
        Intent room = nextStarted(home);
        assertEquals(AudioRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(gus, ((ChatRoomBean) room.getParcelableExtra("roomInfo")).roomid);
    }

    @Test
    public void aRoomIsFoundByItsNumberAndAnUnknownNumberIsSaid() throws Exception {
        signIn("8613800000013", "Ann");
        int made = HttpExtendsKt.iPost().createChatRoom("Ann's music", "", 0, 2, "", 0, false).blockingFirst().result.roomid;
        signIn("8613800000014", "Bob");
        BaseActivity home = home();

        StandIn.tapText(root(home), home.getString(R.string.rooms_search));
        // The search asks for the number in the same et_pwd field the password dialog uses.
        View search = dialogWith(R.id.et_pwd);
        ((EditText) search.findViewById(R.id.et_pwd)).setText("99999");
        StandIn.tapText(search, home.getString(R.string.Common_Sure));
        // An unknown number closes the dialog, shows the not-exist message and starts nothing.
        shown(root(home), home.getString(R.string.Live_LivingRoomNotExit));
        assertFalse(search.isShown());
        assertNull(shadowOf(home).getNextStartedActivity());

        Thread.sleep(600); // the search ignores a second tap within 500 ms
        StandIn.tapText(root(home), home.getString(R.string.rooms_search));
        View again = dialogWith(R.id.et_pwd);
        ((EditText) again.findViewById(R.id.et_pwd)).setText(String.valueOf(made));
        StandIn.tapText(again, home.getString(R.string.Common_Sure));
        Intent entered = nextStarted(home);
        // A known number enters that room directly.
        assertEquals(made, ((ChatRoomBean) entered.getParcelableExtra("roomInfo")).roomid);
    }

    @Test
    public void aLockedRoomLetsInOnlyWithItsPassword() throws Exception {
        signIn("8613800000015", "Cid");
        // The fifth createChatRoom argument is the password the dialog must match.
        HttpExtendsKt.iPost().createChatRoom("Cid's den", "", 0, 1, "4321", 0, false).blockingFirst();
        signIn("8613800000016", "Dee");

        BaseActivity home = home();
        StandIn.tap(shown(root(home), "Cid's den"));
        View ask = dialogWith(R.id.et_pwd);
        EditText pwd = ask.findViewById(R.id.et_pwd);
        pwd.setText("1111");
        StandIn.tapText(ask, home.getString(R.string.Common_Sure));
        String wrong = home.getString(R.string.Chat_PasswordError);
        // A wrong password is refused with a toast; the dialog stays open and no room starts.
        StandIn.idleUntil(() -> wrong.equals(toast()));
        assertTrue(ask.isShown());
        assertNull(shadowOf(home).getNextStartedActivity());

        pwd.setText("4321");
        Thread.sleep(600); // the button ignores a second tap within 500 ms
        StandIn.tapText(ask, home.getString(R.string.Common_Sure));
        Intent room = nextStarted(home);
        // The accepted password travels to the room screen as the pwd extra, and the dialog
        // closes.
        assertEquals("4321", room.getStringExtra("pwd"));
        assertFalse(ask.isShown());
    }

    @Test
    public void aRoomIsCreatedWithACoverAndALabelAndNotWithoutALabel() throws Exception {
        signIn("8613800000017", "Max");
        BaseActivity home = home();
        StandIn.tapText(root(home), home.getString(R.string.Live_CreatRoom));
        Intent started = nextStarted(home);
        CreateChatRoomActivity create = open(CreateChatRoomActivity.class, started);
        while (shadowOf(create).getNextStartedActivity() != null) ;
        // The cover id before picking; a change below shows the picked picture was taken as the
        // new cover.
        long ownPhoto = create.getCoverPhotoId();
        StandIn.tap(create.findViewById(R.id.iv_head));
        // Album choice starts the picker, then the selector starts a crop step, so runPicker is
        // run twice.
        StandIn.tapText(dialogWith(R.id.tvSelectPhoto), "Choose from album");
        runPicker(create, picture(0xFF3366CC)); // the pick
        runPicker(create, null); // the crop
        StandIn.idleUntil(() -> create.getCoverPhotoId() != ownPhoto);
        ((EditText) create.findViewById(R.id.tv_name)).setText("Max's music");

        TextView begin = create.findViewById(R.id.tv_begin);
        StandIn.tap(begin); // no label chosen: the button stays off and nothing is made
        // Without a label the button is disabled, nothing starts and the user still has no room,
        // self_roomid 0.
        assertFalse(begin.isEnabled());
        assertNull(shadowOf(create).getNextStartedActivity());
        assertEquals(0, UserManager.getInstance().getUserInfo().self_roomid);

        StandIn.tapText(root(create), "Music");
        // Choosing a label enables the button.
        assertTrue(begin.isEnabled());
        StandIn.tap(begin);
        Intent room = nextStarted(create);
        assertEquals(AudioRoomActivity.class.getName(), room.getComponent().getClassName());
        ChatRoomBean made = room.getParcelableExtra("roomInfo");
        // The new room keeps the uploaded cover id and becomes the user's own room.
        assertEquals(create.getCoverPhotoId(), (long) made.cover.id);
        assertEquals(made.roomid, UserManager.getInstance().getUserInfo().self_roomid);
        // The server's list fetched with these arguments must hold the new room first, under the
        // given name.
        List<ChatRoomBean> music = HttpExtendsKt.iPost().getRoomList(20, 0, 2).blockingFirst().result.rooms.rooms;
        assertEquals("Max's music", music.get(0).name);
    }

    @Test
    public void theHostRenamesLocksAndSetsTheNoticeAndBackgroundOfTheRoom() throws Exception {
        GameJobTest.signIn(standIn.register("8613800000018", "Eve", "secret1")); // with the IM client: the room's events
        ChatRoomBean made = HttpExtendsKt.iPost().createChatRoom("Eve's room", "old notice", 0, 1, "", 0, false).blockingFirst().result;
        // Enters the room through another test's helper so the room screen and its menu are live.
        AudioRoomActivity room = com.zalrorel.winkchat.view.audio.room.RoomPluginsJobTest.enter(made.roomid);

        StandIn.tap(room.findViewById(R.id.function_list)); // the room's menu opens the settings
        StandIn.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.Live_PopSetting));
        RoomSettingActivity settings = open(RoomSettingActivity.class, nextStarted(room));
        View screen = root(settings);
        // Tapping the current notice opens the notice editor.
        StandIn.tap(shown(screen, "old notice"));
        Intent edit = nextStarted(settings);
        NoticeEditActivity editor = open(NoticeEditActivity.class, edit);
        ((EditText) editor.findViewById(R.id.et)).setText("Songs at nine");
        StandIn.tapText(root(editor), settings.getString(R.string.Info_Save));
        assertTrue(editor.isFinishing());
        // The editor's result is handed back by hand against its intent; the settings screen then
        // shows the new notice.
        shadowOf(settings).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shown(screen, "Songs at nine");

        EditText name = settings.findViewById(R.id.tv_name);
        name.setText("Eve's lounge");
        // Locking reveals a password field, filled before saving.
        StandIn.tapText(screen, settings.getString(R.string.rooms_lock));
        ((EditText) settings.findViewById(R.id.et_pwd)).setText("2468");
        StandIn.tap(settings.findViewById(R.id.tv_begin));
        // Saving is asynchronous, so the server is polled until the notice arrives; name and
        // password are checked after that.
        StandIn.idleUntil(() -> "Songs at nine".equals(HttpExtendsKt.iPost().getRoom(made.roomid).blockingFirst().result.announcement));
        ChatRoomBean saved = HttpExtendsKt.iPost().getRoom(made.roomid).blockingFirst().result;
        assertEquals("Eve's lounge", saved.name);
        assertEquals("2468", saved.password);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // its toast, then back
        assertTrue(settings.isFinishing());
        TextView title = room.findViewById(R.id.roomName);
        // The open room's title follows the new name, so only its start is compared.
        StandIn.idleUntil(() -> title.getText().toString().startsWith("Eve's lounge")); // padded with spaces after a while

        android.widget.ImageView bg = room.findViewById(R.id.iv_bg);
        assertNull(bg.getDrawable()); // no picture yet
        // The room's menu opens the backgrounds.
        LiveRoomBgActivity backgrounds = open(LiveRoomBgActivity.class, new Intent().putExtra("id", String.valueOf(made.roomid)));
        androidx.recyclerview.widget.RecyclerView tiles = backgrounds.findViewById(R.id.rc);
        StandIn.tap(row(tiles, 0)); // the empty tile of one's own
        runPicker(backgrounds, picture(0xFFCC6633));
        // Waits until the picked picture is stored on the first tile.
        StandIn.idleUntil(() -> backgrounds.roomBgList.get(0).photo != null);
        // A second tap on the now-filled tile selects it, shown by iv_select.
        StandIn.tap(row(tiles, 0));
        assertTrue(row(tiles, 0).findViewById(R.id.iv_select).isShown());
        StandIn.tapText(root(backgrounds), settings.getString(R.string.Info_Save));
        StandIn.idleUntil(backgrounds::isFinishing);
        String url = shadowOf(backgrounds).getResultIntent().getStringExtra("url");
        // The saved URL is returned as the url result extra and equals the room's background on
        // the server.
        assertEquals(url, HttpExtendsKt.iPost().getRoom(made.roomid).blockingFirst().result.bg.big_url);
        // Waits until the room already open draws the new background.
        StandIn.idleUntil(() -> bg.getDrawable() instanceof android.graphics.drawable.LayerDrawable); // the open room shows it
    }

    @Test
    public void roomsEnteredAreRecentAndTheBusiestLeadsThePopularList() throws Exception {
        signIn("8613800000016", "Fay");
        // Both rooms are created by their owners before Hal signs in; Gus's entry and Hal's two
        // entries are made through the server.
        int quiet = HttpExtendsKt.iPost().createChatRoom("Fay's room", "", 0, 1, "", 0, false).blockingFirst().result.roomid;
        signIn("8613800000017", "Gus");
        int busy = HttpExtendsKt.iPost().createChatRoom("Gus's room", "", 0, 1, "", 0, false).blockingFirst().result.roomid;
        HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(busy), false, "", 0).blockingFirst();
        signIn("8613800000018", "Hal");
        HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(quiet), false, "", 0).blockingFirst();
        // Hal enters the quiet room first and the busy one last, so his recent list has busy
        // first.
        HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(busy), false, "", 0).blockingFirst();

        BaseActivity home = home();
        RecentRoomListFragment recent = new RecentRoomListFragment();
        // Starts non-null, so the assertNull below proves the callback ran and handed null.
        RoomListItem[] mine = {new RoomListItem()};
        recent.setDataCallback(item -> mine[0] = item);
        RoomListFragment popular = new RoomListFragment();
        // Both fragments are added over the content with commitNow, so their views exist before
        // polling their adapters.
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
        // Ivy's id, kept for Jon to follow.
        String ivy = UserManager.getInstance().getUserId();
        HttpExtendsKt.iPost().createChatRoom("Ivy's room", "", 0, 2, "", 0, false).blockingFirst();
        signIn("8613800000020", "Jon");
        HttpExtendsKt.iPost().createChatRoom("Jon's room", "", 0, 1, "", 0, false).blockingFirst();
        // Jon signs in second, has a room of his own and follows Ivy, so the tabs must show his
        // room and hers.
        HttpExtendsKt.iPost().follow(ivy, 0).blockingFirst();

        BaseActivity home = home();
        MyRoomFragment mine = new MyRoomFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        TextView myRoom = mine.getView().findViewById(R.id.myRoomLayout).findViewById(R.id.roomName);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // laid out
        // Tapping the follow tab moves the pager to page 1, the fragment listing followed users'
        // rooms.
        StandIn.tap(mine.getView().findViewById(R.id.tvFollow));
        RoomFollowBaseFragment followed = mine.fragments.get(1);
        StandIn.idleUntil(() -> "Jon's room".equals(myRoom.getText().toString()) && followed.getMAdapter().getData().size() == 1);
        assertEquals("Ivy's room", followed.getMAdapter().getData().get(0).name);
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) mine.getView().findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void theDiscoverPageOpensRoomsByCountryAndByLabelAndItsBannerEntersARoom() throws Exception {
        signIn("8613800000021", "Kim");
        // Kim's country is set before creating the room, so the country row offers it.
        HttpExtendsKt.iPost().setCountry("EG").blockingFirst();
        int music = HttpExtendsKt.iPost().createChatRoom("Kim's music", "", 0, 2, "", 0, false).blockingFirst().result.roomid;
        // The banner's link enters Kim's room; it sits at row 2 of the Discover list.
        standIn.server.api().addBanner(2, "winkchat://chatroom/enter?room_id=" + music);
        signIn("8613800000022", "Lea");
        HttpExtendsKt.iPost().createChatRoom("Lea's chat", "", 0, 1, "", 0, false).blockingFirst();

        BaseActivity home = home();
        StandIn.tapText(root(home), "Discover");
        DiscoveryFragment discover = (DiscoveryFragment) home.getSupportFragmentManager().findFragmentByTag(DiscoveryFragment.class.getName());
        androidx.recyclerview.widget.RecyclerView list =
                ((com.lt.ltviewsx.lt_recyclerview.LTRecyclerView) discover.getView().findViewById(R.id.rc)).getRecyclerView();
        // Waits until the list has more than four rows and the country row's inner list exists.
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() > 4 && list.findViewById(R.id.rvList) != null);
        androidx.recyclerview.widget.RecyclerView countries = list.getChildAt(0).findViewById(R.id.rvList);
        StandIn.idleUntil(() -> countries.getChildCount() == 6);
        StandIn.tap(countries.getChildAt(0)); // Kim's country comes first, then the padding
        Intent byCountry = nextStarted(home);
        // The first country tile carries Kim's country as countryId.
        assertEquals("EG", byCountry.getStringExtra("countryId"));
        LoadLiveRoomsByTypeActivity rooms = open(LoadLiveRoomsByTypeActivity.class, byCountry);
        shown(root(rooms), "Kim's music");
        RoomListByTypeFragment found = (RoomListByTypeFragment) rooms.getSupportFragmentManager().findFragmentById(R.id.container);
        // Only Kim's room is in that country.
        assertEquals(1, found.getMAdapter().getData().size());
        StandIn.settle(); // the one short page ends the list: it stops asking
        StandIn.tap(shown(root(rooms), "Kim's music"));
        // Tapping the room row enters that room.
        assertEquals(music, ((ChatRoomBean) nextStarted(rooms).getParcelableExtra("roomInfo")).roomid);

        // The label row opens the same list screen for rooms carrying that label.
        StandIn.tap(shown(root(home), "#Music"));
        Intent byLabel = nextStarted(home);
        LoadLiveRoomsByTypeActivity musicRooms = open(LoadLiveRoomsByTypeActivity.class, byLabel);
        shown(root(musicRooms), "Kim's music");
        RoomListByTypeFragment inMusic = (RoomListByTypeFragment) musicRooms.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(music, inMusic.getMAdapter().getData().get(0).roomid);

        // The banner row is scrolled into view before tapping; its link enters Kim's room.
        StandIn.tap(row(list, 2)); // the banner
        Intent entered = nextStarted(home);
        assertEquals(music, ((ChatRoomBean) entered.getParcelableExtra("roomInfo")).roomid);
    }

    @Test
    public void theDiscoverPageIsPulledToRefreshTwiceAndStillShowsItsCountriesAndRooms() throws Exception {
        signIn("8613800000023", "Ned");
        HttpExtendsKt.iPost().setCountry("EG").blockingFirst();
        HttpExtendsKt.iPost().createChatRoom("Ned's talk", "", 0, 1, "", 0, false).blockingFirst();

        BaseActivity home = home();
        StandIn.tapText(root(home), "Discover");
        DiscoveryFragment discover = (DiscoveryFragment) home.getSupportFragmentManager().findFragmentByTag(DiscoveryFragment.class.getName());
        com.lt.ltviewsx.lt_recyclerview.LtRefreshLayout refresh =
                ((com.lt.ltviewsx.lt_recyclerview.LTRecyclerView) discover.getView().findViewById(R.id.rc)).getRefreshLayout();
        androidx.recyclerview.widget.RecyclerView list =
                ((com.lt.ltviewsx.lt_recyclerview.LTRecyclerView) discover.getView().findViewById(R.id.rc)).getRecyclerView();
        // Each round waits for the refresh to go back and for the country row, six tiles and the
        // room to show again.
        for (int i = 0; i < 3; i++) { // the first load, then two pulls
            if (i > 0) {
                StandIn.pull(list);
                // A pull must start refreshing at once.
                assertEquals(com.lt.ltviewsx.lt_recyclerview.LtRefreshLayout.RefreshStates.STATE_REFRESHING, refresh.getState());
            }
            StandIn.idleUntil(() -> refresh.getState() == com.lt.ltviewsx.lt_recyclerview.LtRefreshLayout.RefreshStates.STATE_BACK
                    && list.findViewById(R.id.rvList) != null);
            androidx.recyclerview.widget.RecyclerView countries = list.getChildAt(0).findViewById(R.id.rvList);
            StandIn.idleUntil(() -> countries.getChildCount() == 6);
            shown(root(home), "Ned's talk");
        }
    }

    @Test
    public void theHostSwitchesOnlyTheEntranceSoundAndItIsSaved() throws Exception {
        GameJobTest.signIn(standIn.register("8613800000024", "Uma", "secret1"));
        ChatRoomBean made = HttpExtendsKt.iPost().createChatRoom("Uma's room", "", 0, 1, "", 0, false).blockingFirst().result;
        AudioRoomActivity room = com.zalrorel.winkchat.view.audio.room.RoomPluginsJobTest.enter(made.roomid);

        StandIn.tap(room.findViewById(R.id.function_list)); // the room's menu opens the settings
        StandIn.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.Live_PopSetting));
        RoomSettingActivity settings = open(RoomSettingActivity.class, nextStarted(room));
        // Only the join-sound switch is toggled before saving.
        StandIn.tap(shown(root(settings), settings.getString(R.string.rooms_join_sound))); // nothing else is changed
        StandIn.tap(settings.findViewById(R.id.tv_begin));
        // Lets the save finish before reading the room back from the server.
        StandIn.settle();
        // The switch is stored in the lowest bit of the room's mask.
        assertEquals(1, HttpExtendsKt.iPost().getRoom(made.roomid).blockingFirst().result.mask & 1);
    }

}
