/*
 * Drives the home, its Me tab, its dialogs and the talked list under Robolectric as a signed-in
 * user, with each test getting a fresh StandIn that tearDown stops after closing every activity
 * and signing out. Tests first set up the server's state through HttpExtendsKt.iPost(), whose
 * requests act for whichever token StandIn.signIn last stored, so the order of sign-ins decides
 * who follows, pays or enters a room. They then build the screen and poll with StandIn.idleUntil
 * until views or dialogs reflect that state. dialogWith finds a shown dialog by a view id it
 * contains.
 */
package com.zalrorel.winkchat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.constant.Urls;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.MyCoinBean;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.view.iwidget.ItemView;
import com.zalrorel.winkchat.view.msg.TalkedListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The main home as a signed-in user sees it: the Me tab's figures, a notice, the come-back gift. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class HomeJobTest {
    /**
     * Made in setUp and stopped in tearDown, so no server state carries from one test to the next.
     */
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        // Teardown runs in the reverse of setup: screens first, then the signed-in user, then the
        // server they talked to.
        AppManager.getAppManager().finishAllActivity();
        UserManager.getInstance().exit();
        standIn.stop();
    }

    /**
     * setup() and visible() take the activity through create, start and resume and attach its
     * window, so dialogs it opens on start are already queued when this returns.
     */
    private static MainHomeActivity home() {
        return Robolectric.buildActivity(MainHomeActivity.class).setup().visible().get();
    }

    /** The shown dialog holding this view, once it is up. */
    private static Dialog dialogWith(int id) throws Exception {
        // A one-element array, because the lambda can only write through a local that stays
        // effectively final.
        Dialog[] found = new Dialog[1];
        StandIn.idleUntil(() -> {
            // If more than one shown dialog holds the id, the last one listed wins; dialogs still
            // listed but already dismissed are skipped by isShowing.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void theMeTabShowsTheUsersNumberFollowsFansCoinsAndDiamonds() throws Exception {
        String bobToken = standIn.register("8613800000301", "Bob", "secret2");
        // Bob signs in first only to learn his id; Ann's sign-in next makes the follow and the
        // daily sign below act as Ann.
        String bob = StandIn.signIn(bobToken).userid;
        String ann = StandIn.signIn(standIn.register("8613800000302", "Ann", "secret1")).userid;
        HttpExtendsKt.iPost().follow(bob, 0).blockingFirst();
        HttpExtendsKt.iPost().dailySign().blockingFirst(); // the day's 10 coins
        // Switching back to Bob, who then follows Ann, gives each exactly one follow and one fan,
        // the ":1" pair asserted below.
        StandIn.signIn(bobToken);
        HttpExtendsKt.iPost().follow(ann, 0).blockingFirst();
        // Wallet and number are read as Bob, before the home exists, so the expected texts are the
        // server's own figures.
        MyCoinBean wallet = HttpExtendsKt.iPost().rxGetMyMoneyInfo().blockingFirst().result;
        String number = HttpExtendsKt.iPost().userInfo("").blockingFirst().result.no;

        MainHomeActivity main = home();
        StandIn.tap(main.findViewById(R.id.tabMe));
        View me = main.findViewById(R.id.wallet_item).getRootView();
        ItemView coins = main.findViewById(R.id.wallet_item);
        // startsWith, because the row may append a unit after the number, as the diamond row does.
        StandIn.idleUntil(() -> coins.rightText.getText().toString().startsWith(wallet.getCoin() + ""));
        assertEquals(main.getString(R.string.Live_RoomID) + number, ((TextView) main.findViewById(R.id.user_id)).getText().toString());
        // The follows part and the fans part are joined by five spaces.
        assertEquals(main.getString(R.string.IM_Attention) + ":1     " + main.getString(R.string.IM_Fans) + ":1",
                ((TextView) main.findViewById(R.id.numbers)).getText().toString());
        assertEquals(wallet.getDiamond() + main.getString(R.string.Common_Diamond),
                ((ItemView) main.findViewById(R.id.profit_item)).rightText.getText().toString());
        assertEquals(wallet.getCoin() + "", UserManager.getInstance().getUserInfo().coin);
        assertNotNull(StandIn.findText(me, "Bob"));
    }

    @Test
    public void aNoticeOfTheNoticeHostShowsOnHome() throws Exception {
        // The notice exists before the home is built, so it is there when the home asks for
        // notices.
        standIn.server.api().addNotice("Rooms close at midnight for maintenance", "<p>Back by one o'clock.</p>");
        StandIn.signIn(standIn.register("8613800000303", "Ann", "secret1"));
        home();
        TextView title = dialogWith(R.id.tvTitle).findViewById(R.id.tvTitle);
        assertEquals("Rooms close at midnight for maintenance", title.getText().toString());
        StandIn.tap(title.getRootView().findViewById(R.id.tvOk));
        // Once OK is tapped the title is no longer shown, meaning its dialog closed.
        assertEquals(false, title.isShown());
    }

    @Test
    public void aUserBackAfterAWeekAwayTakesTheComeBackGiftIntoTheBag() throws Exception {
        String token = standIn.register("8613800000304", "Ann", "secret1");
        // The first sign-in only yields the id; away marks that user as gone for 7, and the second
        // sign-in is the one the home sees as a returning user.
        standIn.server.api().away(StandIn.signIn(token).userid, 7);
        StandIn.signIn(token);
        home();
        Dialog gift = dialogWith(R.id.rvGifts);
        androidx.recyclerview.widget.RecyclerView gifts = gift.findViewById(R.id.rvGifts); // the two gifts' pictures
        // Both rows and both pictures must be loaded before the button is looked for, so the tap
        // takes the gifts that are shown.
        StandIn.idleUntil(() -> gifts.getChildCount() == 2 && ((android.widget.ImageView) gifts.getChildAt(0).findViewById(R.id.ivIcon)).getDrawable() != null
                && ((android.widget.ImageView) gifts.getChildAt(1).findViewById(R.id.ivIcon)).getDrawable() != null);
        View take = gift.findViewById(R.id.tvGetGift);
        StandIn.idleUntil(() -> {
            // Each poll moves the main looper's clock on by 100 ms, letting the grow-in animation
            // run until the button appears.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the dialog grows in, then shows its button
            return take.isShown();
        });
        StandIn.tap(take);
        StandIn.idleUntil(() -> !gift.isShowing());
        // Both gifts land in the bag's kind-2 list.
        assertEquals(2, HttpExtendsKt.iPost().getBagOfKind(2).blockingFirst().result.getItems().size());
        StandIn.signIn(token); // taken once
        // The fresh sign-in above no longer reports a returning user, so the gift can't be taken
        // twice.
        assertEquals(false, UserManager.getInstance().isBackUser());
    }

    @Test
    public void whoWasMetInAVoiceRoomIsInTheTalkedList() throws Exception {
        StandIn.signIn(standIn.register("8613800000305", "Bob", "secret2"));
        // Bob creates the room and enters it; Ann then enters the same room, which is what puts
        // Bob in her talked list.
        String room = HttpExtendsKt.iPost().createChatRoom("Bob's songs", "", 0, 1, "", 0, false).blockingFirst().result.roomid + "";
        HttpExtendsKt.iPost().getRoomEnterData(room, false, "", 0).blockingFirst();
        StandIn.signIn(standIn.register("8613800000306", "Ann", "secret1"));
        HttpExtendsKt.iPost().getRoomEnterData(room, false, "", 0).blockingFirst();
        // the list the messages tab's header row opens
        TalkedListActivity talked = Robolectric.buildActivity(TalkedListActivity.class).setup().visible().get();
        StandIn.idleUntil(() -> StandIn.findText(talked.getWindow().getDecorView(), "Bob") != null);
    }

    @Test
    public void everyoneMetIsInTheTalkedListPastItsSecondPage() throws Exception {
        String ann = standIn.register("8613800000307", "Ann", "secret1");
        StandIn.signIn(ann);
        String room = HttpExtendsKt.iPost().createChatRoom("Ann's songs", "", 0, 1, "", 0, false).blockingFirst().result.roomid + "";
        HttpExtendsKt.iPost().getRoomEnterData(room, false, "", 0).blockingFirst();
        // i runs 0 to 200, 201 guests: at 100 a page that is pages of 100, 100 and 1.
        for (int i = 0; i <= 200; i++) { // the list loads 100 a page: 201 fill three
            // Writing the new token straight into the cache makes the next request act as that
            // guest; %03d pads i, so i = 7 gives 8613900000007.
            CacheManager.INSTANCE.put("http_token", standIn.register(String.format("8613900000%03d", i), "Guest" + i, "secret2"));
            HttpExtendsKt.iPost().getRoomEnterData(room, false, "", 0).blockingFirst();
        }
        StandIn.signIn(ann);
        TalkedListActivity talked = Robolectric.buildActivity(TalkedListActivity.class).setup().visible().get();
        // Guest200 entered last and is listed first, so seeing it means the first page has loaded.
        StandIn.idleUntil(() -> StandIn.findText(talked.getWindow().getDecorView(), "Guest200") != null);
        StandIn.settle();
        RecyclerView cards = ((LTRecyclerView) talked.findViewById(R.id.rvContent)).getRecyclerView();
        // Position 200 is the 201st and last row; scrolling there must pull in the later pages
        // before Guest0 can be found.
        cards.scrollToPosition(200); // the first met, at the far end
        StandIn.idleUntil(() -> StandIn.findText(talked.getWindow().getDecorView(), "Guest0") != null);
    }

    /** An update offered on the home, then the phone turned: no update dialog is left up that can't download. */
    @Test
    public void anUpdateOfferLeavesNoStuckDialogAfterATurn() throws Exception {
        StandIn.signIn(standIn.register("8613800000308", "Ann", "secret1"));
        // The controller is kept, not only the activity, so recreate can be called on it later.
        org.robolectric.android.controller.ActivityController<MainHomeActivity> home = Robolectric.buildActivity(MainHomeActivity.class).setup().visible();
        com.zalrorel.winkchat.model.beans.UpdateBean update = new com.google.gson.Gson().fromJson("{\"version\":\"1.9.3\",\"version_code\":193,"
                + "\"info\":\"Fixes\",\"url\":\"https://example.com/app.apk\",\"critical\":false}", com.zalrorel.winkchat.model.beans.UpdateBean.class);
        // setVersion offers the parsed update on the home; dialogWith then waits until the dialog
        // with the progress bar is up.
        com.zalrorel.winkchat.utils.UpdateUtil.setVersion(update, home.get());
        dialogWith(R.id.updateProgressBar);
        // recreate destroys and rebuilds the activity as a rotation would.
        home.recreate(); // the phone turned
        StandIn.settle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only shown dialogs with an update button are tried; if none is left, the loop
            // asserts nothing.
            if (!d.isShowing() || d.findViewById(R.id.update) == null) continue;
            StandIn.tap(d.findViewById(R.id.update));
            // Holds if the tap closed the dialog or left its progress view hidden.
            org.junit.Assert.assertFalse(d.isShowing() && d.findViewById(R.id.updateing).isShown()); // not left at a progress that never moves
        }
    }
}
