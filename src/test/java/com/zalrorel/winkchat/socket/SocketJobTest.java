package com.zalrorel.winkchat.socket;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.bus.RxBus2;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.CoinBean;
import com.zalrorel.winkchat.view.login.LoginActivity;

import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The real-time socket: after sign-in it connects over TLS and logs in; the server's pushes reach the app. */
@RunWith(RobolectricTestRunner.class)
public class SocketJobTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        if (UserManager.getInstance().isLogin()) UserManager.getInstance().exit(); // the next test starts signed out
        standIn.stop();
    }

    @Test
    public void aSignedInUsersSocketLogsInAndACoinPushUpdatesTheBalance() throws Exception {
        List<Integer> coins = new CopyOnWriteArrayList<>();
        RxBus2.getInstance().toObservable(CoinBean.class).subscribe(bean -> coins.add(bean.getCoin()));
        String token = standIn.register("8613800000031", "Cid", "secret1");
        StandIn.loginPage().login(token);
        StandIn.idleUntil(() -> UserManager.getInstance().isLogin());
        String userId = UserManager.getInstance().getUserId();

        // The push reaches a connection only once the app's socket has logged in as this user.
        StandIn.idleUntil(() -> standIn.server.push(userId, -301, new JsonPrimitive("120")) > 0);
        StandIn.idleUntil(() -> !coins.isEmpty());
        assertEquals(Integer.valueOf(120), coins.get(0));
        assertEquals("120", UserManager.getInstance().getUserInfo().coin);
    }
}
