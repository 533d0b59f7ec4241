/*
 * Checks that a user who enters a room while a plate game is already turning sees the game
 * restored and then the result naming the winner the server drew. The creator opens a room and
 * creates the game with a 300 stake, three more users join with the same stake, and the creator
 * starts it, all through the server API inside GameJobTest.as. The expected winner is read from
 * the room's table before the late user signs in, opens the room and advances the main looper
 * until the result screen appears. Setup and teardown are handed to a GameJobTest instance, whose
 * helpers and server this test also uses.
 */
package com.zalrorel.winkchat.chatRoom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.chatRoom.plate.PlateResultFragment;
import com.zalrorel.winkchat.chatRoom.plate.PlateRunningFragment;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * One who comes in while the plate turns, on his own phone: a process of his own (in the creator's test
 * process the creator's plate screen keeps its running state).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class PlateComingInJobTest {
    /**
     * Holds the shared server and the signed-in app state; each test method gets a fresh instance,
     * so every run starts from its own setUp.
     */
    private final GameJobTest base = new GameJobTest();

    @Before
    public void setUp() throws Exception {
        base.setUp();
    }

    @After
    public void tearDown() throws Exception {
        base.tearDown();
    }

    @Test
    public void aPlateTurningWhenOneComesInDropsItsPlayersToTheWinner() throws Exception {
        // The returned values are what GameJobTest.as and GameJobTest.signIn take to act as each
        // user.
        String cid = base.standIn.register("8613800000053", "Cid", "secret1");
        String bob = base.standIn.register("8613800000054", "Bob", "secret1");
        String ann = base.standIn.register("8613800000055", "Ann", "secret1");
        // One-element arrays let the lambdas below hand results out, since a lambda may only
        // capture effectively final locals.
        int[] roomId = new int[1];
        long[] gameId = new long[1];
        GameJobTest.as(cid, () -> {
            roomId[0] = HttpExtendsKt.iPost().createChatRoom("Cid's plate", "", 0, 1, "", 0, false).blockingFirst().result.roomid;
            // Credits the creator 300 coins by the creator's own id, read from userInfo, so the
            // 300 stake passed to turnCreate can be paid.
            base.standIn.server.api().coins(HttpExtendsKt.iPost().userInfo("").blockingFirst().result.id, 300); // the stakes
            HttpExtendsKt.iPost().turnCreate(String.valueOf(roomId[0]), "300", "5", true).blockingFirst();
        });
        // four players: the plate turns 18 s on the server's clock, longer than Ann's sign-in and entry take
        for (String joiner : new String[]{bob, base.standIn.register("8613800000056", "Dee", "secret1"), base.standIn.register("8613800000057", "Eve", "secret1")}) {
            // Each joiner reads the room's current game_id from its entry data, so turnJoin
            // targets the game the creator opened; gameId keeps the last one read and is reused by
            // turnStart.
            GameJobTest.as(joiner, () -> {
                gameId[0] = HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(roomId[0]), false, "", 0).blockingFirst().result.tb.game_id;
                // Each joiner is credited 300 coins before joining, matching the stake.
                base.standIn.server.api().coins(HttpExtendsKt.iPost().userInfo("").blockingFirst().result.id, 300);
                HttpExtendsKt.iPost().turnJoin(String.valueOf(roomId[0]), gameId[0]).blockingFirst();
            });
        }
        GameJobTest.as(cid, () -> HttpExtendsKt.iPost().turnStart(String.valueOf(roomId[0]), gameId[0]).blockingFirst());
        String[] winner = new String[1]; // the last in the drop order drawn at the start
        GameJobTest.as(bob, () -> {
            // Read as Bob after the start, so the winner is fixed before Ann's screen is involved
            // and cannot depend on what her client does.
            com.zalrorel.winkchat.model.beans.TurnTable tb = HttpExtendsKt.iPost().getRoomEnterData(String.valueOf(roomId[0]), false, "", 0).blockingFirst().result.tb;
            for (com.zalrorel.winkchat.model.beans.JoinPlayer player : tb.players) {
                // The name whose user_id equals the last entry of winers; if none matches, winner
                // stays null and the final assertEquals compares against null.
                if (player.user_id.equals(tb.winers.get(tb.winers.size() - 1))) winner[0] = player.name;
            }
        });

        // Ann signs in only after turnStart, so her screen must rebuild a game already under way
        // instead of watching it begin.
        GameJobTest.signIn(ann);
        AudioRoomActivity room = GameJobTest.enter(roomId[0]);
        StandIn.idleUntil(() -> { // the room's clock moves while it restores the game
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return GameJobTest.game(room, PlateRunningFragment.class) != null;
        });
        // Bounded to 300 steps of 100 ms, which is 30 s of looper time, longer than the 18 s turn;
        // it stops as soon as the result screen shows, and if it never does, result is null and
        // the lookup below throws.
        for (int i = 0; i < 300 && GameJobTest.game(room, PlateResultFragment.class) == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the plate turns
        }
        View result = GameJobTest.game(room, PlateResultFragment.class);
        // The result screen's nickName must show the same name the server reported as the last in
        // the drop order.
        assertEquals(winner[0], ((TextView) result.findViewById(R.id.nickName)).getText().toString());
    }
}
