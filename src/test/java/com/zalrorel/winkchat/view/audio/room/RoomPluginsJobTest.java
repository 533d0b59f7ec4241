/*
 * Covers the voice room's music, floating view, PK, vote and dice plugins, gift effects and song
 * uploads, by signing users in against StandIn and entering rooms through RoomUtils.enterRoom from
 * MainHomeActivity. Shared helpers carry the common steps: signIn and createRoom set up the
 * session and the room, enter and leave wait on RoomInfoManager, music opens the music panel,
 * plugin returns the fragment in the plugin frame, and advance steps the main looper ten
 * milliseconds at a time so animations get frames. Several tests switch users mid-test by swapping
 * the http_token cache or signing in again, so one user's actions are checked from another's view.
 * DeviceSongs and network imitate the media store and connectivity for the upload tests; tearDown
 * destroys any room left, signs out and finishes all activities.
 */
package com.zalrorel.winkchat.view.audio.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.module.webService.CoreService;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.model.beans.Gift;
import com.zalrorel.winkchat.module.gift.GiftDialog;
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow;
import com.opensource.svgaplayer.SVGAImageView;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import com.zalrorel.winkchat.chatRoom.pk.PkDialog;
import com.zalrorel.winkchat.view.audio.room.model.ChatMessage;
import com.zalrorel.winkchat.view.audio.room.model.MessageType;
import com.zalrorel.winkchat.view.audio.room.model.NoticeContent;
import com.zalrorel.winkchat.view.audio.room.dialog.RoomGameListDialog;
import com.zalrorel.winkchat.view.audio.room.plugin.chromons.ChromonsFragment;
import com.zalrorel.winkchat.view.audio.room.plugin.chromons.ChromonsMessage;
import com.zalrorel.winkchat.view.audio.room.plugin.pk.TeamPkFragment;
import com.zalrorel.winkchat.view.audio.room.plugin.pk.VoteFragment;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.zalrorel.winkchat.view.audio.room.adapter.NetMusicFileManager;
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager;
import com.zalrorel.winkchat.view.audio.room.manager.RtcCapabilitiesManager;
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils;
import com.zalrorel.winkchat.view.login.LoginActivity;
import com.zalrorel.winkchat.view.floatingview.FloatingMagnetView;
import com.zalrorel.winkchat.view.floatingview.FloatingView;
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView;

import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The voice room's music, floating view, plugins and gift effects. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class RoomPluginsJobTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        // Every room here is entered with the microphone permission granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // A room still open at the end is destroyed, so the next test enters afresh.
        if (RoomInfoManager.getInstance() != null) RoomInfoManager.getInstance().destroy();
        UserManager.getInstance().exit();
        AppManager.getAppManager().finishAllActivity();
        standIn.stop();
    }

    /** Signs in on the login page (server, then the IM client); returns the user's id. */
    private static String signIn(String token) throws Exception {
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        StandIn.loginPage().login(token);
        StandIn.idleUntil(() -> UserManager.getInstance().isLogin());
        // This id is what the server's coin calls and member checks take.
        return UserManager.getInstance().getUserId();
    }

    /** The room's own request, as its create page sends it (on the voice engine the server's config names); returns the room id. */
    private static int createRoom(String name) {
        com.zalrorel.winkchat.model.beans.Config.result config = com.zalrorel.winkchat.model.beans.Config.getConfigValue();
        // The last argument follows the server config's h4 flag, and is true when no config has
        // loaded.
        return HttpExtendsKt.iPost().createChatRoom(name, "", 0, 1, "", 0, config == null || config.h4).blockingFirst().result.roomid;
    }

    /** Taps a room from the main home; returns the room screen once entered. */
    public static AudioRoomActivity enter(int roomId) throws Exception {
        BaseActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        StandIn.idleUntil(() -> true);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        RoomUtils.enterRoom(home, roomId);
        Intent[] next = new Intent[1];
        StandIn.idleUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        AudioRoomActivity room = Robolectric.buildActivity(AudioRoomActivity.class, next[0]).setup().visible().get();
        // Entry is done when RoomInfoManager exists and reports a successful entry.
        StandIn.idleUntil(() -> RoomInfoManager.getInstance() != null && RoomInfoManager.getInstance().isEnterRoomSuccess());
        return room;
    }

    /** Opens the music panel from the room's manage menu, as the owner does. */
    private static View music(AudioRoomActivity room) {
        // The manage menu opens as a dialog, where Music is tapped by its localised label.
        StandIn.tap(room.findViewById(R.id.function_list));
        StandIn.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.Live_Music));
        advance(500); // it slides up
        return room.getMusicView();
    }

    private static AudioRoomActivity enterNewRoom(String name) throws Exception {
        return enter(createRoom(name));
    }

    private static void leave() throws Exception {
        boolean[] left = new boolean[1];
        // The listener is registered before exitRoom so its callback is not missed; both it and
        // the manager's clearing are awaited.
        RoomInfoManager.getInstance().getRoomEnterAndExitManager().registerLeaveRoomListener((code, pair) -> left[0] = true);
        RoomInfoManager.getInstance().getRoomEnterAndExitManager().exitRoom(false);
        StandIn.idleUntil(() -> left[0] && RoomInfoManager.getInstance() == null);
    }

    /** The dice results the room's message list shows. */
    private static java.util.List<String> dice(AudioRoomActivity room) {
        java.util.List<String> results = new java.util.ArrayList<>();
        for (ChatMessage message : room.getMsgAdapter().getMsgList()) {
            // Only CHROMONS messages carry dice; their result string is what the tests compare.
            if (message.getType() == MessageType.CHROMONS) results.add(((ChromonsMessage) message.getContent()).getResult());
        }
        return results;
    }

    /** Whether the room's message list shows a notice with this text in it. */
    private static boolean notices(AudioRoomActivity room, String text) {
        for (ChatMessage message : room.getMsgAdapter().getMsgList()) {
            if (message.getType() == MessageType.NOTICE && ((NoticeContent) message.getContent()).content.contains(text)) return true;
        }
        return false;
    }

    /** The plugin the room shows, once its view is made. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T plugin(AudioRoomActivity room) throws Exception {
        StandIn.idleUntil(() -> {
            Fragment plugin = room.getSupportFragmentManager().findFragmentById(R.id.flPlugins);
            // Waits until the fragment is resumed, so its view exists; the cast to T is unchecked,
            // so a wrong type shows as a ClassCastException where the caller assigns it.
            return plugin != null && plugin.isResumed();
        });
        return (T) room.getSupportFragmentManager().findFragmentById(R.id.flPlugins);
    }

    /** Moves the clock on in steps, running what falls due (animation frames too). */
    private static void advance(long ms) {
        // Ten-millisecond steps give animations frames in between; e.g. advance(25) idles for 10,
        // 10 and 5 ms.
        for (long done = 0; done < ms; done += 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, ms - done)));
    }

    /** A sound file as the platform's decoder would read it: a length in ms. */
    private static void playable(File file, int ms) {
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        // The length is registered with both the metadata retriever and the media player shadow,
        // so the read duration and the playback agree.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** The platform's listing of the app's dex (native on a device): here the classes of the app's build. */
    @Implements(className = "dalvik.system.DexFile", isInAndroidSdk = false)
    public static class AppDex {
        @Implementation
        protected static String[] getClassNameList(Object cookie) throws IOException {
            // Relative to the working directory, so the class files under target/classes are
            // listed.
            Path root = Paths.get("target/classes");
            try (Stream<Path> files = Files.walk(root)) {
                // Each path becomes a class name by dropping the six-character ".class" and
                // turning slashes to dots; e.g. com/zalrorel/winkchat/R.class gives
                // com.zalrorel.winkchat.R.
                return files.map(f -> root.relativize(f).toString()).filter(n -> n.endsWith(".class"))
                        .map(n -> n.substring(0, n.length() - 6).replace('/', '.')).toArray(String[]::new);
            }
        }
    }

    @Test
    public void theOwnerChoosesASongFromTheSharedListAndPlaysIt() throws Exception {
        signIn(standIn.register("8613800000041", "Ann", "secret1"));
        // a song on the shared list, sent as the upload page's manager sends it
        MultipartBody.Part sound = MultipartBody.Part.createFormData("sound", "rain.mp3", RequestBody.create(MediaType.parse("audio/mpeg"), new byte[64]));
        // The upload returns the sound id; the second call names it Rain by Ann, putting it on the
        // shared list.
        int soundId = HttpExtendsKt.iPost().uploadMusic(new HashMap<>(), sound).blockingFirst().result.getSound_id();
        HttpExtendsKt.iPost().uploadMusic(soundId, "Rain", "Ann").execute();
        // The path the room saves the song under in the music cache is made playable for 30 s
        // ahead of the download.
        playable(new File(NetMusicFileManager.INSTANCE.getCacheDir(), "Rain.mp3"), 30_000);

        AudioRoomActivity room = enterNewRoom("Ann's songs");
        View panel = music(room);
        StandIn.tap(panel.findViewById(R.id.tvMusicChooseASong));
        // Choose a song is the activity the panel's button started.
        ChooseASongActivity choose = Robolectric.buildActivity(ChooseASongActivity.class, shadowOf(room).getNextStartedActivity()).setup().visible().get();
        RecyclerView shared = choose.getLeftMusicListFragment().requireView().<LTRecyclerView>findViewById(R.id.rv).getRecyclerView();
        StandIn.idleUntil(() -> shared.getAdapter() != null && shared.findViewHolderForAdapterPosition(0) != null);
        // Get on the first shared row adds the song to the room's list.
        StandIn.tap(shared.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvGet));
        StandIn.idleUntil(() -> room.getMusicList().size() == 1);
        choose.finish();

        StandIn.idleUntil(() -> panel.findViewById(R.id.ivMusicPlay).isShown());
        StandIn.tap(panel.findViewById(R.id.ivMusicPlay));
        // Three seconds of looper time for playback to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StandIn.idleUntil(() -> RtcCapabilitiesManager.INSTANCE.getRtcEngine().getAudioMixingCurrentPosition() > 0);
        // The engine's mixing length is the 30 s registered for the file.
        assertEquals(30_000, RtcCapabilitiesManager.INSTANCE.getRtcEngine().getAudioMixingDuration());
        assertEquals(1, room.getMusicState());
        assertEquals("Rain", ((TextView) panel.findViewById(R.id.tvMusicCurMusicName)).getText().toString());
    }

    @Test
    public void theOwnerDragsASongDownInTheEditorAndTheRoomKeepsTheOrder() throws Exception {
        AudioRoomActivity room = newDeviceWithSharedSongs("Rain", "Snow");
        View panel = music(room);
        // Two songs added through Choose a song, in list order.
        getSongs(room, panel, 2);

        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        EditMusicActivity edit = openEditor(room, panel, started);
        RecyclerView rows = edit.findViewById(R.id.rv);
        String first = songName(rows, 0), second = songName(rows, 1); // the room's songs, in its order
        assertTrue(room.getMusicList().get(0).getPath().endsWith("/" + first + ".mp3"));
        assertTrue(room.getMusicList().get(1).getPath().endsWith("/" + second + ".mp3"));

        // a finger holds the first song's Move handle and drags it below the second
        View move = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivMove);
        int[] at = new int[2];
        move.getLocationInWindow(at);
        // The touch starts at the middle of the Move handle, in window coordinates since the
        // events go to the window's root.
        float x = at[0] + move.getWidth() / 2f, y = at[1] + move.getHeight() / 2f;
        int rowHeight = rows.findViewHolderForAdapterPosition(0).itemView.getHeight();
        View window = edit.getWindow().getDecorView();
        // Every event keeps this down time, making one gesture.
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        advance(700); // held
        // Ten moves, 20 ms apart, take the finger 1.4 row heights down, past the middle of the
        // second row; e.g. a 100 px row moves 14 px a step, to 140 px.
        for (int step = 1; step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + rowHeight * 1.4f * step / 10, 0));
            advance(20);
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + rowHeight * 1.4f, 0));
        advance(500);
        assertEquals(second, songName(rows, 0));
        assertEquals(first, songName(rows, 1));

        // The editor's result goes back to the room, which then takes the new order.
        closeEditor(room, edit, started[0]);
        StandIn.idleUntil(() -> room.getMusicList().get(0).getPath().endsWith("/" + second + ".mp3"));
        StandIn.idleUntil(() -> { // kept for the next time in the new order
            // The saved list is read on another thread through a future and waited on.
            java.util.List<com.zalrorel.winkchat.view.audio.room.db.ExitMusicBean> kept = CompletableFuture.supplyAsync(() -> AudioRoomActivity.Companion.getDao().getAll()).get();
            // Rows come back in storage order, so they are sorted by their saved index before the
            // first is checked.
            kept.sort(java.util.Comparator.comparingInt(b -> b.getIndex()));
            return kept.size() == 2 && kept.get(0).getPath().endsWith("/" + second + ".mp3");
        });
    }

    /** A new device (the app's one music manager, its saved lists and song files outlive a test here; the stand-in's ids start again), Ann signed in, these songs on the shared list; returns her new room. */
    private AudioRoomActivity newDeviceWithSharedSongs(String... names) throws Exception {
        // The music manager is a single instance, so its list is emptied first.
        com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicManagerImpl.INSTANCE.getMusicList().clear();
        // The room's saved music list is cleared too, read and written on another thread.
        CompletableFuture.runAsync(() -> AudioRoomActivity.Companion.getDao().deleteAll()).get();
        com.zalrorel.winkchat.view.audio.room.fragment.MusicListFragment.Companion.getDao().getAll()
                .forEach(com.zalrorel.winkchat.view.audio.room.fragment.MusicListFragment.Companion.getDao()::delete); // songs got before, by id
        NetMusicFileManager.INSTANCE.getCacheDir().mkdirs(); // and its song files (a second Rain.mp3 would be saved as Rain1.mp3)
        for (File song : NetMusicFileManager.INSTANCE.getCacheDir().listFiles()) song.delete();
        signIn(standIn.register("8613800000041", "Ann", "secret1"));
        for (String name : names) {
            MultipartBody.Part sound = MultipartBody.Part.createFormData("sound", name + ".mp3", RequestBody.create(MediaType.parse("audio/mpeg"), new byte[64]));
            int soundId = HttpExtendsKt.iPost().uploadMusic(new HashMap<>(), sound).blockingFirst().result.getSound_id();
            HttpExtendsKt.iPost().uploadMusic(soundId, name, "Ann").execute();
            playable(new File(NetMusicFileManager.INSTANCE.getCacheDir(), name + ".mp3"), 30_000);
        }
        return enterNewRoom("Ann's songs");
    }

    /** Taps the panel's Edit and opens the song editor it starts, once it lists the room's songs; started[0] keeps the request for the return. */
    private static EditMusicActivity openEditor(AudioRoomActivity room, View panel, ShadowActivity.IntentForResult[] started) throws Exception {
        StandIn.tap(panel.findViewById(R.id.tvMusicEditList));
        // Only a request with a non-negative code counts, since only such a request gets a result
        // back.
        StandIn.idleUntil(() -> (started[0] = shadowOf(room).getNextStartedActivityForResult()) != null && started[0].requestCode >= 0);
        EditMusicActivity edit = Robolectric.buildActivity(EditMusicActivity.class, started[0].intent).setup().visible().get();
        RecyclerView rows = edit.findViewById(R.id.rv);
        StandIn.idleUntil(() -> rows.findViewHolderForAdapterPosition(room.getMusicList().size() - 1) != null); // a row for each of the room's songs
        return edit;
    }

    /** Ends the editor as the system back does (the page opened over the room is not its task's root on a device) and hands its result to the room. */
    private static void closeEditor(AudioRoomActivity room, EditMusicActivity edit, ShadowActivity.IntentForResult started) {
        edit.finish();
        // The result code and intent are read after finish, as the editor set them.
        shadowOf(room).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /** Taps Get on the first rows of the shared list in Choose a song, one by one, each added to the room's songs. */
    private static void getSongs(AudioRoomActivity room, View panel, int rows) throws Exception {
        int had = room.getMusicList().size();
        StandIn.tap(panel.findViewById(R.id.tvMusicChooseASong));
        ChooseASongActivity choose = Robolectric.buildActivity(ChooseASongActivity.class, shadowOf(room).getNextStartedActivity()).setup().visible().get();
        RecyclerView shared = choose.getLeftMusicListFragment().requireView().<LTRecyclerView>findViewById(R.id.rv).getRecyclerView();
        // Waits until the last row needed is laid out.
        StandIn.idleUntil(() -> shared.getAdapter() != null && shared.findViewHolderForAdapterPosition(rows - 1) != null);
        for (int i = 0; i < rows; i++) {
            StandIn.tap(shared.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvGet));
            // Each Get adds exactly one song; e.g. with one song already, the second tap waits for
            // a size of three.
            int size = had + i + 1;
            StandIn.idleUntil(() -> room.getMusicList().size() == size);
        }
        choose.finish();
        // The panel shows Edit again once the room's list has songs.
        StandIn.idleUntil(() -> panel.findViewById(R.id.tvMusicEditList).isShown());
    }

    @Test
    public void aSongRemovedInTheEditorIsGotAgainOnTheSameDevice() throws Exception {
        AudioRoomActivity room = newDeviceWithSharedSongs("Rain");
        View panel = music(room);
        getSongs(room, panel, 1);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        EditMusicActivity edit = openEditor(room, panel, started);
        RecyclerView rows = edit.findViewById(R.id.rv);
        // Delete on the only row.
        StandIn.tap(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete));
        closeEditor(room, edit, started[0]);
        StandIn.idleUntil(() -> room.getMusicList().isEmpty());

        getSongs(room, panel, 1); // its file is on the device already
        assertTrue(room.getMusicList().get(0).getPath().endsWith("/Rain.mp3"));
    }

    private static String songName(RecyclerView rows, int position) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvName)).getText().toString();
    }

    @Test
    @Config(shadows = AppDex.class)
    public void aSongSentFromAComputerThroughTheInAppWebServerJoinsTheRoomsMusic() throws Exception {
        signIn(standIn.register("8613800000042", "Ann", "secret1"));
        AudioRoomActivity room = enterNewRoom("Ann's songs");
        StandIn.tap(music(room).findViewById(R.id.tvMusicAddMusic));
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        StandIn.idleUntil(() -> (started[0] = shadowOf(room).getNextStartedActivityForResult()) != null && started[0].requestCode >= 0);
        ShadowActivity.IntentForResult request = started[0];
        AddMusicActivity add = Robolectric.buildActivity(AddMusicActivity.class, request.intent).setup().visible().get();
        StandIn.tap(add.findViewById(R.id.tvScanNativeMusic)); // a scan of the device starts
        StandIn.tap(add.findViewById(R.id.tvCancelScanMusic)); // and is called off: back to the ways to add
        assertTrue(add.findViewById(R.id.tvAddMusicFromPC).isShown() && !add.findViewById(R.id.tvCancelScanMusic).isShown());
        StandIn.tap(add.findViewById(R.id.tvAddMusicFromPC)); // the web server starts; its address shows
        // The service the page started is built and started by hand; the address checked next
        // shows its port, 6543.
        Robolectric.buildService(CoreService.class, shadowOf(add).getNextStartedService()).create().startCommand(0, 1);
        StandIn.idleUntil(() -> add.getUploadServiceDialogView() != null);
        String address = ((TextView) add.getUploadServiceDialogView().findViewById(R.id.upload_music_ip)).getText().toString();
        // The address is an IPv4 URL on port 6543.
        assertTrue(address, address.matches("http://[0-9.]+:6543/"));

        // the computer's browser sends the file (a form without it is refused)
        RequestBody file = RequestBody.create(MediaType.parse("audio/mpeg"), new byte[64]);
        RequestBody empty = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("title", "Song").build();
        // A form without the sound part gets 400.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:6543/media/upload").post(empty).build()).execute()) {
            assertEquals(400, response.code());
        }
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("sound", "Song.mp3", file).build();
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:6543/media/upload").post(body).build()).execute()) {
            assertEquals(200, response.code());
        }
        // The received file appears in the page's list.
        StandIn.idleUntil(() -> !add.getDataList().isEmpty());
        TextView tip = add.getUploadServiceDialogView().findViewById(R.id.upload_music_net_tip);
        assertTrue(tip.getText().toString().startsWith("Song.mp3"));

        RecyclerView songs = add.findViewById(R.id.rv);
        StandIn.idleUntil(() -> songs.findViewHolderForAdapterPosition(0) != null);
        StandIn.tap(songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivSelect));
        TextView done = add.findViewById(R.id.tvRight), all = add.findViewById(R.id.tvSelectAll);
        assertEquals(add.getColor(R.color.color_00bbff), done.getCurrentTextColor()); // Done is active
        assertEquals(add.getString(R.string.Music_CancelSelectAll), all.getText().toString());
        StandIn.tap(all); // the choice is cleared
        assertEquals(add.getColor(R.color.color999), done.getCurrentTextColor());
        assertEquals(add.getString(R.string.Live_GiftSelectAll), all.getText().toString());
        Thread.sleep(600); // the button takes one tap each 500 ms
        // A second tap selects all again, making Done active.
        StandIn.tap(all);
        StandIn.tap(add.findViewById(R.id.tvRight));
        // Done ends the page; its result goes back to the room under the original request.
        shadowOf(room).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        StandIn.idleUntil(() -> room.getMusicList().size() == 1);
        // The sent song is kept in a music folder.
        assertTrue(room.getMusicList().get(0).getPath().endsWith("/music/Song.mp3"));
        StandIn.idleUntil(() -> CompletableFuture.supplyAsync(() -> AudioRoomActivity.Companion.getDao().getAll()).get().size() == 1); // kept for the next time
    }

    @Test
    public void theRoomMinimisedToTheFloatingViewOpensAgainFromIt() throws Exception {
        signIn(standIn.register("8613800000043", "Ann", "secret1"));
        AudioRoomActivity room = enterNewRoom("Ann's talk");
        int roomId = RoomInfoManager.getInstance().getChatRoomInfo().roomid;
        StandIn.tap(room.findViewById(R.id.back)); // the screen closes, the room goes on
        assertTrue(room.isFinishing());

        BaseActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        StandIn.idleUntil(() -> true);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The floating view is attached to the home's content view.
        FloatingMagnetView floating = FloatingView.get().getView();
        assertEquals(home.findViewById(android.R.id.content), floating.getParent());
        assertEquals("Ann's talk", ((TextView) floating.findViewById(R.id.f_nick_name)).getText().toString());

        floating.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)); // a tap on the avatar
        floating.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(AudioRoomActivity.class.getName(), back.getComponent().getClassName());
        AudioRoomActivity again = Robolectric.buildActivity(AudioRoomActivity.class, back).setup().visible().get();
        // isShow reports the room screen shown again, and entry succeeded into the same room.
        StandIn.idleUntil(() -> BaseAudioRoomActivity.isShow() && RoomInfoManager.getInstance().isEnterRoomSuccess());
        assertEquals(roomId, RoomInfoManager.getInstance().getChatRoomInfo().roomid);
        // Ann is the only one online: the room kept her while minimised and opening it again did
        // not count her twice.
        assertEquals(1, HttpExtendsKt.iPost().getRoom(roomId).blockingFirst().result.onlines);

        StandIn.tap(again.findViewById(R.id.back)); // minimised again; the floating view's close leaves the room
        BaseActivity list = Robolectric.buildActivity(MainHomeActivity.class).setup().visible().get(); // the home, with the floating view
        StandIn.idleUntil(() -> true);
        assertTrue(FloatingView.get().getView().getWidth() < list.getWindow().getDecorView().getWidth() / 2); // the rooms beside it take taps
        StandIn.tap(FloatingView.get().getView().findViewById(R.id.f_close));
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.right_bt)); // "leave"
        StandIn.idleUntil(() -> RoomInfoManager.getInstance() == null);
        // After leaving, the server counts nobody online.
        assertEquals(0, HttpExtendsKt.iPost().getRoom(roomId).blockingFirst().result.onlines);
    }

    @Test
    public void aTeamPkTheOwnerStartsIsScoredByGiftsSeenByMembersAndEndsWithTheWinners() throws Exception {
        String bob = standIn.register("8613800000045", "Bob", "secret2");
        String cid = standIn.register("8613800000046", "Cid", "secret3");
        String ann = standIn.register("8613800000044", "Ann", "secret1");
        // Ann's token makes the room hers.
        CacheManager.INSTANCE.put("http_token", ann);
        int roomId = createRoom("Ann's club");
        // The owner's coins for the day, which pay for the gift below.
        HttpExtendsKt.iPost().dailySign().blockingFirst();
        String[][] seated = {{bob, "1"}, {cid, "3"}}; // one on each side
        for (String[] member : seated) {
            // Each member, with their own token, enters the room and takes a seat through the HTTP
            // API, without opening a screen.
            CacheManager.INSTANCE.put("http_token", member[0]);
            HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(roomId), false, "", 0).blockingFirst();
            HttpExtendsKt.iPost().upMick(roomId, Integer.parseInt(member[1])).blockingFirst();
        }

        signIn(ann);
        AudioRoomActivity room = enter(roomId);
        com.zalrorel.winkchat.chatRoom.GameJobTest.openGame(room, R.mipmap.icon_pk_new); // the game menu's PK
        StandIn.idleUntil(() -> room.getPkDialog() != null && room.getPkDialog().isShowing());
        PkDialog dialog = room.getPkDialog();
        StandIn.tapText(dialog.getWindow().getDecorView(), room.getString(R.string.Live_TeamPK));
        RecyclerView times = dialog.findViewById(R.id.rc_time);
        StandIn.idleUntil(() -> times.findViewHolderForAdapterPosition(0) != null);
        // The first duration in the list.
        StandIn.tap(times.findViewHolderForAdapterPosition(0).itemView);
        StandIn.tap(dialog.findViewById(R.id.tv_start));
        TeamPkFragment pk = plugin(room);

        // a gift to Bob (the red side) scores for his team, as the gift panel sends it
        String bobId = pk.getRoomPk().getPlayers().get(0).getUser().id;
        // The gift names Bob's id in a JSON array; his side's score becomes 2.
        HttpExtendsKt.iPost().roomDonate(roomId, "[\"" + bobId + "\"]", 2, 1, "h1", false, false, 1, false).blockingFirst();
        TextView red = pk.getSmallView().findViewById(R.id.tvLeft);
        StandIn.idleUntil(() -> red.getText().toString().equals("2"));
        assertEquals(2, pk.getRoomPk().getPlayers().size());
        // Ann leaves, so Bob can sign in and enter as a member.
        leave();

        signIn(bob); // a member who comes in sees the PK as it stands
        AudioRoomActivity members = enter(roomId);
        TeamPkFragment seen = plugin(members);
        assertEquals("2", ((TextView) seen.getSmallView().findViewById(R.id.tvLeft)).getText().toString());

        CacheManager.INSTANCE.put("http_token", ann); // the owner closes it; the red side won
        // The owner closes the PK through the API.
        HttpExtendsKt.iPost().closePK(String.valueOf(roomId)).blockingFirst();
        CacheManager.INSTANCE.put("http_token", bob);
        StandIn.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the result is drawn once the dialog is laid out
            return notices(members, "Bob");
        });
        TextView won = seen.getDialogView().findViewById(R.id.tvRed), lost = seen.getDialogView().findViewById(R.id.tvBlue);
        assertEquals(room.getString(R.string.Live_Victory), won.getText().toString()); // the red side, on the left
        assertEquals(room.getString(R.string.Live_Defeat), lost.getText().toString());
        int[] left = new int[2], right = new int[2];
        won.getLocationInWindow(left);
        lost.getLocationInWindow(right);
        // Victory is shown and lies wholly left of Defeat.
        assertTrue(won.isShown() && won.getHeight() > 0 && lost.getHeight() > 0 && left[0] + won.getWidth() <= right[0]);
        StandIn.tap(seen.requireView().findViewById(R.id.ivClose)); // the close icon closes the result
        StandIn.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // it shrinks back onto the small card
            // The result is gone once llRoot is no longer in the window.
            return members.getWindow().getDecorView().findViewById(R.id.llRoot) == null;
        });
    }

    @Test
    public void aGiftWithAnEffectPlaysItOverTheRoomUntilItsTimelineEnds() throws Exception {
        String bob = standIn.register("8613800000048", "Bob", "secret2");
        CacheManager.INSTANCE.put("http_token", standIn.register("8613800000047", "Ann", "secret1"));
        int roomId = createRoom("Ann's songs");
        CacheManager.INSTANCE.put("http_token", bob);
        HttpExtendsKt.iPost().dailySign().blockingFirst(); // the day's coins

        signIn(bob);
        AudioRoomActivity room = enter(roomId);
        StandIn.tap(room.findViewById(R.id.gift));
        GiftDialog gifts = (GiftDialog) ShadowDialog.getLatestDialog();
        StandIn.idleUntil(() -> gifts.getCurGift() != null);
        gifts.setCurGift(Gift.getGiftOfConfig(4)); // the cake, picked on the panel: it has a full-screen effect of 2 s
        RecyclerView receivers = gifts.findViewById(R.id.rc_users);
        // The first receiver row.
        StandIn.tap(receivers.findViewHolderForAdapterPosition(0).itemView); // Ann, on the owner's seat
        advance(3000); // the room's own timers run, as they do before anyone picks a gift
        ShadowChoreographer.setPaused(true); // animation frames come only as the test moves the clock on
        try {
            StandIn.tap(gifts.findViewById(R.id.giftDonate));
            SVGAImageView[] effect = new SVGAImageView[1];
            StandIn.idleUntil(() -> { // the room's gift message starts the effect queue
                advance(10);
                effect[0] = room.getWindow().getDecorView().findViewById(R.id.dialog_show_svga);
                return DialogGiftCenterShow.isPlaying && effect[0] != null && effect[0].isAnimating();
            });
            // 1.5 s in, the 2 s effect still plays; 0.6 s later, at 2.1 s, it has ended.
            advance(1500);
            assertTrue(effect[0].isAnimating());
            advance(600);
            assertFalse(DialogGiftCenterShow.isPlaying); // played to its end: the queue is empty and the overlay gone
            assertNull(room.getWindow().getDecorView().findViewById(R.id.dialog_show_svga));
        } finally {
            // Unpaused in finally, so later tests get frames again.
            ShadowChoreographer.setPaused(false);
        }
    }

    @Test
    public void aMemberVotesInTheOwnersPopularityVote() throws Exception {
        String bob = standIn.register("8613800000050", "Bob", "secret2");
        String ann = standIn.register("8613800000049", "Ann", "secret1");
        CacheManager.INSTANCE.put("http_token", ann);
        int roomId = createRoom("Ann's club");
        CacheManager.INSTANCE.put("http_token", bob);
        // Bob enters and takes seat 1 through the API, so the vote has two seats: Ann's and his.
        HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(roomId), false, "", 0).blockingFirst();
        HttpExtendsKt.iPost().upMick(roomId, 1).blockingFirst();

        signIn(ann);
        AudioRoomActivity room = enter(roomId);
        com.zalrorel.winkchat.chatRoom.GameJobTest.openGame(room, R.mipmap.icon_pk_new);
        StandIn.idleUntil(() -> room.getPkDialog() != null && room.getPkDialog().isShowing());
        PkDialog dialog = room.getPkDialog();
        StandIn.tapText(dialog.getWindow().getDecorView(), room.getString(R.string.Live_PopularityVote)); // Ann (owner) and Bob
        RecyclerView seats = dialog.findViewById(R.id.rc);
        RecyclerView times = dialog.findViewById(R.id.rc_time);
        StandIn.idleUntil(() -> seats.findViewHolderForAdapterPosition(1) != null && times.findViewHolderForAdapterPosition(0) != null);
        // Both seats picked, then the first duration.
        StandIn.tap(seats.findViewHolderForAdapterPosition(0).itemView);
        StandIn.tap(seats.findViewHolderForAdapterPosition(1).itemView);
        StandIn.tap(times.findViewHolderForAdapterPosition(0).itemView);
        StandIn.tap(dialog.findViewById(R.id.tv_start));
        assertTrue(plugin(room) instanceof VoteFragment);
        // Ann leaves so Bob can sign in and vote as a member.
        leave();

        signIn(bob);
        AudioRoomActivity members = enter(roomId);
        VoteFragment vote = plugin(members);
        View card = vote.getView().findViewById(R.id.cl); // a tap on the card opens the vote
        StandIn.tap(card);
        StandIn.idleUntil(() -> vote.getDialogIsShow());
        RecyclerView players = (RecyclerView) vote.getDialogView();
        StandIn.idleUntil(() -> players.findViewHolderForAdapterPosition(1) != null);
        String first = vote.getRoomPk().getPlayers().get(0).getUser().name;
        StandIn.tap(players.findViewHolderForAdapterPosition(0).itemView); // a vote for the first
        StandIn.idleUntil(() -> vote.getRoomPk().getPlayers().get(0).getScore() == 1); // the room's vote message
        assertEquals(first, vote.getRoomPk().getPlayers().get(0).getUser().name);
        StandIn.idleUntil(() -> players.findViewHolderForAdapterPosition(0) != null);
        TextView voted = players.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvSendGiftPk);
        // The voted row's button now reads that the vote is cast.
        assertEquals(room.getString(R.string.Live_HasVote), voted.getText().toString());
    }

    @Test
    public void theOwnerShakesTheDiceThreeTimesThrowsThemAndWhoeverComesInSeesTheResult() throws Exception {
        String bob = standIn.register("8613800000052", "Bob", "secret2");
        signIn(standIn.register("8613800000051", "Ann", "secret1"));
        int roomId = createRoom("Ann's club");
        AudioRoomActivity room = enter(roomId);
        com.zalrorel.winkchat.chatRoom.GameJobTest.openGame(room, R.mipmap.bluff); // the game menu: the dice
        ChromonsFragment cup = plugin(room);

        TextView button = cup.requireView().findViewById(R.id.tvShake);
        SVGAImageView dice = cup.requireView().findViewById(R.id.sivCenter);
        assertEquals(room.getString(R.string.game_shake), button.getText().toString());
        // Unpaused in finally, so later tests get frames again.
        ShadowChoreographer.setPaused(true); // animation frames come only as the test moves the clock on
        try {
            // After three shakes the button turns into the throw, as checked after the loop.
            for (int shake = 0; shake < 3; shake++) {
                StandIn.tap(button);
                StandIn.idleUntil(() -> { // the cup shakes
                    advance(10);
                    return dice.isAnimating();
                });
                // The drawable while shaking; the dice are ready when another one shows and the
                // button is enabled again.
                Drawable shaking = dice.getDrawable();
                StandIn.idleUntil(() -> { // then the dice under it are ready to be seen
                    advance(100);
                    return button.isEnabled() && dice.getDrawable() != shaking;
                });
                Thread.sleep(1500); // the cup takes one shake each 1.5 s (of the wall clock)
            }
        } finally {
            ShadowChoreographer.setPaused(false);
        }
        assertEquals(room.getString(R.string.Live_ChuiniuShow), button.getText().toString());
        StandIn.tap(button); // the throw
        StandIn.idleUntil(() -> { // the room's chat shows what comes in, one message a tick
            advance(100);
            return dice(room).size() == 1;
        });
        String result = dice(room).get(0);
        // Five dice, each 1 to 6, comma separated, e.g. 3,1,6,6,2.
        assertTrue(result, result.matches("[1-6](,[1-6]){4}"));
        advance(500);
        View first = room.getWindow().getDecorView().findViewById(R.id.iv1), last = room.getWindow().getDecorView().findViewById(R.id.iv5);
        assertTrue(first.isShown() && first.getTop() == last.getTop() && first.getRight() <= last.getLeft()); // the throw reads as a row
        assertEquals(room.getString(R.string.Live_ChuiniuAgain), button.getText().toString());
        leave();

        signIn(bob);
        AudioRoomActivity his = enter(roomId);
        // Bob, entering later, gets the same throw in his room's messages.
        StandIn.idleUntil(() -> dice(his).contains(result));
    }

    @Test
    public void aLuckyBagToTheOwnerGivesHerAGiftFromItAndOneShortOfCoinsOffersTheTopUp() throws Exception {
        String ann = standIn.register("8613800000053", "Ann", "secret1");
        CacheManager.INSTANCE.put("http_token", ann);
        int roomId = createRoom("Ann's club");
        String bobId = signIn(standIn.register("8613800000054", "Bob", "secret2"));
        standIn.server.api().coins(bobId, 7); // the small bag costs 5
        AudioRoomActivity room = enter(roomId);
        StandIn.tap(room.findViewById(R.id.gift));
        GiftDialog gifts = (GiftDialog) ShadowDialog.getLatestDialog();
        StandIn.idleUntil(() -> gifts.getCurGift() != null);
        StandIn.tap(gifts.findViewById(R.id.tvBagTitle)); // the lucky bags, the first picked
        StandIn.idleUntil(() -> gifts.getCurGift() instanceof com.zalrorel.winkchat.model.beans.StaticConfig.Fudai);
        assertEquals("Small lucky bag", gifts.getCurGift().name);
        RecyclerView receivers = gifts.findViewById(R.id.rc_users);
        StandIn.tap(receivers.findViewHolderForAdapterPosition(0).itemView); // Ann, on the owner's seat
        StandIn.tap(gifts.findViewById(R.id.giftDonate));
        StandIn.idleUntil(() -> room.getMsgAdapter().getMsgList().stream().anyMatch(m -> m.getType() == com.zalrorel.winkchat.view.audio.room.model.MessageType.FUDAI));
        // 7 coins less the bag's 5 leaves 2 in the signed-in user's info.
        StandIn.idleUntil(() -> "2".equals(UserManager.getInstance().getUserInfo().coin));

        Thread.sleep(600); // a person's pause before the next tap
        StandIn.tap(gifts.findViewById(R.id.giftDonate)); // 2 coins left: the app's own top-up sheet
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != gifts && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvNotEnoughMoneyTip) != null);
    }

    /** The device's music as the media store lists it: the files put in songs, with their name, size and length. */
    public static class DeviceSongs extends android.content.ContentProvider {
        /**
         * Static, so the test fills it before the provider is set up and query reads it.
         */
        static final java.util.List<File> songs = new java.util.ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return "audio/mpeg"; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            for (int i = 0; i < songs.size(); i++) {
                // A path ending in "media" gets every song; otherwise only the song whose id is
                // the last segment, e.g. a last segment of 2 gives the second song.
                if (!"media".equals(uri.getLastPathSegment()) && !String.valueOf(i + 1).equals(uri.getLastPathSegment())) continue;
                File song = songs.get(i);
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    switch (columns[c]) {
                        // Ids start at 1, one more than the list index.
                        case "_id": row[c] = i + 1; break;
                        case "_data": row[c] = song.getPath(); break;
                        case "_display_name": row[c] = song.getName(); break;
                        case "mime_type": row[c] = "audio/mpeg"; break;
                        case "_size": row[c] = song.length(); break;
                        case "duration": row[c] = 30_000; break;
                        // Columns the provider does not fill are null.
                        default: row[c] = null;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String where, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String where, String[] args) { return 0; }
    }

    /** The phone's network: on (Wi-Fi) or off, and the system's broadcast of the change. */
    private static void network(boolean on) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // An empty capabilities object means no connection; on adds Wi-Fi and internet.
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        if (on) {
            shadowOf(capabilities).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        // The app's receiver is called directly with the connectivity action rather than waiting
        // on a system broadcast.
        com.zalrorel.winkchat.receiver.NetworkChangedReceiver.getInstance().onReceive(RuntimeEnvironment.getApplication(), new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Ann, signed in, with this song on her phone (an artist in its tags, or none); the upload page opened from her room's Choose a song; returns its list, once it shows the song. */
    private RecyclerView uploadPage(String phone, String name, String artist) throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".mp3");
        // 64 zero bytes: only the metadata registered next gives it a length.
        Files.write(song.toPath(), new byte[64]);
        playable(song, 30_000);
        if (artist != null) ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        DeviceSongs.songs.clear();
        DeviceSongs.songs.add(song);
        // The provider answers the "media" authority.
        Robolectric.setupContentProvider(DeviceSongs.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.zalrorel.winkchat.utils.SPUtil.INSTANCE.write("upload_music", "isFirst", false); // she has scanned her music before
        com.zalrorel.winkchat.view.audio.room.manager.MusicUploadManager.INSTANCE.getData();
        network(true);
        signIn(standIn.register(phone, "Ann", "secret1"));
        AudioRoomActivity room = enterNewRoom("Ann's songs");
        StandIn.tap(music(room).findViewById(R.id.tvMusicChooseASong));
        ChooseASongActivity choose = Robolectric.buildActivity(ChooseASongActivity.class, shadowOf(room).getNextStartedActivity()).setup().visible().get();
        StandIn.tap(choose.findViewById(R.id.ivUpload));
        UploadMusicActivity upload = Robolectric.buildActivity(UploadMusicActivity.class, shadowOf(choose).getNextStartedActivity()).setup().visible().get();
        RecyclerView rows = upload.<LTRecyclerView>findViewById(R.id.rv).getRecyclerView();
        // Steps the clock until the first row is laid out.
        StandIn.idleUntil(() -> {
            advance(50);
            return rows.findViewHolderForAdapterPosition(0) != null;
        });
        assertEquals(name, ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName)).getText().toString());
        return rows;
    }

    /** Whether the song's row shows this sign (uploaded, or offered for upload) now. */
    private static boolean shows(RecyclerView rows, int sign) {
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(0);
        android.widget.ImageView icon = row == null ? null : row.itemView.findViewById(R.id.ivProgress);
        // Compares the drawable's source resource with the sign; a row not laid out counts as not
        // showing.
        return icon != null && icon.isShown() && icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == sign;
    }

    @Test
    public void aSongUploadedWhileTheNetworkDropsAndComesBackIsSentOnce() throws Exception {
        RecyclerView rows = uploadPage("8613800000055", "Hail", "Ann");
        io.reactivex.schedulers.TestScheduler sending = new io.reactivex.schedulers.TestScheduler(); // the upload still on its way
        // Io work goes to the test scheduler, so the upload stays held while the network goes off
        // and on.
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(scheduler -> sending);
        try {
            StandIn.tap(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivProgress));
            network(false);
            network(true);
        } finally {
            // Reset in finally, so later Rx work uses the io scheduler again.
            io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // Only now the held upload runs.
        sending.triggerActions();
        StandIn.idleUntil(() -> com.zalrorel.winkchat.view.audio.room.manager.MusicUploadManager.INSTANCE.getData() == null);
        StandIn.settle();
        advance(500); // the row drawn again
        assertTrue(shows(rows, R.mipmap.icon_yes));
        assertEquals(1, HttpExtendsKt.iPost().searchMusic("hail", 0, 20).blockingFirst().result.size()); // on the shared list once
    }

    @Test
    public void aSongTheServerRefusesIsNotShownAsUploaded() throws Exception {
        RecyclerView rows = uploadPage("8613800000056", "Fog", null); // no artist in its tags
        StandIn.tap(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivProgress));
        StandIn.idleUntil(() -> com.zalrorel.winkchat.view.audio.room.manager.MusicUploadManager.INSTANCE.getData() == null);
        StandIn.settle();
        advance(500); // the row drawn again
        assertTrue(shows(rows, R.mipmap.icon_up)); // offered for upload again, not shown as uploaded
        assertTrue(HttpExtendsKt.iPost().searchMusic("fog", 0, 20).blockingFirst().result.isEmpty());
    }
}
