package com.zalrorel.winkchat.chatRoom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.ConfigUtilKt;
import com.zalrorel.winkchat.model.beans.LoginData;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.model.http.retrofit.IPostRequest;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.view.RankListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rank lists: gifts given in a room rank the givers (rich) and the receivers (charm), overall and in the room; follow from a row. */
@RunWith(RobolectricTestRunner.class)
public class RankJobTest {
    private StandIn standIn;
    private String mainName;
    private int roomId;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        mainName = Thread.currentThread().getName();
        Thread.currentThread().setName("main"); // as on a device; the app's toasts show on "main" only
        IPostRequest post = HttpExtendsKt.iPost();
        String ann = signIn("8613800000031", "Ann");
        String bob = signIn("8613800000032", "Bob");
        post.dailySign().blockingFirst(); // the first day's sign-in brings 10 coins
        roomId = post.createChatRoom("Bob's room", "", 0, 1, "", 0, false).blockingFirst().result.roomid;
        post.roomDonate(roomId, ann, 1, 1, "", false, false, 3, false).blockingFirst(); // 3 roses, a coin each
        signIn("8613800000033", "Cid");
        post.dailySign().blockingFirst();
        post.roomDonate(roomId, bob, 1, 1, "", false, false, 5, false).blockingFirst();
        signIn("8613800000034", "Dee");
    }

    @After
    public void tearDown() {
        UserManager.getInstance().exit();
        AppManager.getAppManager().finishAllActivity();
        Thread.currentThread().setName(mainName);
        standIn.stop();
    }

    private String signIn(String phone, String name) throws Exception {
        String token = standIn.register(phone, name, "secret1");
        CacheManager.INSTANCE.put("http_token", token);
        ConfigUtilKt.initStaticConfig();
        LoginData data = HttpExtendsKt.iPost().login(token, "{}").blockingFirst().result;
        data.serverToken = token;
        UserManager.getInstance().loginSuccess(data);
        return UserManager.getInstance().getUserId();
    }

    private static String text(View page, int id) {
        TextView view = page.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void theRichAndCharmListsRankTheGiftsAndARowFollows() throws Exception {
        AllRankListActivity ranks = Robolectric.buildActivity(AllRankListActivity.class).setup().get();
        View rich = ranks.getFragments().get(0).getView();
        View charm = ranks.getFragments().get(1).getView();
        StandIn.idleUntil(() -> "Cid".equals(text(rich, R.id.userInfoViewRankOne)) && "Bob".equals(text(charm, R.id.userInfoViewRankOne)));
        assertEquals("5", text(rich, R.id.tvRankOneCoin));
        assertEquals("Bob", text(rich, R.id.userInfoViewRankTwo));
        assertEquals("3", text(rich, R.id.tvRankTwoCoin));
        assertEquals("Ann", text(charm, R.id.userInfoViewRankTwo));
        assertEquals(ranks.getString(R.string.IM_Attention), text(rich, R.id.tvRankOneAttention));

        rich.findViewById(R.id.llRankOneAttention).performClick();
        String followed = ranks.getString(R.string.IM_followed);
        StandIn.idleUntil(() -> followed.equals(text(rich, R.id.tvRankOneAttention)));
        assertEquals("Cid", HttpExtendsKt.iPost().getFollowList(0, 0, 20).blockingFirst().result.get(0).name);
    }

    @Test
    public void theRoomsListsRankWhatWasGivenThere() throws Exception {
        RankListActivity ranks = Robolectric.buildActivity(RankListActivity.class,
                new Intent().putExtra("roomId", String.valueOf(roomId))).setup().get();
        View given = ranks.getMfragments().get(0).getView();
        View got = ranks.getMfragments().get(1).getView();
        StandIn.idleUntil(() -> "Cid".equals(text(given, R.id.tv_name_no1)) && "Bob".equals(text(got, R.id.tv_name_no1)));
        assertEquals("5" + ranks.getString(R.string.Common_Coin), text(given, R.id.tv_coin_co1));
        assertEquals("Bob", text(given, R.id.tv_name_no2));
        assertEquals("3" + ranks.getString(R.string.RankList_Charisma), text(got, R.id.tv_coin_co2));
    }
}
