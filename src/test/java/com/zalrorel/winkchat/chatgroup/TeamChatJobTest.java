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

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.uinfo.UserService;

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

/** A family's team chat: the chief's text reaches the member; the chief silences the member, whose input closes. */
@RunWith(RobolectricTestRunner.class)
public class TeamChatJobTest {
    private StandIn standIn;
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
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("isLaunch", true)).setup().get().login(token);
        StandIn.idleUntil(() -> UserManager.getInstance().isLogin());
        return UserManager.getInstance().getUserId();
    }

    /** Ann makes a family (the create page's request), Bea applies on its page, Ann approves on the approval page. */
    private void family(String phoneA, String phoneB) throws Exception {
        tokenA = standIn.register(phoneA, "Ann", "secret1");
        tokenB = standIn.register(phoneB, "Bea", "secret2");
        a = signIn(tokenA);
        fid = HttpExtendsKt.iPost().createFamily("Night Owls", 0, "Hello").blockingFirst().result.getFid();
        b = signIn(tokenB);
        HttpExtendsKt.iPost().family_applyJoin(fid).blockingFirst();
        signIn(tokenA);
        int applyId = HttpExtendsKt.iPost().family_getApplyList(0, 20).blockingFirst().result.get(0).getApply_id();
        HttpExtendsKt.iPost().family_handleJoin(applyId, 1).blockingFirst();
    }

    private TeamChatFragment openTeamChat() throws Exception {
        Intent intent = new Intent().putExtra("team_id", fid).putExtra("team_name", "Night Owls");
        TeamChatActivity chat = Robolectric.buildActivity(TeamChatActivity.class, intent).setup().get();
        StandIn.idleUntil(() -> chat.getSupportFragmentManager().findFragmentByTag(TeamChatFragment.class.getSimpleName()) != null);
        TeamChatFragment fragment = (TeamChatFragment) chat.getSupportFragmentManager().findFragmentByTag(TeamChatFragment.class.getSimpleName());
        StandIn.idleUntil(() -> fragment.getView() != null);
        return fragment;
    }

    private static TeamMsgItem lastMessage(TeamChatFragment chat) {
        java.util.List<TeamMsgItem> list = chat.getMsgList$winkchat(); // the rows the chat shows
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getImMsg() != null) return list.get(i);
        }
        return null;
    }

    private static void sendText(TeamChatFragment chat, String text) throws Exception {
        ((EditText) chat.requireView().findViewById(R.id.chat_input)).setText(text);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the send button fades in as one types
        chat.requireView().findViewById(R.id.sendBtn).performClick();
        StandIn.idleUntil(() -> lastMessage(chat) != null && lastMessage(chat).getImMsg().getStatus() == MsgStatusEnum.success);
    }

    @Test
    public void aTextSentInTheTeamChatReachesTheOtherMember() throws Exception {
        family("8613800000041", "8613800000042");
        sendText(openTeamChat(), "hello owls");

        signIn(tokenB);
        TeamChatFragment theirs = openTeamChat();
        StandIn.idleUntil(() -> lastMessage(theirs) != null);
        assertEquals("hello owls", lastMessage(theirs).getImMsg().getContent());
        assertEquals(a, lastMessage(theirs).getImMsg().getFromAccount());
    }

    @Test
    public void aMemberSilencedByTheChiefCannotType() throws Exception {
        family("8613800000051", "8613800000052");
        // the request the mute choices of the member's card send: ten minutes
        HttpExtendsKt.iPost().teamMute(true, false, b, 0).blockingFirst();
        TeamChatFragment chat = openTeamChat();
        UserInfoDialog card = UserInfoDialog.Companion.newInstance(chat.teamInfo,
                NIMClient.getService(UserService.class).getUserInfo(b));
        card.show(chat.getChildFragmentManager());
        StandIn.idleUntil(() -> card.getView() != null);
        assertEquals(chat.getString(R.string.szjy_yjz), ((TextView) card.requireView().findViewById(R.id.silent)).getText().toString());

        signIn(tokenB);
        TeamChatFragment theirs = openTeamChat();
        StandIn.idleUntil(() -> !theirs.requireView().findViewById(R.id.chat_input).isEnabled());
        assertFalse(theirs.requireView().findViewById(R.id.chat_input).isEnabled());
    }
    @Test
    public void theSilencePageListsTheMembersAndWhoIsSilenced() throws Exception {
        family("8613800000091", "8613800000092");
        HttpExtendsKt.iPost().teamMute(true, false, b, 0).blockingFirst();
        TeamSettingActivity settings = Robolectric.buildActivity(TeamSettingActivity.class,
                new Intent().putExtra(TeamSettingActivity.TEAM_ID, fid)).setup().visible().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the team has loaded
        StandIn.tap(settings.findViewById(R.id.setSilent));
        SetSilentActivity page = Robolectric.buildActivity(SetSilentActivity.class,
                Shadows.shadowOf(settings).getNextStartedActivity()).setup().visible().get();
        StandIn.idleUntil(() -> StandIn.findText(page.getWindow().getDecorView(), "Bea") != null);
        View row = (View) StandIn.findText(page.getWindow().getDecorView(), "Bea").getParent();
        while (row.findViewById(R.id.status) == null) row = (View) row.getParent();
        assertTrue(row.findViewById(R.id.status).isShown()); // silenced
        assertTrue(StandIn.findText(page.getWindow().getDecorView(), "Ann") != null); // the chief
    }

    /** The contact ids of the sessions tab's rows, in their order, once it has loaded the given ones. */
    private static List<String> sessionOrder(String... contacts) throws Exception {
        MainHomeActivity main = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        main.switchFragmentForIndex(2);
        List<String> order = new ArrayList<>();
        StandIn.idleUntil(() -> {
            MessageFragment2 tab = (MessageFragment2) main.getSupportFragmentManager().findFragmentByTag(MessageFragment2.class.getName());
            order.clear();
            if (tab != null) for (ChatRecord record : tab.getListData()) order.add(record.getContactId());
            return order.containsAll(List.of(contacts));
        });
        return order;
    }

    /** Flips the settings page's stick-on-top switch; the page applies it as it pauses. */
    private void stickOnTop(boolean top) throws Exception {
        ActivityController<TeamSettingActivity> page = Robolectric.buildActivity(TeamSettingActivity.class,
                new Intent().putExtra(TeamSettingActivity.TEAM_ID, fid)).setup();
        SwitchCompat sticky = page.get().findViewById(R.id.stickyOnTop);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(!top, sticky.isChecked());
        sticky.setChecked(top);
        page.pause();
    }

    @Test
    public void aTeamStuckOnTopInItsSettingsComesFirstInTheSessions() throws Exception {
        family("8613800000061", "8613800000062");
        sendText(openTeamChat(), "hello owls");
        signIn(tokenB);
        Intent intent = new Intent().putExtra(P2PChatActivity.SESSION_ID, a).putExtra(P2PChatActivity.SESSION_NAME, "Ann");
        P2PChatActivity chat = Robolectric.buildActivity(P2PChatActivity.class, intent).setup().get();
        StandIn.idleUntil(() -> chat.getFragment().getView() != null);
        ((EditText) chat.getFragment().requireView().findViewById(R.id.chat_input)).setText("hi Ann");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        chat.getFragment().requireView().findViewById(R.id.sendBtn).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        signIn(tokenA);
        sessionOrder(fid, b); // a family's team is stuck on top the first time it is listed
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
                new Intent().putExtra(TeamSettingActivity.TEAM_ID, fid)).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the team has loaded
        settings.findViewById(R.id.announcement).performClick();
        Intent started = Shadows.shadowOf(settings).getNextStartedActivity();
        FamilyAnnouncementActivity page = Robolectric.buildActivity(FamilyAnnouncementActivity.class, started).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page;
    }

    @Test
    public void anAnnouncementSetByTheChiefIsSeenByTheMembers() throws Exception {
        family("8613800000071", "8613800000072");
        FamilyAnnouncementActivity page = announcementPage();
        page.findViewById(R.id.change).performClick();
        FamilyAnnouncementUpdateActivity edit = Robolectric.buildActivity(FamilyAnnouncementUpdateActivity.class,
                Shadows.shadowOf(page).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.content)).setText("Meet at nine");
        edit.findViewById(R.id.save).performClick();
        StandIn.idleUntil(edit::isFinishing);

        signIn(tokenB);
        FamilyAnnouncementActivity theirs = announcementPage();
        assertEquals("Meet at nine", ((TextView) theirs.findViewById(R.id.content)).getText().toString());
        StandIn.idleUntil(() -> "Ann".contentEquals(((TextView) theirs.findViewById(R.id.name)).getText())); // who set it
        assertFalse(theirs.findViewById(R.id.change).isShown()); // members can't change it
    }
    @Test
    public void theChatHistoryClearedInTheTeamSettingsLeavesTheChatEmpty() throws Exception {
        family("8613800000081", "8613800000082");
        sendText(openTeamChat(), "hello owls");
        TeamSettingActivity settings = Robolectric.buildActivity(TeamSettingActivity.class,
                new Intent().putExtra(TeamSettingActivity.TEAM_ID, fid)).setup().get();
        settings.findViewById(R.id.deleteChatHistory).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialog confirm = (ConfirmDialog) settings.getSupportFragmentManager().getFragments().get(settings.getSupportFragmentManager().getFragments().size() - 1);
        confirm.requireView().findViewById(R.id.okTv).performClick();
        assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(settings).getResultCode());

        TeamChatFragment chat = openTeamChat();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, lastMessage(chat));
    }
}
