package com.zalrorel.winkchat.view.audio.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.chatRoom.MicrListManager;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.zalrorel.winkchat.view.login.LoginActivity;
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager;
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle;
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The voice room: the owner opens and closes it; a listener enters, takes a seat and leaves; a blocked one stays out. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRoomJobTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        if (RoomInfoManager.getInstance() != null) RoomInfoManager.getInstance().destroy();
        UserManager.getInstance().exit(); // signed out as the settings page does, for the tests that follow
        AppManager.getAppManager().finishAllActivity();
        standIn.stop();
    }

    /** Signs in on the login page (server, then the IM client); returns the user's id. */
    private static String signIn(String token) throws Exception {
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("isLaunch", true)).setup().get().login(token);
        StandIn.idleUntil(() -> UserManager.getInstance().isLogin());
        return UserManager.getInstance().getUserId();
    }

    /** The room's own request, as its create page sends it; returns the room id. */
    private static int createRoom(String name) {
        return HttpExtendsKt.iPost().createChatRoom(name, "", 0, 1, "", 0, false).blockingFirst().result.roomid;
    }

    /** Taps a room from the main home; returns the room screen it opens. */
    private static AudioRoomActivity open(int roomId) throws Exception {
        BaseActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        StandIn.idleUntil(() -> true);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        RoomUtils.enterRoom(home, roomId);
        Intent[] next = new Intent[1];
        StandIn.idleUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(AudioRoomActivity.class, next[0]).setup().get();
    }

    private static AudioRoomActivity enter(int roomId) throws Exception {
        AudioRoomActivity room = open(roomId);
        StandIn.idleUntil(() -> RoomInfoManager.getInstance() != null && RoomInfoManager.getInstance().isEnterRoomSuccess());
        return room;
    }

    private static void leave(boolean close) throws Exception {
        boolean[] left = new boolean[1];
        RoomInfoManager.getInstance().getRoomEnterAndExitManager().registerLeaveRoomListener((code, pair) -> left[0] = true);
        RoomInfoManager.getInstance().getRoomEnterAndExitManager().exitRoom(close);
        StandIn.idleUntil(() -> left[0] && RoomInfoManager.getInstance() == null);
    }

    @Test
    public void theOwnerOpensHisRoomOnTheMainSeatAndClosesIt() throws Exception {
        signIn(standIn.register("8613800000021", "Ann", "secret1"));
        int roomId = createRoom("Ann's songs");
        enter(roomId);
        assertEquals(RoomUserStyle.OWNER, RoomInfoManager.getInstance().getUserStyle());
        assertEquals("Ann", RoomInfoManager.getInstance().getRoomData().getSeats().get(0).user.name);

        leave(true);
        assertEquals(1, HttpExtendsKt.iPost().getRoom(roomId).blockingFirst().result.status);
    }

    @Test
    public void aListenerEntersTakesASeatAndLeaves() throws Exception {
        String bob = standIn.register("8613800000023", "Bob", "secret2");
        signIn(standIn.register("8613800000022", "Ann", "secret1"));
        int roomId = createRoom("Ann's talk");

        String me = signIn(bob);
        AudioRoomActivity room = enter(roomId);
        assertEquals(RoomUserStyle.NORMAL, RoomInfoManager.getInstance().getUserStyle());
        assertEquals("Ann", RoomInfoManager.getInstance().getRoomData().getSeats().get(0).user.name);
        assertEquals(1, HttpExtendsKt.iPost().getRoom(roomId).blockingFirst().result.onlines);

        // the first free seat's menu: "on mic"; the seat event comes back through the room's chat
        new EmptyMicrItemCallback(room, 0).onItemClick(room.getString(R.string.Live_OnMic));
        StandIn.idleUntil(() -> MicrListManager.INSTANCE.getIndexInMicrList(me) == 0);

        leave(false);
        assertEquals(0, HttpExtendsKt.iPost().getRoom(roomId).blockingFirst().result.onlines);
    }

    @Test
    public void aListenerTheOwnerBlockedCantComeBack() throws Exception {
        String bob = standIn.register("8613800000025", "Bob", "secret2");
        String bobId = signIn(bob);
        signIn(standIn.register("8613800000024", "Ann", "secret1"));
        int roomId = createRoom("Ann's club");
        HttpExtendsKt.iPost().killRoom(String.valueOf(roomId), bobId, true, 0).blockingFirst();

        signIn(bob);
        AudioRoomActivity room = open(roomId);
        TextView toast = room.getCustomToast().getView().findViewById(R.id.tv);
        StandIn.idleUntil(() -> toast.getText().toString().equals(room.getString(R.string.Live_BeKickedOut)));
        assertNull(RoomInfoManager.getInstance());
    }
}
