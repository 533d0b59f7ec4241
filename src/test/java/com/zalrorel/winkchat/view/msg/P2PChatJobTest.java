/*
 * Drives the private chat screens end to end under Robolectric, with a new StandIn started before
 * each test and stopped after it. Each test registers two accounts and signs in as each in turn
 * through signIn. It then acts through taps, long presses, popups and dialogs, and checks the
 * sender's message list and the recipient's sessions list or chat page. The helpers share two
 * static fields: sessionsTab sets main and sessionRow sets sessions. So sessionRow must run before
 * sessionRowView, and a tap on a session row is looked up through main. Waits go through
 * StandIn.idleUntil and Fingers.idle between each action and the next check.
 */
package com.zalrorel.winkchat.view.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Private chat: A writes to B in the chat screen, B's sessions list shows it unread; A recalls a message; B deletes a session. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class P2PChatJobTest {
    /**
     * Set in setUp and stopped in tearDown, so each test method works against its own started
     * instance.
     */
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
        // Signing out first keeps isLogin false until the new login completes, so the wait below
        // cannot pass on the previous session.
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit();
        StandIn.loginPage().login(token);
        StandIn.idleUntil(() -> UserManager.getInstance().isLogin());
        // The id returned here serves later as the peer id for openChat and as the contact id in
        // session lookups.
        return UserManager.getInstance().getUserId();
    }

    private static P2PChatFragment openChat(String peerId, String peerName) throws Exception {
        // The chat page takes the peer's id and display name from these two extras.
        Intent intent = new Intent().putExtra(P2PChatActivity.SESSION_ID, peerId).putExtra(P2PChatActivity.SESSION_NAME, peerName);
        P2PChatActivity chat = Robolectric.buildActivity(P2PChatActivity.class, intent).setup().visible().get();
        // requireView would throw before the fragment has a view, so callers only get the fragment
        // after this wait.
        StandIn.idleUntil(() -> chat.getFragment().getView() != null);
        Fingers.idle(500);
        return chat.getFragment();
    }

    private static View root(androidx.fragment.app.Fragment page) {
        // The window's decor view also covers views outside the fragment's own view tree, so text
        // searches reach them too.
        return page.requireActivity().getWindow().getDecorView();
    }

    private static void typeAndSend(P2PChatFragment chat, String text) throws Exception {
        ((EditText) chat.requireView().findViewById(R.id.chat_input)).setText(text);
        Fingers.idle(1000); // the send button fades in as one types
        Thread.sleep(600); // a person's pause: the button ignores a second tap within half a second
        // The send button is looked up again after the idle rather than held from before typing.
        StandIn.tap(chat.requireView().findViewById(R.id.sendBtn));
        // Returns only once the list is non-empty and its last entry reports success, so two calls
        // in a row send in order.
        StandIn.idleUntil(() -> !chat.getMsgList().isEmpty()
                && chat.getMsgList().get(chat.getMsgList().size() - 1).getMsgStatus() == MsgStatusEnum.success);
    }

    /**
     * Written by sessionRow and read by sessionRowView and the delete test; it always holds the
     * most recently opened Messages tab.
     */
    private static MessageFragment2 sessions;
    /**
     * Written by each sessionsTab call; Fingers.opened(main, ...) later finds the activity a
     * session tap started from this page.
     */
    private static MainHomeActivity main;

    /** The home page with its Messages tab tapped. */
    private static MessageFragment2 sessionsTab() throws Exception {
        // A new home activity is built on every call, so the tab always loads afresh for whoever
        // is signed in now.
        main = Robolectric.buildActivity(MainHomeActivity.class).setup().visible().get();
        return Fingers.messagesTab(main);
    }

    /** The shown row of the sessions list that holds this text. */
    private static View sessionRowView(String text) throws Exception {
        // The LTRecyclerView wraps the list; rows are searched in its inner RecyclerView.
        RecyclerView list = ((LTRecyclerView) sessions.requireView().findViewById(R.id.msgRecyclerView)).getRecyclerView();
        StandIn.idleUntil(() -> Fingers.row(list, text) != null);
        StandIn.settle(); // the list's late answers come in (a row bound again loses a press)
        Fingers.idle(500); // and its pending layout passes run (a row not laid out again takes no tap)
        // The row is looked up again after settling instead of reusing the view found during the
        // wait.
        return Fingers.row(list, text);
    }

    private static ChatRecord sessionRow(String contactId) throws Exception {
        // Also sets the shared sessions field as a side effect, which sessionRowView needs
        // afterwards.
        sessions = sessionsTab();
        // A one-element array lets the lambda store the match, since a lambda can capture only
        // effectively final locals.
        ChatRecord[] row = new ChatRecord[1];
        StandIn.idleUntil(() -> {
            for (ChatRecord record : sessions.getListData()) {
                // There is no break, so if several records share the contact id the last one in
                // list order is returned.
                if (contactId.equals(record.getContactId())) row[0] = record;
            }
            return row[0] != null;
        });
        return row[0];
    }

    @Test
    public void aTextSentInTheChatShowsUnreadInTheRecipientsSessions() throws Exception {
        // register returns a token per account; B signs in first only to learn B's id, and A signs
        // in last so the sending is done as A.
        String tokenA = standIn.register("8613800000011", "Ann", "secret1");
        String tokenB = standIn.register("8613800000012", "Bea", "secret2");
        String b = signIn(tokenB);
        String a = signIn(tokenA);

        P2PChatFragment chat = openChat(b, "Bea");
        StandIn.tap(chat.requireView().findViewById(R.id.sendBtn)); // nothing typed: the unseen button opens the other panel
        Fingers.idle(1000);
        // Passes only if nothing was sent or the last item is not a right-side text, so the empty
        // tap added no text message.
        assertTrue(chat.getMsgList().isEmpty() || chat.getMsgList().get(chat.getMsgList().size() - 1).getItemType() != P2PItemType.righttextmsg);
        // The other panel's photo entry being visible shows the empty tap opened that panel.
        assertTrue(StandIn.findText(root(chat), chat.getString(R.string.Publish_Shoot_Photo)).isShown());
        typeAndSend(chat, "hello Bea");
        typeAndSend(chat, "see you");

        signIn(tokenB);
        // With B signed in, A's row carries the newer text as its content and an unread count of
        // two, one per message sent.
        ChatRecord row = sessionRow(a);
        assertEquals("see you", row.getContent());
        assertEquals(2, row.getUnreadCount());
        View shown = sessionRowView("see you");
        // The badge shows the same count as the record, as text.
        assertEquals("2", ((TextView) shown.findViewById(R.id.tvNumber)).getText().toString());
        StandIn.tap(shown);
        // The tap on the row starts the chat page from the home activity held in main.
        P2PChatActivity theirs = Fingers.opened(main, P2PChatActivity.class);
        // B's chat page shows A's first message too, not only the latest.
        StandIn.idleUntil(() -> StandIn.findText(theirs.getWindow().getDecorView(), "hello Bea") != null);
    }

    /** A freshly opened sessions tab, once loaded, has no row of the contact. */
    private static void assertNoSessionWith(String contactId) throws Exception {
        MessageFragment2 tab = sessionsTab();
        // Advances the paused main looper by one second of virtual time so the tab's load can
        // finish before the list is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each loaded record is checked, so any row with this contact fails the assertion.
        for (ChatRecord record : tab.getListData()) assertFalse(contactId.equals(record.getContactId()));
    }


    @Test
    public void aJustSentMessageIsRecalledFromItsMenuAndLeavesTheRecipient() throws Exception {
        String tokenA = standIn.register("8613800000021", "Ann", "secret1");
        String tokenB = standIn.register("8613800000022", "Bea", "secret2");
        String b = signIn(tokenB);
        String a = signIn(tokenA);
        P2PChatFragment chat = openChat(b, "Bea");
        typeAndSend(chat, "oops");
        // The position of the sent message; after the recall the same position must hold a system
        // tip, so the message is replaced in place rather than followed by a new item.
        int index = chat.getMsgList().size() - 1;

        RecyclerView list = ((LTRecyclerView) chat.requireView().findViewById(R.id.msgRecyclerView)).getRecyclerView();
        StandIn.settle();
        Fingers.idle(500);
        // right_text_layout is the sender's own bubble; a long press on it opens the message
        // popup.
        Fingers.longPress(Fingers.row(list, "oops").findViewById(R.id.right_text_layout));
        StandIn.tapText(Fingers.popup(), "Recall");
        StandIn.idleUntil(() -> chat.getMsgList().get(index).getItemType() == P2PItemType.systemtip);
        // The expected tip is the Chat_Revoke template filled with the Chat_You string.
        assertEquals(String.format(chat.getString(R.string.Chat_Revoke), chat.getString(R.string.Chat_You)),
                chat.getMsgList().get(index).getShowContent());

        signIn(tokenB);
        // After the recall, B's freshly loaded sessions hold no row for A at all.
        assertNoSessionWith(a);
    }

    @Test
    public void aMessageComingInAfterTheChatPageIsRebuiltShowsInIt() throws Exception {
        String tokenA = standIn.register("8613800000141", "Ann", "secret1");
        String tokenB = standIn.register("8613800000142", "Bea", "secret2");
        String b = signIn(tokenB);
        signIn(tokenA);
        Intent intent = new Intent().putExtra(P2PChatActivity.SESSION_ID, b).putExtra(P2PChatActivity.SESSION_NAME, "Bea");
        // setup and visible bring the page up fully before it is recreated.
        ActivityController<P2PChatActivity> page = Robolectric.buildActivity(P2PChatActivity.class, intent).setup().visible();
        page.recreate().visible(); // the system rebuilds the open page; its chat fragment is restored
        // Looking the fragment up in the container yields the instance restored by the recreate.
        P2PChatFragment chat = (P2PChatFragment) page.get().getSupportFragmentManager().findFragmentById(R.id.container);
        StandIn.idleUntil(() -> chat.getView() != null);
        Fingers.idle(500);
        // A P2P text addressed to B's session id and marked as from B, so it counts as received in
        // A's chat with B.
        IMMessage hi = MessageBuilder.createTextMessage(b, SessionTypeEnum.P2P, "still there?");
        hi.setFromAccount(b); // Bea's message comes in
        // Saved to the local message store with the notify flag set to true; the rebuilt page must
        // then list it.
        NIMClient.getService(MsgService.class).saveMessageToLocal(hi, true);
        RecyclerView list = ((LTRecyclerView) chat.requireView().findViewById(R.id.msgRecyclerView)).getRecyclerView();
        StandIn.idleUntil(() -> Fingers.row(list, "still there?") != null);
    }

    @Test
    public void aReceivedTextIsTranslatedUnderTheMessageFromItsMenu() throws Exception {
        String tokenA = standIn.register("8613800000131", "Ann", "secret1");
        String tokenB = standIn.register("8613800000132", "Bea", "secret2");
        String b = signIn(tokenB);
        String a = signIn(tokenA);
        // A sends first, then B opens the chat with A so the message appears on the left side.
        typeAndSend(openChat(b, "Bea"), "hola Bea");
        signIn(tokenB);
        P2PChatFragment chat = openChat(a, "Ann");
        RecyclerView list = ((LTRecyclerView) chat.requireView().findViewById(R.id.msgRecyclerView)).getRecyclerView();
        StandIn.idleUntil(() -> Fingers.row(list, "hola Bea") != null);
        StandIn.settle();
        Fingers.idle(500);
        // left_text_layout is the received bubble; its long press offers the translate entry.
        Fingers.longPress(Fingers.row(list, "hola Bea").findViewById(R.id.left_text_layout));
        StandIn.tapText(Fingers.popup(), chat.getString(R.string.IM_Translate));
        // The row is looked up again each time, because the list may rebind it while the
        // translation arrives.
        StandIn.idleUntil(() -> Fingers.row(list, "hola Bea") != null && Fingers.row(list, "hola Bea").findViewById(R.id.left_translate).isShown());
        String shown = ((TextView) Fingers.row(list, "hola Bea").findViewById(R.id.left_translate)).getText().toString();
        // The pattern requires a bracketed run of lowercase letters, a space and then the original
        // text, for instance "[xx] hola Bea".
        assertTrue(shown, shown.matches("\\[[a-z]+\\] hola Bea")); // the stand-in's translation: the text marked with the app's language
    }

    @Test
    public void aSessionDeletedFromTheListStaysAwayOnReload() throws Exception {
        String tokenA = standIn.register("8613800000031", "Ann", "secret1");
        String tokenB = standIn.register("8613800000032", "Bea", "secret2");
        String b = signIn(tokenB);
        String a = signIn(tokenA);
        typeAndSend(openChat(b, "Bea"), "bye");
        signIn(tokenB);
        // The record is kept so its removal from the in-memory list can be checked by identity.
        ChatRecord row = sessionRow(a);

        Fingers.longPress(sessionRowView("bye"));
        StandIn.tapText(Fingers.popup(), "Delete");
        // The confirm dialog's right button carries out the delete.
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn));
        assertFalse(sessions.getListData().contains(row));

        // A freshly built tab reloads the sessions, so the deletion must outlast the in-memory
        // list.
        assertNoSessionWith(a);
    }
    @Test
    public void anEmojiPickedInThePanelIsSentAndSeenByTheRecipient() throws Exception {
        String tokenA = standIn.register("8613800000061", "Ann", "secret1");
        String tokenB = standIn.register("8613800000062", "Bea", "secret2");
        String b = signIn(tokenB);
        String a = signIn(tokenA);
        P2PChatFragment chat = openChat(b, "Bea");
        // ivP2pEmoji opens the emoji panel rather than the other panel.
        StandIn.tap(chat.requireView().findViewById(R.id.ivP2pEmoji));
        Fingers.idle(1000); // the panel slides open
        RecyclerView panel = chat.requireView().findViewById(R.id.flEmoji).findViewById(R.id.rv);
        // The text of the panel's third child is read before the tap so it can be compared with
        // what gets sent.
        String emoji = ((TextView) panel.getChildAt(2)).getText().toString();
        StandIn.tap(panel.getChildAt(2));
        Fingers.idle(1000);
        // The panel's own send button sends what the emoji tap put into the input.
        StandIn.tap(chat.requireView().findViewById(R.id.flEmoji).findViewById(R.id.tvSend));
        StandIn.idleUntil(() -> !chat.getMsgList().isEmpty()
                && chat.getMsgList().get(chat.getMsgList().size() - 1).getMsgStatus() == MsgStatusEnum.success);
        // The sent message's shown content is exactly the emoji text.
        assertEquals(emoji, chat.getMsgList().get(chat.getMsgList().size() - 1).getShowContent());

        signIn(tokenB);
        // B's session row with A shows the emoji as its latest content.
        assertEquals(emoji, sessionRow(a).getContent());
    }

    /** Runs the picker the page started (it asks the system's content picker), and hands its result back. */
    private static void pick(android.app.Activity page, java.io.File image) throws Exception {
        // The page's shadow records the activities it started for a result.
        org.robolectric.shadows.ShadowActivity shadow = Shadows.shadowOf(page);
        StandIn.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The picker is built from the page's own intent, so it runs with the options the page
        // chose.
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, started.intent).setup().get();
        org.robolectric.shadows.ShadowActivity pickerShadow = Shadows.shadowOf(picker);
        // The picker in turn asks the system's content picker; that request is answered with
        // RESULT_OK and the image file's Uri.
        Intent content = pickerShadow.getNextStartedActivityForResult().intent;
        pickerShadow.receiveResult(content, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The picker finishes only after handling the image, so its result code and data are ready
        // to read afterwards.
        StandIn.idleUntil(picker::isFinishing);
        // Delivered back against the page's original request intent, so the page treats it as the
        // answer to its own request.
        shadow.receiveResult(started.intent, pickerShadow.getResultCode(), pickerShadow.getResultIntent());
    }

    @Test
    public void anImagePickedFromTheOtherPanelReachesTheRecipient() throws Exception {
        String tokenA = standIn.register("8613800000071", "Ann", "secret1");
        String tokenB = standIn.register("8613800000072", "Bea", "secret2");
        String b = signIn(tokenB);
        String a = signIn(tokenA);
        // Granting the storage permission up front lets the permission check pass without a
        // prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.io.File image = java.io.File.createTempFile("photo", ".png");
        // A real 300 by 200 RGB PNG is written, so the picker and the upload have a decodable
        // image.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", image);
        P2PChatFragment chat = openChat(b, "Bea");
        StandIn.tap(chat.requireView().findViewById(R.id.ivOther));
        Fingers.idle(1000); // the panel slides open
        StandIn.tapText(root(chat), chat.getString(R.string.Publish_Shoot_Photo));
        Fingers.idle(1000); // the panel closes, the picker starts
        pick(chat.requireActivity(), image);
        StandIn.idleUntil(() -> !chat.getMsgList().isEmpty()
                && chat.getMsgList().get(chat.getMsgList().size() - 1).getMsgStatus() == MsgStatusEnum.success);
        // The sender sees the image on the right.
        assertEquals(P2PItemType.rightimagemsg, chat.getMsgList().get(chat.getMsgList().size() - 1).getItemType());

        signIn(tokenB);
        P2PChatFragment theirs = openChat(a, "Ann");
        StandIn.idleUntil(() -> !theirs.getMsgList().isEmpty());
        // The recipient, opening the chat fresh, sees the latest message as a left-side image.
        assertEquals(P2PItemType.leftimagemsg, theirs.getMsgList().get(theirs.getMsgList().size() - 1).getItemType());
    }
    @Test
    public void aGiftFromTheOtherPanelArrivesAsAGiftMessage() throws Exception {
        String tokenA = standIn.register("8613800000081", "Ann", "secret1");
        String tokenB = standIn.register("8613800000082", "Bea", "secret2");
        String b = signIn(tokenB);
        String a = signIn(tokenA);
        // The balance update travels over A's socket, so it must be connected before coins are
        // claimed.
        StandIn.idleUntil(() -> standIn.server.online(a)); // her socket is up (the new balance comes through it)
        // blockingFirst waits for the check-in request's first result before going on.
        HttpExtendsKt.iPost().dailySign().blockingFirst(); // the check-in page's request: the day's coins
        P2PChatFragment chat = openChat(b, "Bea");
        StandIn.tap(chat.requireView().findViewById(R.id.ivOther));
        Fingers.idle(1000); // the panel slides open
        StandIn.tapText(root(chat), chat.getString(R.string.Mall_Gift));
        Fingers.idle(1000);
        // The gift entry shows a dialog; the latest one shown is taken as the gift panel.
        GiftDialog gifts = (GiftDialog) ShadowDialog.getLatestDialog();
        StandIn.idleUntil(() -> gifts.getCurGift() != null); // the cheapest gift is picked
        String name = gifts.getCurGift().name;
        // coin is held as a string and parsed on each check; the send waits until it covers the
        // selected gift's price.
        StandIn.idleUntil(() -> Integer.parseInt(UserManager.getInstance().getUserInfo().coin) >= gifts.getCurGift().coin); // the day's coins have come
        StandIn.tap(gifts.findViewById(R.id.giftDonate)); // the gift panel's send button
        // Success here is judged by a right-side gift item, not by message status.
        StandIn.idleUntil(() -> !chat.getMsgList().isEmpty()
                && chat.getMsgList().get(chat.getMsgList().size() - 1).getItemType() == P2PItemType.rightgiftdonte);

        signIn(tokenB);
        P2PChatFragment theirs = openChat(a, "Ann");
        StandIn.idleUntil(() -> !theirs.getMsgList().isEmpty());
        Msg gift = null;
        // No break, so the last left-side gift message in the list is the one checked.
        for (Msg msg : theirs.getMsgList()) if (msg.getItemType() == P2PItemType.leftgiftdonte) gift = msg;
        // The expected text is the gift's name, then its price and the coin word in parentheses; a
        // gift named Rose costing 10 would read "Rose(10", the Common_Coin string, then ")".
        assertEquals(name + "(" + gifts.getCurGift().coin + chat.getString(R.string.Common_Coin) + ")", gift.getShowContent());
    }
    /** Too few coins for a gift: the coin sheet lists the packs; one tapped goes to the store's billing, which isn't here, and adds no coins. */
    @Test
    public void aGiftWithTooFewCoinsOpensTheCoinSheetWithItsPacks() throws Exception {
        // B is registered and signed in only to get an id to chat with.
        String b = signIn(standIn.register("8613800000611", "Bea", "secret2"));
        signIn(standIn.register("8613800000612", "Ann", "secret1")); // no coins
        P2PChatFragment chat = openChat(b, "Bea");
        StandIn.tap(chat.requireView().findViewById(R.id.ivOther));
        Fingers.idle(1000);
        StandIn.tapText(root(chat), chat.getString(R.string.Mall_Gift));
        Fingers.idle(1000);
        GiftDialog gifts = (GiftDialog) ShadowDialog.getLatestDialog();
        StandIn.idleUntil(() -> gifts.getCurGift() != null);
        // With a zero balance the send opens the coin sheet instead of sending a gift.
        StandIn.tap(gifts.findViewById(R.id.giftDonate));
        Fingers.idle(500);
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView packs = sheet.findViewById(R.id.match_coin_rv);
        // Each check idles one 16 ms frame so the sheet's list can lay out its rows step by step.
        StandIn.idleUntil(() -> {
            Fingers.idle(16);
            return packs.getChildCount() == 6; // the config's six coin packs
        });
        StandIn.tap(Fingers.row(packs, "300")); // 300 coins
        // Tapping the pack opens a confirm dialog, taken as the latest dialog.
        android.app.Dialog pay = ShadowDialog.getLatestDialog();
        // The confirm dialog shows the pack's amount followed by the coin word.
        assertEquals("300" + chat.getString(R.string.Common_Coin), ((TextView) pay.findViewById(R.id.tvCoin)).getText().toString());
        StandIn.tap(pay.findViewById(R.id.tvOk));
        String unavailable = chat.getString(R.string.google_play_BILLING_UNAVAILABLE);
        // The app's toast uses its own view, so the text is read from toast_tv rather than from
        // the toast's own message.
        StandIn.idleUntil(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null && unavailable.equals(((TextView)
                org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString()));
        // The server still reports a balance of zero after the failed purchase.
        assertEquals("0", HttpExtendsKt.iPost().getCoin().execute().body().getResult());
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
        EditDiyEmojiA editor = Robolectric.buildActivity(EditDiyEmojiA.class).setup().visible().get();
        // Child 0 of the editor's list is the add tile.
        StandIn.tap(((RecyclerView) editor.findViewById(R.id.rv)).getChildAt(0)); // the add tile
        Fingers.idle(1000); // the picker starts
        pick(editor, image);
        // The uploaded image then shows in the custom emoji list held by EmojiSelectDialog, which
        // is waited on until it holds exactly one entry.
        StandIn.idleUntil(() -> EmojiSelectDialog.INSTANCE.getDiyEmojiList().size() == 1);
        // Its emid identifies the emoji across both accounts.
        String emid = EmojiSelectDialog.INSTANCE.getDiyEmojiList().get(0).emid;

        P2PChatFragment chat = openChat(b, "Bea");
        StandIn.tap(chat.requireView().findViewById(R.id.ivP2pEmoji));
        Fingers.idle(1000); // the panel slides open
        // ivDiyEmoji switches the panel to custom emoji.
        StandIn.tap(chat.requireView().findViewById(R.id.flEmoji).findViewById(R.id.ivDiyEmoji)); // its custom tab
        Fingers.idle(1000);
        // Child 0 is the add tile, so child 1 is the first custom emoji; tapping it sends at once,
        // with no separate send button.
        StandIn.tap(((RecyclerView) chat.requireView().findViewById(R.id.flEmoji).findViewById(R.id.rv)).getChildAt(1));
        StandIn.idleUntil(() -> !chat.getMsgList().isEmpty()
                && chat.getMsgList().get(chat.getMsgList().size() - 1).getMsgStatus() == MsgStatusEnum.success);
        assertEquals(P2PItemType.rightDiyEmojiMsg, chat.getMsgList().get(chat.getMsgList().size() - 1).getItemType());

        signIn(tokenB);
        P2PChatFragment theirs = openChat(a, "Ann");
        StandIn.idleUntil(() -> !theirs.getMsgList().isEmpty());
        RecyclerView list = ((LTRecyclerView) theirs.requireView().findViewById(R.id.msgRecyclerView)).getRecyclerView();
        View emoji = null;
        // Scans only the rows laid out now; the last one that holds a custom emoji image is
        // tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.ivDiyEmoji) != null) emoji = list.getChildAt(i).findViewById(R.id.ivDiyEmoji);
        }
        StandIn.tap(emoji);
        PreviewEmojiActivity page = Fingers.opened(theirs.requireActivity(), PreviewEmojiActivity.class);
        // The preview page receives the emoji's emid in its "id" extra.
        assertEquals(emid, page.getIntent().getStringExtra("id"));
        // The preview's right title button opens a dialog whose tvAdd adds the emoji to B's own
        // collection.
        StandIn.tap(page.findViewById(R.id.right_content));
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvAdd));
        // B's collection on the server then holds exactly that one emoji, with the same emid.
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
        // right_content opens the chat's more menu as a dialog, searched through its window's
        // decor view.
        StandIn.tap(theirs.requireView().findViewById(R.id.right_content)); // the chat's more menu
        StandIn.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), theirs.getString(R.string.Privacy_BlockUser));
        // The first page of the block list, from offset "0" with 20 per page, must hold exactly
        // the one user blocked here.
        StandIn.idleUntil(() -> HttpExtendsKt.iPost().getBlocked("0", 20).execute().body().getResult().size() == 1);

        signIn(tokenA);
        P2PChatFragment chat = openChat(b, "Bea");
        ((EditText) chat.requireView().findViewById(R.id.chat_input)).setText("are you there");
        Fingers.idle(1000);
        StandIn.tap(chat.requireView().findViewById(R.id.sendBtn));
        // The wait ends once a system tip is the last item in the list.
        StandIn.idleUntil(() -> chat.getMsgList().get(chat.getMsgList().size() - 1).getItemType() == P2PItemType.systemtip);
        assertEquals(chat.getString(R.string.IM_OtherBlockedYou), chat.getMsgList().get(chat.getMsgList().size() - 1).getShowContent());
        // The failed message sits just before the tip, so the tip is added after it rather than in
        // its place.
        assertEquals(MsgStatusEnum.fail, chat.getMsgList().get(chat.getMsgList().size() - 2).getMsgStatus());
    }
    @Test
    public void customEmojiChosenInTheEditorMoveToTheFront() throws Exception {
        String tokenA = standIn.register("8613800000131", "Ann", "secret1");
        String tokenB = standIn.register("8613800000132", "Bea", "secret2");
        // With A's token cached under http_token before any sign-in, the uploads below are made
        // for A, as the later wait for three custom emoji after A signs in expects.
        com.zalrorel.winkchat.cache.CacheManager.INSTANCE.put("http_token", tokenA);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // One PNG is encoded in memory and its bytes are reused for all three uploads.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(120, 120, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // Files are named 0.png, 1.png and 2.png in the multipart "file" field.
        for (int i = 0; i < 3; i++) { // three collected, sent as the editor's upload sends them
            HttpExtendsKt.iPost().uploadEmoji(okhttp3.MultipartBody.Part.createFormData("file", i + ".png",
                    okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/png"), png.toByteArray()))).execute();
        }
        String b = signIn(tokenB);
        signIn(tokenA);
        // Signing in as A loads the three uploads into the custom emoji list.
        StandIn.idleUntil(() -> EmojiSelectDialog.INSTANCE.getDiyEmojiList().size() == 3);
        // The emid at index 2 is the one expected to move to the front.
        String third = EmojiSelectDialog.INSTANCE.getDiyEmojiList().get(2).emid;

        P2PChatFragment chat = openChat(b, "Bea");
        StandIn.tap(chat.requireView().findViewById(R.id.ivP2pEmoji));
        Fingers.idle(1000); // the panel slides open
        StandIn.tap(chat.requireView().findViewById(R.id.flEmoji).findViewById(R.id.ivDiyEmoji)); // its custom tab
        Fingers.idle(1000);
        StandIn.tap(((RecyclerView) chat.requireView().findViewById(R.id.flEmoji).findViewById(R.id.rv)).getChildAt(0)); // the add tile
        // The add tile opens the editor page, started from the chat activity.
        EditDiyEmojiA editor = Fingers.opened(chat.requireActivity(), EditDiyEmojiA.class);
        StandIn.tap(editor.findViewById(R.id.tv_right_center)); // Manage
        Fingers.idle(100);
        // Selects the item at adapter position 2, the third in the list, after Manage switches the
        // editor to choosing items.
        StandIn.tap(((RecyclerView) editor.findViewById(R.id.rv)).findViewHolderForAdapterPosition(2).itemView);
        StandIn.tap(editor.findViewById(R.id.tvMoveToFirst));
        StandIn.idleUntil(() -> { // the page reloads the list: briefly empty
            // The list is copied before reading, since the page reloads it and may empty it
            // meanwhile.
            var now = new java.util.ArrayList<>(EmojiSelectDialog.INSTANCE.getDiyEmojiList());
            // Passes once the reload holds all three entries again with the chosen emid first.
            return now.size() == 3 && third.equals(now.get(0).emid);
        });
    }
}
