/*
 * Runs a family's team chat end to end with two accounts, Ann as chief and Bea as member, signing
 * in and out on one device between steps. family() builds the family through the app's own
 * requests and fills the token, user id and family id fields. The helpers that open the chat,
 * settings, silence and announcement pages read those fields, so family() must run first in each
 * test. After each tap, a step polls with StandIn.idleUntil or waits with Fingers.idle until the
 * screen or the server shows the change. Checks then read both views and server queries.
 */
package com.zalrorel.winkchat.chatgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.chatgroup.beans.TeamMsgItem;
import com.zalrorel.winkchat.chatgroup.fragment.TeamChatFragment;
import com.zalrorel.winkchat.chatgroup.fragment.UserInfoDialog;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.view.dialog.ConfirmDialog;
import com.zalrorel.winkchat.model.beans.ChatRecord;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.zalrorel.winkchat.view.fragment.MessageFragment2;
import com.zalrorel.winkchat.view.msg.P2PChatActivity;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.view.login.LoginActivity;
import com.zalrorel.winkchat.view.report.ReportActivity;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

import androidx.appcompat.widget.SwitchCompat;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.zalrorel.winkchat.view.msg.Fingers;

/** A family's team chat: the chief's text reaches the member; the chief silences the member, whose input closes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class TeamChatJobTest {
    /**
     * Created per test; tearDown stops it after signing the user out.
     */
    private StandIn standIn;
    /**
     * Filled by family(): the two tokens, the user ids signIn returned for them, and the family id
     * every page helper opens.
     */
    private String tokenA, tokenB, a, b, fid;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().exit();
        standIn.stop();
    }

    /** Signs in as the login page does after its form; signs the previous user out first. */
    private static String signIn(String token) throws Exception {
        // Signs the current user out first, so the login below always starts from an empty
        // session.
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        StandIn.loginPage().login(token);
        StandIn.idleUntil(() -> UserManager.getInstance().isLogin());
        // The id of the user this token just signed in, read once isLogin turns true.
        return UserManager.getInstance().getUserId();
    }

    /** Ann makes a family (the create page's request), Bea applies on its page, Ann approves on the approval page. */
    private void family(String phoneA, String phoneB) throws Exception {
        tokenA = standIn.register(phoneA, "Ann", "secret1");
        tokenB = standIn.register(phoneB, "Bea", "secret2");
        a = signIn(tokenA);
        // Created while Ann is signed in, so she is its chief.
        fid = HttpExtendsKt.iPost().createFamily("Night Owls", 0, "Hello").blockingFirst().result.getFid();
        b = signIn(tokenB);
        HttpExtendsKt.iPost().family_applyJoin(fid).blockingFirst();
        signIn(tokenA);
        // Only Bea has applied, so the first entry of the first page of twenty is hers.
        int applyId = HttpExtendsKt.iPost().family_getApplyList(0, 20).blockingFirst().result.get(0).getApply_id();
        // The 1 is the approving answer the approval page sends.
        HttpExtendsKt.iPost().family_handleJoin(applyId, 1).blockingFirst();
    }

    private TeamChatFragment openTeamChat() throws Exception {
        // The chat screen reads the family id and the title from these two extras.
        Intent intent = new Intent().putExtra("team_id", fid).putExtra("team_name", "Night Owls");
        TeamChatActivity chat = Robolectric.buildActivity(TeamChatActivity.class, intent).setup().visible().get();
        // The activity adds the chat fragment under its simple class name; the wait covers that
        // add, then the view, then half a second for the chat to load.
        StandIn.idleUntil(() -> chat.getSupportFragmentManager().findFragmentByTag(TeamChatFragment.class.getSimpleName()) != null);
        TeamChatFragment fragment = (TeamChatFragment) chat.getSupportFragmentManager().findFragmentByTag(TeamChatFragment.class.getSimpleName());
        StandIn.idleUntil(() -> fragment.getView() != null);
        Fingers.idle(500);
        return fragment;
    }

    private static TeamMsgItem lastMessage(TeamChatFragment chat) {
        // The $winkchat suffix is the name Kotlin gives an internal member when it is called from
        // Java.
        java.util.List<TeamMsgItem> list = chat.getMsgList$winkchat(); // the rows the chat shows
        // Walks from the end and skips rows without an IM message. The result is the newest real
        // message, or null when the list holds none.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getImMsg() != null) return list.get(i);
        }
        return null;
    }

    private static void sendText(TeamChatFragment chat, String text) throws Exception {
        ((EditText) chat.requireView().findViewById(R.id.chat_input)).setText(text);
        Fingers.idle(1000); // the send button shows as one types
        StandIn.tap(chat.requireView().findViewById(R.id.sendBtn));
        // Waits for the newest row's status to be success, so the text has reached the server and
        // not just the screen.
        StandIn.idleUntil(() -> lastMessage(chat) != null && lastMessage(chat).getImMsg().getStatus() == MsgStatusEnum.success);
    }

    @Test
    public void aTextSentInTheTeamChatReachesTheOtherMember() throws Exception {
        family("8613800000041", "8613800000042");
        sendText(openTeamChat(), "hello owls");

        // Bea signs in on the same device; a freshly opened chat must load Ann's text from
        // history.
        signIn(tokenB);
        TeamChatFragment theirs = openTeamChat();
        StandIn.idleUntil(() -> lastMessage(theirs) != null);
        assertEquals("hello owls", lastMessage(theirs).getImMsg().getContent());
        // The sender is Ann's user id, as signIn returned it.
        assertEquals(a, lastMessage(theirs).getImMsg().getFromAccount());
    }

    @Test
    public void aTextIsTranslatedFromItsMenuInTheTeamChat() throws Exception {
        family("8613800000121", "8613800000122");
        signIn(tokenB);
        sendText(openTeamChat(), "hola owls");
        signIn(tokenA);
        TeamChatFragment chat = openTeamChat();
        StandIn.idleUntil(() -> StandIn.findText(chat.requireView(), "hola owls") != null);
        StandIn.settle(); // the chat's late answers come in (a row bound again loses a press)
        Fingers.idle(1000); // the team has loaded
        // The message list wraps a RecyclerView; rows are looked up by their text in that inner
        // list.
        androidx.recyclerview.widget.RecyclerView list = ((com.zalrorel.winkchat.view.iwidget.P2PRecyclerView) chat.requireView().findViewById(R.id.msgListView)).getRecyclerView();
        // A long press on the bubble opens the message menu as a popup.
        Fingers.longPress(Fingers.row(list, "hola owls").findViewById(R.id.content));
        StandIn.tapText(Fingers.popup(), chat.getString(R.string.IM_Translate));
        StandIn.idleUntil(() -> Fingers.row(list, "hola owls").findViewById(R.id.translate).isShown());
        String shown = ((TextView) Fingers.row(list, "hola owls").findViewById(R.id.translate)).getText().toString();
        // The pattern is lowercase letters in square brackets, one space, then the original text.
        assertTrue(shown, shown.matches("\\[[a-z]+\\] hola owls")); // the stand-in's translation: the text marked with the app's language
    }

    /** Taps the ten-minute choice of the mute list that a tap opened. */
    private static void tenMinutes() throws Exception {
        // The mute choices open as the latest BottomListDialog, so the wait checks that dialog's
        // type before tapping inside its window.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog);
        View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The choice is found by its shown text, not by position in the list.
        StandIn.tapText(list, list.getContext().getString(R.string.szjy_sfz));
    }

    @Test
    public void aMemberSilencedByTheChiefOnHisCardCannotType() throws Exception {
        family("8613800000051", "8613800000052");
        signIn(tokenB);
        sendText(openTeamChat(), "hi all");
        signIn(tokenA);
        TeamChatFragment chat = openTeamChat();
        StandIn.idleUntil(() -> StandIn.findText(chat.requireView(), "hi all") != null);
        Fingers.idle(1000); // the team has loaded
        View message = Fingers.row(((com.zalrorel.winkchat.view.iwidget.P2PRecyclerView) chat.requireView().findViewById(R.id.msgListView)).getRecyclerView(), "hi all");
        // Tapping the sender's avatar opens his card as a child fragment of the chat.
        StandIn.tap(message.findViewById(R.id.avatar));
        // A one-slot array, so the polling lambda can hand the found dialog back out.
        UserInfoDialog[] shown = new UserInfoDialog[1];
        StandIn.idleUntil(() -> {
            for (Object f : chat.getChildFragmentManager().getFragments()) if (f instanceof UserInfoDialog) shown[0] = (UserInfoDialog) f;
            return shown[0] != null;
        });
        UserInfoDialog card = shown[0];
        // The silence button shows only once the card has loaded and Ann is seen as chief.
        StandIn.idleUntil(() -> card.getView() != null && card.requireView().findViewById(R.id.silent).isShown());
        StandIn.tap(card.requireView().findViewById(R.id.silent));
        tenMinutes();
        // The button's label switches to the silenced text once the mute has gone through.
        StandIn.idleUntil(() -> chat.getString(R.string.szjy_yjz).contentEquals(((TextView) card.requireView().findViewById(R.id.silent)).getText()));

        signIn(tokenB);
        TeamChatFragment theirs = openTeamChat();
        // Bea's input closes once the chat learns she is muted.
        StandIn.idleUntil(() -> !theirs.requireView().findViewById(R.id.chat_input).isEnabled());
        assertFalse(theirs.requireView().findViewById(R.id.chat_input).isEnabled());
        StandIn.idleUntil(() -> lastMessage(theirs) != null);
        Fingers.idle(1000);
        View list = theirs.requireView().findViewById(R.id.msgListView);
        View row = Fingers.row(((com.zalrorel.winkchat.view.iwidget.P2PRecyclerView) list).getRecyclerView(), "hi all");
        assertTrue(row != null && row.getHeight() > 0); // the muted member still sees the chat's messages
        // Each array holds a view's x and y in the window; index 1, the top, is what the checks
        // compare.
        int[] l = new int[2], r = new int[2], bar = new int[2];
        list.getLocationInWindow(l);
        row.getLocationInWindow(r);
        theirs.requireView().findViewById(R.id.send_message_bar).getLocationInWindow(bar);
        // The row's top and bottom both lie within the list's span, so the message is on screen.
        assertTrue(r[1] >= l[1] && r[1] + row.getHeight() <= l[1] + list.getHeight()); // inside the visible list
        assertTrue(bar[1] >= l[1] + list.getHeight()); // the closed bar below the list
    }
    /** The chief's silence page, from the settings' mute row, once it lists the member. */
    private androidx.recyclerview.widget.RecyclerView silencePage() throws Exception {
        TeamSettingActivity settings = Robolectric.buildActivity(TeamSettingActivity.class,
                new Intent().putExtra(TeamSettingActivity.TEAM_ID, fid)).setup().visible().get();
        StandIn.idleUntil(() -> settings.findViewById(R.id.setSilent).isShown()); // the chief's row
        // Waits for the member count to read two of a hundred, so the page has both members before
        // the silence row is tapped.
        StandIn.idleUntil(() -> "2/100".contentEquals(((TextView) settings.findViewById(R.id.peopleNum)).getText())); // members of the family's hundred
        assertTrue(StandIn.findText(settings.getWindow().getDecorView(), "Chat settings").isShown()); // the title
        StandIn.tap(settings.findViewById(R.id.setSilent));
        // The silence page the row's tap started from the settings screen.
        SetSilentActivity page = Fingers.opened(settings, SetSilentActivity.class);
        androidx.recyclerview.widget.RecyclerView list = ((com.lt.ltviewsx.lt_recyclerview.LTRecyclerView) page.findViewById(R.id.memberListView)).getRecyclerView();
        // Returns only once Bea's row is bound, so callers can tap it at once.
        StandIn.idleUntil(() -> Fingers.row(list, "Bea") != null);
        Fingers.idle(500);
        return list;
    }

    @Test
    public void aMemberSilencedOnTheSilencePageIsShownSilenced() throws Exception {
        family("8613800000091", "8613800000092");
        androidx.recyclerview.widget.RecyclerView list = silencePage();
        StandIn.tap(Fingers.row(list, "Bea"));
        tenMinutes();
        // Bea's row shows its status mark once the ten-minute silence is set.
        StandIn.idleUntil(() -> Fingers.row(list, "Bea").findViewById(R.id.status).getVisibility() == View.VISIBLE);
        // The server too holds a nonzero silence length for Bea.
        assertTrue(HttpExtendsKt.iPost().queryTeamMute(b).blockingFirst().result.getDur() != 0);
    }

    @Test
    public void theSilencePagePulledDownListsEachMemberOnce() throws Exception {
        family("8613800000131", "8613800000132");
        androidx.recyclerview.widget.RecyclerView list = silencePage();
        // The pull-to-refresh wrapper, found from the page root, reports whether a top refresh is
        // running.
        com.lt.ltviewsx.lt_recyclerview.LTRecyclerView members = list.getRootView().findViewById(R.id.memberListView);
        StandIn.pull(list);
        assertTrue(members.isTopRefresh()); // let go past the threshold: the list reloads
        StandIn.settle();
        Fingers.idle(1000);
        int rows = 0;
        // Counts every child row holding Bea's name, so a reload that adds rows on top of the old
        // ones yields more than one.
        for (int i = 0; i < list.getChildCount(); i++) if (StandIn.findText(list.getChildAt(i), "Bea") != null) rows++;
        assertEquals(1, rows);
        assertFalse(members.isTopRefresh()); // the pull's spinner is gone
    }

    @Test
    public void everyoneSilencedOnTheSilencePageEmptiesItsListAndClosesTheMembersInput() throws Exception {
        family("8613800000101", "8613800000102");
        androidx.recyclerview.widget.RecyclerView list = silencePage();
        View page = list.getRootView();
        // The tap goes to the proxy view over the switch; the wait then reads the switch itself.
        StandIn.tap(page.findViewById(R.id.proxyAllSilent)); // the silence-all switch
        StandIn.idleUntil(() -> ((SwitchCompat) page.findViewById(R.id.allSilent)).isChecked());
        Fingers.idle(500);
        // With everyone silenced, Bea's row leaves the silence list.
        assertEquals(null, Fingers.row(list, "Bea"));
        assertTrue(StandIn.findText(page, "Everyone is muted").isShown());
        // The server marks the whole family as silenced.
        assertTrue(HttpExtendsKt.iPost().queryTeamMute(b).blockingFirst().result.getAll());

        signIn(tokenB); // Bea, not silenced one by one
        TeamChatFragment theirs = openTeamChat();
        StandIn.idleUntil(() -> !theirs.requireView().findViewById(R.id.chat_input).isEnabled());
        StandIn.tap(theirs.requireView().findViewById(R.id.ivP2pEmoji)); // the whole bar lies under its cover
        Fingers.idle(1000);
        // A zero height means the emoji panel never opened, so there is nothing to send from.
        assertEquals(0, theirs.requireView().findViewById(R.id.flEmoji).getHeight()); // no emoji panel to send from
        com.zalrorel.winkchat.cache.CacheManager.INSTANCE.put("http_token", tokenA); // the chief lifts it from her phone
        HttpExtendsKt.iPost().teamMute(false, true, null, null).blockingFirst();
        StandIn.idleUntil(() -> theirs.requireView().findViewById(R.id.chat_input).isEnabled()); // the team's notice reopens the bar
    }

    @Test
    public void theFamilyIsReportedFromTheTeamChatsMenu() throws Exception {
        family("8613800000111", "8613800000112");
        signIn(tokenB);
        TeamChatFragment chat = openTeamChat();
        StandIn.tap(chat.requireView().findViewById(R.id.menu));
        // The menu opens as the latest dialog; its report entry is found by text.
        StandIn.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.jzqy_ts));
        ReportActivity report = Fingers.opened(chat.requireActivity(), ReportActivity.class);
        androidx.recyclerview.widget.RecyclerView reasons = report.findViewById(R.id.content);
        StandIn.idleUntil(() -> reasons.getChildCount() > 0);
        // Any reason will do, so the first row is picked.
        StandIn.tap(reasons.getChildAt(0));
        StandIn.tap(report.findViewById(R.id.submit));
        // Waits until the server has stored a report; its first one must name the family as scene
        // and its id.
        StandIn.idleUntil(() -> !standIn.server.api().reports().isEmpty());
        assertEquals("family", standIn.server.api().reports().get(0).get("scene").getAsString());
        assertEquals(fid, standIn.server.api().reports().get(0).get("scene_id").getAsString());
    }

    /** The contact ids of the sessions tab's rows, in their order, once it has loaded the given ones. */
    private static List<String> sessionOrder(String... contacts) throws Exception {
        // Index 2 shows the sessions tab, which the poll looks up by its class name.
        MainHomeActivity main = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        main.switchFragmentForIndex(2);
        List<String> order = new ArrayList<>();
        StandIn.idleUntil(() -> {
            MessageFragment2 tab = (MessageFragment2) main.getSupportFragmentManager().findFragmentByTag(MessageFragment2.class.getName());
            // Cleared on every pass, so the list holds only the latest read of the tab's rows.
            order.clear();
            if (tab != null) for (ChatRecord record : tab.getListData()) order.add(record.getContactId());
            // Stops once every given contact is listed; other sessions may appear among them.
            return order.containsAll(List.of(contacts));
        });
        return order;
    }

    /** Flips the settings page's stick-on-top switch; the page applies it as it pauses. */
    private void stickOnTop(boolean top) throws Exception {
        ActivityController<TeamSettingActivity> page = Robolectric.buildActivity(TeamSettingActivity.class,
                new Intent().putExtra(TeamSettingActivity.TEAM_ID, fid)).setup().visible();
        SwitchCompat sticky = page.get().findViewById(R.id.stickyOnTop);
        // One second lets the page load the current sticky state before the switch is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The switch must show the opposite state first, so the tap below flips it to the wanted
        // one.
        assertEquals(!top, sticky.isChecked());
        StandIn.tap(sticky);
        // Pausing the page applies the change, so the next session list sees it.
        page.pause();
    }

    @Test
    public void aTeamStuckOnTopInItsSettingsComesFirstInTheSessions() throws Exception {
        family("8613800000061", "8613800000062");
        sendText(openTeamChat(), "hello owls");
        signIn(tokenB);
        // Bea writes to Ann directly, so Ann gets a session newer than the team's.
        Intent intent = new Intent().putExtra(P2PChatActivity.SESSION_ID, a).putExtra(P2PChatActivity.SESSION_NAME, "Ann");
        P2PChatActivity chat = Robolectric.buildActivity(P2PChatActivity.class, intent).setup().visible().get();
        StandIn.idleUntil(() -> chat.getFragment().getView() != null);
        ((EditText) chat.getFragment().requireView().findViewById(R.id.chat_input)).setText("hi Ann");
        // A second passes so the send button shows before it is tapped.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StandIn.tap(chat.getFragment().requireView().findViewById(R.id.sendBtn));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        signIn(tokenA);
        sessionOrder(fid, b); // a family's team is stuck on top the first time it is listed
        // The team starts stuck on top, so the switch is first turned off.
        stickOnTop(false);
        List<String> order = sessionOrder(fid, b);
        assertTrue(order.indexOf(b) < order.indexOf(fid)); // the newer chat first
        stickOnTop(true);
        order = sessionOrder(fid, b);
        assertTrue(order.indexOf(fid) < order.indexOf(b));
    }
    /** The team's settings page; its announcement row opens the announcement page, as a press does. */
    private FamilyAnnouncementActivity announcementPage() throws Exception {
        TeamSettingActivity settings = Robolectric.buildActivity(TeamSettingActivity.class,
                new Intent().putExtra(TeamSettingActivity.TEAM_ID, fid)).setup().visible().get();
        // Gives the team's data time to load before the announcement row is tapped.
        Fingers.idle(1000); // the team has loaded
        StandIn.tap(settings.findViewById(R.id.announcement));
        FamilyAnnouncementActivity page = Fingers.opened(settings, FamilyAnnouncementActivity.class);
        Fingers.idle(1000);
        return page;
    }

    @Test
    public void anAnnouncementSetByTheChiefIsSeenByTheMembers() throws Exception {
        family("8613800000071", "8613800000072");
        FamilyAnnouncementActivity page = announcementPage();
        StandIn.tap(page.findViewById(R.id.change));
        FamilyAnnouncementUpdateActivity edit = Fingers.opened(page, FamilyAnnouncementUpdateActivity.class);
        ((EditText) edit.findViewById(R.id.content)).setText("Meet at nine");
        StandIn.tap(edit.findViewById(R.id.save));
        // The edit page closes itself once the save has gone through.
        StandIn.idleUntil(edit::isFinishing);

        signIn(tokenB);
        FamilyAnnouncementActivity theirs = announcementPage();
        assertEquals("Meet at nine", ((TextView) theirs.findViewById(R.id.content)).getText().toString());
        // The name of the one who set the announcement loads later than its text, hence the wait.
        StandIn.idleUntil(() -> "Ann".contentEquals(((TextView) theirs.findViewById(R.id.name)).getText())); // who set it
        assertFalse(theirs.findViewById(R.id.change).isShown()); // members can't change it
    }
    @Test
    public void theChatHistoryClearedInTheTeamSettingsLeavesTheChatEmpty() throws Exception {
        family("8613800000081", "8613800000082");
        sendText(openTeamChat(), "hello owls");
        TeamSettingActivity settings = Robolectric.buildActivity(TeamSettingActivity.class,
                new Intent().putExtra(TeamSettingActivity.TEAM_ID, fid)).setup().visible().get();
        StandIn.tap(settings.findViewById(R.id.deleteChatHistory));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The confirm dialog is the last fragment the tap added to the settings page.
        ConfirmDialog confirm = (ConfirmDialog) settings.getSupportFragmentManager().getFragments().get(settings.getSupportFragmentManager().getFragments().size() - 1);
        StandIn.tap(confirm.requireView().findViewById(R.id.okTv));
        // Confirming closes the settings page with RESULT_OK.
        assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(settings).getResultCode());

        TeamChatFragment chat = openTeamChat();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Null means no row with an IM message, so the cleared history did not come back on
        // reopening.
        assertEquals(null, lastMessage(chat));
    }
}
