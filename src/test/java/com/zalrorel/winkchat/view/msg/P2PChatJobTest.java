package com.zalrorel.winkchat.view.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.ChatRecord;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.zalrorel.winkchat.view.msg.item.P2PItemType;
import com.zalrorel.winkchat.view.fragment.MessageFragment2;
import com.zalrorel.winkchat.view.login.LoginActivity;

import androidx.recyclerview.widget.RecyclerView;

import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Private chat: A writes to B in the chat screen, B's sessions list shows it unread; A recalls a message; B deletes a session. */
@RunWith(RobolectricTestRunner.class)
public class P2PChatJobTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** Signs in as the login page does after its form; signs the previous user out first. */
    private static String signIn(String token) throws Exception {
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("isLaunch", true)).setup().get().login(token);
        StandIn.idleUntil(() -> UserManager.getInstance().isLogin());
        return UserManager.getInstance().getUserId();
    }

    private static P2PChatFragment openChat(String peerId, String peerName) throws Exception {
        Intent intent = new Intent().putExtra(P2PChatActivity.SESSION_ID, peerId).putExtra(P2PChatActivity.SESSION_NAME, peerName);
        P2PChatActivity chat = Robolectric.buildActivity(P2PChatActivity.class, intent).setup().get();
        StandIn.idleUntil(() -> chat.getFragment().getView() != null);
        return chat.getFragment();
    }

    private static void typeAndSend(P2PChatFragment chat, String text) throws Exception {
        ((EditText) chat.requireView().findViewById(R.id.chat_input)).setText(text);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the send button fades in as one types
        chat.requireView().findViewById(R.id.sendBtn).performClick();
        StandIn.idleUntil(() -> !chat.getMsgList().isEmpty()
                && chat.getMsgList().get(chat.getMsgList().size() - 1).getMsgStatus() == MsgStatusEnum.success);
    }

    private static MessageFragment2 sessions;

    private static MessageFragment2 sessionsTab() throws Exception {
        MainHomeActivity main = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        main.switchFragmentForIndex(2);
        StandIn.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(MessageFragment2.class.getName()) != null);
        return (MessageFragment2) main.getSupportFragmentManager().findFragmentByTag(MessageFragment2.class.getName());
    }

    private static ChatRecord sessionRow(String contactId) throws Exception {
        sessions = sessionsTab();
        ChatRecord[] row = new ChatRecord[1];
        StandIn.idleUntil(() -> {
            for (ChatRecord record : sessions.getListData()) {
                if (contactId.equals(record.getContactId())) row[0] = record;
            }
            return row[0] != null;
        });
        return row[0];
    }

    @Test
    public void aTextSentInTheChatShowsUnreadInTheRecipientsSessions() throws Exception {
        String tokenA = standIn.register("8613800000011", "Ann", "secret1");
        String tokenB = standIn.register("8613800000012", "Bea", "secret2");
        String b = signIn(tokenB);
        String a = signIn(tokenA);

        typeAndSend(openChat(b, "Bea"), "hello Bea");

        signIn(tokenB);
        ChatRecord row = sessionRow(a);
        assertEquals("hello Bea", row.getContent());
        assertEquals(1, row.getUnreadCount());
    }

    /** A freshly opened sessions tab, once loaded, has no row of the contact. */
    private static void assertNoSessionWith(String contactId) throws Exception {
        MessageFragment2 tab = sessionsTab();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (ChatRecord record : tab.getListData()) assertFalse(contactId.equals(record.getContactId()));
    }

    /** Lays the list out as a screen would, so its rows exist and can be pressed. */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private static View menu() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void aJustSentMessageIsRecalledFromItsMenuAndLeavesTheRecipient() throws Exception {
        String tokenA = standIn.register("8613800000021", "Ann", "secret1");
        String tokenB = standIn.register("8613800000022", "Bea", "secret2");
        String b = signIn(tokenB);
        String a = signIn(tokenA);
        P2PChatFragment chat = openChat(b, "Bea");
        typeAndSend(chat, "oops");
        int index = chat.getMsgList().size() - 1;

        RecyclerView list = laidOut(((LTRecyclerView) chat.requireView().findViewById(R.id.msgRecyclerView)).getRecyclerView());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.right_msg);
            if (text != null && "oops".contentEquals(text.getText())) list.getChildAt(i).findViewById(R.id.right_text_layout).performLongClick();
        }
        TextView recall = menu().findViewById(R.id.popup_window_label3);
        assertEquals("Recall", recall.getText().toString());
        recall.performClick();
        StandIn.idleUntil(() -> chat.getMsgList().get(index).getItemType() == P2PItemType.systemtip);
        assertEquals(String.format(chat.getString(R.string.Chat_Revoke), chat.getString(R.string.Chat_You)),
                chat.getMsgList().get(index).getShowContent());

        signIn(tokenB);
        assertNoSessionWith(a);
    }

    @Test
    public void aSessionDeletedFromTheListStaysAwayOnReload() throws Exception {
        String tokenA = standIn.register("8613800000031", "Ann", "secret1");
        String tokenB = standIn.register("8613800000032", "Bea", "secret2");
        String b = signIn(tokenB);
        String a = signIn(tokenA);
        typeAndSend(openChat(b, "Bea"), "bye");
        signIn(tokenB);
        ChatRecord row = sessionRow(a);

        RecyclerView list = laidOut(((LTRecyclerView) sessions.requireView().findViewById(R.id.msgRecyclerView)).getRecyclerView());
        list.getChildAt(list.getChildCount() - 1).performLongClick();
        TextView delete = menu().findViewById(R.id.popup_window_label2);
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        assertFalse(sessions.getListData().contains(row));

        assertNoSessionWith(a);
    }
}
