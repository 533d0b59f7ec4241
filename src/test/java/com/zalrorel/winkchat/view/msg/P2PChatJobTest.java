package com.zalrorel.winkchat.view.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.emoji.EditDiyEmojiA;
import com.zalrorel.winkchat.emoji.EmojiSelectDialog;
import com.zalrorel.winkchat.emoji.PreviewEmojiActivity;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.ChatRecord;
import com.zalrorel.winkchat.model.beans.Msg;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.module.gift.GiftDialog;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.zalrorel.winkchat.view.msg.item.P2PItemType;
import com.zalrorel.winkchat.view.fragment.MessageFragment2;
import com.zalrorel.winkchat.view.login.LoginActivity;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelectorActivity;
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
    @Test
    public void anEmojiPickedInThePanelIsSentAndSeenByTheRecipient() throws Exception {
        String tokenA = standIn.register("8613800000061", "Ann", "secret1");
        String tokenB = standIn.register("8613800000062", "Bea", "secret2");
        String b = signIn(tokenB);
        String a = signIn(tokenA);
        P2PChatFragment chat = openChat(b, "Bea");
        chat.requireView().findViewById(R.id.ivP2pEmoji).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the panel slides open
        RecyclerView panel = laidOut(chat.requireView().findViewById(R.id.flEmoji).findViewById(R.id.rv));
        String emoji = ((TextView) panel.getChildAt(2)).getText().toString();
        panel.getChildAt(2).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        chat.requireView().findViewById(R.id.flEmoji).findViewById(R.id.tvSend).performClick();
        StandIn.idleUntil(() -> !chat.getMsgList().isEmpty()
                && chat.getMsgList().get(chat.getMsgList().size() - 1).getMsgStatus() == MsgStatusEnum.success);
        assertEquals(emoji, chat.getMsgList().get(chat.getMsgList().size() - 1).getShowContent());

        signIn(tokenB);
        assertEquals(emoji, sessionRow(a).getContent());
    }

    /** Runs the picker the page started (it asks the system's content picker), and hands its result back. */
    private static void pick(android.app.Activity page, java.io.File image) throws Exception {
        org.robolectric.shadows.ShadowActivity shadow = Shadows.shadowOf(page);
        StandIn.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, started.intent).setup().get();
        org.robolectric.shadows.ShadowActivity pickerShadow = Shadows.shadowOf(picker);
        Intent content = pickerShadow.getNextStartedActivityForResult().intent;
        pickerShadow.receiveResult(content, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        StandIn.idleUntil(picker::isFinishing);
        shadow.receiveResult(started.intent, pickerShadow.getResultCode(), pickerShadow.getResultIntent());
    }

    @Test
    public void anImagePickedFromTheOtherPanelReachesTheRecipient() throws Exception {
        String tokenA = standIn.register("8613800000071", "Ann", "secret1");
        String tokenB = standIn.register("8613800000072", "Bea", "secret2");
        String b = signIn(tokenB);
        String a = signIn(tokenA);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.io.File image = java.io.File.createTempFile("photo", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", image);
        P2PChatFragment chat = openChat(b, "Bea");
        chat.requireView().findViewById(R.id.ivOther).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the panel slides open
        laidOut(chat.requireView().findViewById(R.id.rvOther)).getChildAt(0).performClick(); // the photo item
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the panel closes, the picker starts
        pick(chat.requireActivity(), image);
        StandIn.idleUntil(() -> !chat.getMsgList().isEmpty()
                && chat.getMsgList().get(chat.getMsgList().size() - 1).getMsgStatus() == MsgStatusEnum.success);
        assertEquals(P2PItemType.rightimagemsg, chat.getMsgList().get(chat.getMsgList().size() - 1).getItemType());

        signIn(tokenB);
        P2PChatFragment theirs = openChat(a, "Ann");
        StandIn.idleUntil(() -> !theirs.getMsgList().isEmpty());
        assertEquals(P2PItemType.leftimagemsg, theirs.getMsgList().get(theirs.getMsgList().size() - 1).getItemType());
    }
    @Test
    public void aGiftFromTheOtherPanelArrivesAsAGiftMessage() throws Exception {
        String tokenA = standIn.register("8613800000081", "Ann", "secret1");
        String tokenB = standIn.register("8613800000082", "Bea", "secret2");
        String b = signIn(tokenB);
        String a = signIn(tokenA);
        HttpExtendsKt.iPost().dailySign().blockingFirst(); // the check-in page's request: the day's coins
        P2PChatFragment chat = openChat(b, "Bea");
        chat.requireView().findViewById(R.id.ivOther).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the panel slides open
        laidOut(chat.requireView().findViewById(R.id.rvOther)).getChildAt(1).performClick(); // the gift item
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GiftDialog gifts = (GiftDialog) ShadowDialog.getLatestDialog();
        StandIn.idleUntil(() -> gifts.getCurGift() != null); // the cheapest gift is picked
        String name = gifts.getCurGift().name;
        StandIn.idleUntil(() -> Integer.parseInt(UserManager.getInstance().getUserInfo().coin) >= gifts.getCurGift().coin); // the day's coins have come
        gifts.findViewById(R.id.giftDonate).performClick();
        StandIn.idleUntil(() -> !chat.getMsgList().isEmpty()
                && chat.getMsgList().get(chat.getMsgList().size() - 1).getItemType() == P2PItemType.rightgiftdonte);

        signIn(tokenB);
        P2PChatFragment theirs = openChat(a, "Ann");
        StandIn.idleUntil(() -> !theirs.getMsgList().isEmpty());
        Msg gift = null;
        for (Msg msg : theirs.getMsgList()) if (msg.getItemType() == P2PItemType.leftgiftdonte) gift = msg;
        assertEquals(name + "(" + gifts.getCurGift().coin + chat.getString(R.string.Common_Coin) + ")", gift.getShowContent());
    }
    @Test
    public void aCustomEmojiUploadedInTheEditorIsPickedInTheChatAndAddedByTheRecipient() throws Exception {
        String tokenA = standIn.register("8613800000111", "Ann", "secret1");
        String tokenB = standIn.register("8613800000112", "Bea", "secret2");
        String b = signIn(tokenB);
        String a = signIn(tokenA);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        java.io.File image = java.io.File.createTempFile("smile", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(120, 120, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", image);
        EditDiyEmojiA editor = Robolectric.buildActivity(EditDiyEmojiA.class).setup().get();
        laidOut(editor.findViewById(R.id.rv)).getChildAt(0).performClick(); // the add tile
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the picker starts
        pick(editor, image);
        StandIn.idleUntil(() -> EmojiSelectDialog.INSTANCE.getDiyEmojiList().size() == 1);
        String emid = EmojiSelectDialog.INSTANCE.getDiyEmojiList().get(0).emid;

        P2PChatFragment chat = openChat(b, "Bea");
        chat.requireView().findViewById(R.id.ivP2pEmoji).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the panel slides open
        chat.requireView().findViewById(R.id.flEmoji).findViewById(R.id.ivDiyEmoji).performClick(); // its custom tab
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        laidOut(chat.requireView().findViewById(R.id.flEmoji).findViewById(R.id.rv)).getChildAt(1).performClick();
        StandIn.idleUntil(() -> !chat.getMsgList().isEmpty()
                && chat.getMsgList().get(chat.getMsgList().size() - 1).getMsgStatus() == MsgStatusEnum.success);
        assertEquals(P2PItemType.rightDiyEmojiMsg, chat.getMsgList().get(chat.getMsgList().size() - 1).getItemType());

        signIn(tokenB);
        P2PChatFragment theirs = openChat(a, "Ann");
        StandIn.idleUntil(() -> !theirs.getMsgList().isEmpty());
        RecyclerView list = laidOut(((LTRecyclerView) theirs.requireView().findViewById(R.id.msgRecyclerView)).getRecyclerView());
        for (int i = 0; i < list.getChildCount(); i++) {
            View emoji = list.getChildAt(i).findViewById(R.id.ivDiyEmoji);
            if (emoji != null) emoji.performClick();
        }
        Intent preview = Shadows.shadowOf(theirs.requireActivity()).getNextStartedActivity();
        assertEquals(emid, preview.getStringExtra("id"));
        PreviewEmojiActivity page = Robolectric.buildActivity(PreviewEmojiActivity.class, preview).setup().get();
        page.findViewById(R.id.right_content).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAdd).performClick();
        StandIn.idleUntil(() -> HttpExtendsKt.iPost().getEmoticons().blockingFirst().result.size() == 1);
        assertEquals(emid, HttpExtendsKt.iPost().getEmoticons().blockingFirst().result.get(0).emid);
    }
    @Test
    public void aMessageToSomeoneWhoBlockedTheSenderFailsWithATip() throws Exception {
        String tokenA = standIn.register("8613800000121", "Ann", "secret1");
        String tokenB = standIn.register("8613800000122", "Bea", "secret2");
        String b = signIn(tokenB);
        String a = signIn(tokenA);
        typeAndSend(openChat(b, "Bea"), "hi Bea");
        signIn(tokenB);
        P2PChatFragment theirs = openChat(a, "Ann");
        theirs.requireView().findViewById(R.id.right_content).performClick(); // the chat's more menu
        ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getChildAt(0).performClick(); // block
        StandIn.idleUntil(() -> HttpExtendsKt.iPost().getBlocked("0", 20).execute().body().getResult().size() == 1);

        signIn(tokenA);
        P2PChatFragment chat = openChat(b, "Bea");
        ((EditText) chat.requireView().findViewById(R.id.chat_input)).setText("are you there");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        chat.requireView().findViewById(R.id.sendBtn).performClick();
        StandIn.idleUntil(() -> chat.getMsgList().get(chat.getMsgList().size() - 1).getItemType() == P2PItemType.systemtip);
        assertEquals(chat.getString(R.string.IM_OtherBlockedYou), chat.getMsgList().get(chat.getMsgList().size() - 1).getShowContent());
        assertEquals(MsgStatusEnum.fail, chat.getMsgList().get(chat.getMsgList().size() - 2).getMsgStatus());
    }
}
