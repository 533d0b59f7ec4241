/*
 * Tests that a tapped notification's intent, given to LaunchActivity, leads through
 * MainHomeActivity to the screen its type names. setUp registers Bob on the StandIn server and
 * uses his token with the HTTP API to learn his user id and create his room, then signs Ann in
 * through the login page, so each test runs as Ann with Bob's id and room ready. The tap helper
 * moves the clock on, builds LaunchActivity and then the home from the intent it started, and
 * returns whatever the home starts next. tearDown finishes all activities and signs out, so the
 * next test begins signed out.
 */
package com.zalrorel.winkchat.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.zalrorel.winkchat.services.MyFCMService;

import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.view.login.LoginActivity;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.view.msg.P2PChatActivity;
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity;
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager;
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.view.user.activity.TaskCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/** A tapped notification: the launch screen reads it and the main home opens what it points at. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest {
    private StandIn standIn;
    /**
     * Bob's user id as his login returns it; it is the sender of the messages and the chat session
     * id the tests expect.
     */
    private String bob;
    /**
     * The room Bob creates in setUp, named by the go-to-room notification.
     */
    private int bobsRoom;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        String bobToken = standIn.register("8613800000012", "Bob", "secret2");
        // HTTP calls carry the token cached under this key, so the login and room creation below
        // run as Bob.
        CacheManager.INSTANCE.put("http_token", bobToken);
        bob = HttpExtendsKt.getIPost().login(bobToken, "{}").blockingFirst().result.userid;
        // Bob's room exists on the server before Ann signs in, giving the room test a real id to
        // name.
        bobsRoom = HttpExtendsKt.getIPost().createChatRoom("Bob's songs", "", 0, 1, "", 0, false).blockingFirst().result.roomid;
        String token = standIn.register("8613800000011", "Ann", "secret1");
        // Signs out any user left from an earlier test before Ann signs in.
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        StandIn.loginPage().login(token);
        // Waits for Ann's user info, so each test starts from a completed sign-in.
        StandIn.idleUntil(() -> UserManager.getInstance().getUserInfo() != null);
        // Drops the activities the sign-in started, so getNextStartedActivity in the tests sees
        // only what the notification launch starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        AppManager.getAppManager().finishAllActivity();
        UserManager.getInstance().exit(); // signed out, as the next test's app expects
        standIn.stop();
    }

    /** Opens the main home the launch screen started from a notification of the given type. */
    private Intent tap(Intent notification) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // a tap a moment later: the app drops a repeated start within 0.5 s
        // The "notification" extra marks the intent as coming from a tapped notification; the next
        // lines check that LaunchActivity forwards to the home.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, notification.putExtra("notification", true)).setup().get();
        Intent home = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainHomeActivity.class.getName(), home.getComponent().getClassName());
        // The home is built from the exact intent LaunchActivity started, so the extras it carries
        // reach MainHomeActivity as on a device.
        MainHomeActivity main = Robolectric.buildActivity(MainHomeActivity.class, home).setup().get();
        // A one-element array lets the lambda below keep the intent it finds, since a lambda can
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        StandIn.idleUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null); // a room is looked up first
        return next[0];
    }

    @Test
    public void aPushIsShownAsANotificationThatOpensTheChat() throws Exception {
        Bundle push = new Bundle(); // a friend's message as the push service delivers it: a notification with data
        push.putString("gcm.n.e", "1");
        push.putString("gcm.notification.title", "Bob");
        push.putString("gcm.notification.body", "Are you there?");
        push.putString("type", "EFB_FriendMsg");
        push.putString("ex_from", bob);
        // The service is created directly and fed the message, as the messaging library would on
        // delivery.
        MyFCMService service = Robolectric.buildService(MyFCMService.class).create().get();
        service.onMessageReceived(new RemoteMessage(push));
        Notification shown = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(2000); // posted, not tied to the service
        assertEquals("Bob", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Are you there?", shown.extras.getString(Notification.EXTRA_TEXT));
        // The notification's PendingIntent holds the intent a tap would send; it goes through the
        // same launch path as the hand-built intents below.
        Intent chat = tap(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals(P2PChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob, chat.getStringExtra("sessionId"));
    }

    @Test
    public void aFriendMessageNotificationOpensTheChatAndASignNotificationTheTaskCenter() throws Exception {
        // Each tap moves the clock on a second, so the second tap in this test is not dropped as a
        // repeated start.
        Intent chat = tap(new Intent().putExtra("type", "EFB_FriendMsg").putExtra("ex_from", bob));
        assertEquals(P2PChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob, chat.getStringExtra("sessionId"));

        Intent task = tap(new Intent().putExtra("type", "EFB_GotoSign"));
        assertEquals(TaskCenterActivity.class.getName(), task.getComponent().getClassName());
    }

    @Test
    public void aChatMessageNotificationWithoutPayloadOpensTheChat() throws Exception {
        ArrayList<IMMessage> messages = new ArrayList<>(); // the IM service's notification of one message from Bob
        messages.add(MessageBuilder.createTextMessage(bob, SessionTypeEnum.P2P, "Are you there?"));
        // The same one-second step as in tap, since this test builds LaunchActivity itself.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // No "notification" extra here: the intent carries only the IM library's message list, and
        // the home is expected to open the chat with the message's sender.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", messages)).setup().get();
        Intent home = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainHomeActivity.class.getName(), home.getComponent().getClassName());
        MainHomeActivity main = Robolectric.buildActivity(MainHomeActivity.class, home).setup().get();
        Intent[] chat = new Intent[1];
        StandIn.idleUntil(() -> (chat[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(P2PChatActivity.class.getName(), chat[0].getComponent().getClassName());
        assertEquals(bob, chat[0].getStringExtra("sessionId"));
    }

    @Test
    public void aGoToRoomNotificationEntersTheRoom() throws Exception {
        // The room is entered with the microphone permission already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The room id travels as a string extra.
        Intent open = tap(new Intent().putExtra("type", "EFB_GotoRoom").putExtra("ex_room", String.valueOf(bobsRoom)));
        assertEquals(AudioRoomActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(AudioRoomActivity.class, open).setup();
        StandIn.idleUntil(() -> RoomInfoManager.getInstance() != null && RoomInfoManager.getInstance().isEnterRoomSuccess());
        assertEquals(bobsRoom, RoomInfoManager.getInstance().getChatRoomInfo().roomid);
        // Ann enters Bob's room as an ordinary member, not as its owner.
        assertEquals(RoomUserStyle.NORMAL, RoomInfoManager.getInstance().getUserStyle());
        RoomInfoManager.getInstance().getRoomEnterAndExitManager().exitRoom(false); // left as the room's exit does
        // Waits for the manager to be cleared, so no room stays open for tearDown or the next
        // test.
        StandIn.idleUntil(() -> RoomInfoManager.getInstance() == null);
    }
}
