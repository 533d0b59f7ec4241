package com.zalrorel.winkchat.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.beans.LoginData;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.utils.YxUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The VIP page shows the packages of the config and the rights; buying without the store's billing service leaves the user without VIP. */
@RunWith(RobolectricTestRunner.class)
public class VipJobTest {
    private StandIn standIn;
    private final String threadName = Thread.currentThread().getName();

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().exit(); // signed out as the settings page does, for the tests that follow
        standIn.stop();
        Thread.currentThread().setName(threadName);
    }

    @Test
    public void theVipPageShowsThePackagesAndABuyWithoutBillingLeavesTheUserWithoutVip() throws Exception {
        Thread.currentThread().setName("main"); // the app's toasts show on a thread of that name only
        String token = standIn.register("8613800000081", "Ann", "secret1");
        CacheManager.INSTANCE.put("http_token", token);
        LoginData data = HttpExtendsKt.iPost().login(token, JSON.toJSONString(YxUtil.getInstance().getInputDevice())).blockingFirst().result;
        data.serverToken = token;
        UserManager.getInstance().loginSuccess(data);
        List<Config.result.AndroidProductsBean> packages = new ArrayList<>();
        for (Config.result.AndroidProductsBean product : Config.getConfigValue().getAndroid_products()) {
            if ("cvip".equals(product.getType())) packages.add(product);
        }

        VIPActivity page = Robolectric.buildActivity(VIPActivity.class).setup().get();
        assertEquals(packages.size(), ((RecyclerView) page.findViewById(R.id.rvVipSet)).getAdapter().getItemCount());
        assertEquals(packages.get(0).desc, ((TextView) page.findViewById(R.id.tvDes)).getText().toString());
        RecyclerView rights = page.findViewById(R.id.rvVip);
        StandIn.idleUntil(() -> rights.getAdapter() != null);
        assertEquals(HttpExtendsKt.iPost().getVipData().blockingFirst().result.getRights().size(), rights.getAdapter().getItemCount());

        page.findViewById(R.id.tvOpenVip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
        String unavailable = page.getString(R.string.google_play_BILLING_UNAVAILABLE);
        StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null
                && unavailable.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString()));
        assertFalse(HttpExtendsKt.iPost().getVipData().blockingFirst().result.is_vip());
        assertFalse(UserManager.getInstance().getUserInfo().vip);
    }
}
