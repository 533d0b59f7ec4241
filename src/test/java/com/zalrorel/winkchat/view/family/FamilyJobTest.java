package com.zalrorel.winkchat.view.family;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.StandIn;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.LoginData;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.utils.YxUtil;
import com.zalrorel.winkchat.view.audio.room.model.FamilySimpleUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A family: the chief creates it, another user applies on its page, the chief approves on the approval page. */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().exit(); // signed out as the settings page does, for the tests that follow
        standIn.stop();
    }

    /** What the login page does with a token once the server accepts it. */
    private static void signIn(String token) {
        CacheManager.INSTANCE.put("http_token", token);
        LoginData data = HttpExtendsKt.iPost().login(token, JSON.toJSONString(YxUtil.getInstance().getInputDevice())).blockingFirst().result;
        data.serverToken = token;
        UserManager.getInstance().loginSuccess(data);
    }

    @Test
    public void anApplicationApprovedByTheChiefMakesAMember() throws Exception {
        String bob = standIn.register("8613800000032", "Bob", "secret2");
        String ann = standIn.register("8613800000031", "Ann", "secret1");
        signIn(ann);
        // the create page's request (its cover comes from the photo picker)
        String fid = HttpExtendsKt.iPost().createFamily("Night Owls", 0, "Hello").blockingFirst().result.getFid();

        signIn(bob);
        FamilyActivity page = Robolectric.buildActivity(FamilyActivity.class, new Intent().putExtra("fid", fid)).setup().get();
        TextView join = page.findViewById(R.id.tvJoin);
        StandIn.idleUntil(() -> ((TextView) page.findViewById(R.id.tvFamilyName)).getText().toString().equals("Night Owls"));
        join.performClick();
        StandIn.idleUntil(() -> !join.isEnabled());
        assertEquals(page.getString(R.string.jzxq_ddsh), join.getText().toString());

        signIn(ann);
        ApprovalA approval = Robolectric.buildActivity(ApprovalA.class, new Intent().putExtra("join_mode", 0)).setup().get();
        StandIn.idleUntil(() -> approval.findViewById(R.id.tvYes) != null);
        approval.findViewById(R.id.tvYes).performClick();
        StandIn.idleUntil(() -> !approval.findViewById(R.id.tvYes).isShown());

        List<String> members = new ArrayList<>();
        for (FamilySimpleUser user : HttpExtendsKt.iPost().family_allMember(fid, 0, 20).blockingFirst().result) members.add(user.getName());
        assertEquals(List.of("Ann", "Bob"), members);
    }

    @Test
    public void aRefusedApplicantStaysOutOfTheMembers() throws Exception {
        String bob = standIn.register("8613800000034", "Bob", "secret2");
        String ann = standIn.register("8613800000033", "Ann", "secret1");
        signIn(ann);
        String fid = HttpExtendsKt.iPost().createFamily("Larks", 0, "Hi").blockingFirst().result.getFid();
        signIn(bob);
        HttpExtendsKt.iPost().family_applyJoin(fid).blockingFirst(); // the family page's join request

        signIn(ann);
        ApprovalA approval = Robolectric.buildActivity(ApprovalA.class, new Intent().putExtra("join_mode", 0)).setup().get();
        StandIn.idleUntil(() -> approval.findViewById(R.id.tvNo) != null);
        approval.findViewById(R.id.tvNo).performClick();
        StandIn.idleUntil(() -> approval.findViewById(R.id.tvEnd).isShown());
        assertEquals(approval.getString(R.string.sqsp_yjj), ((TextView) approval.findViewById(R.id.tvEnd)).getText().toString());

        List<String> members = new ArrayList<>();
        for (FamilySimpleUser user : HttpExtendsKt.iPost().family_allMember(fid, 0, 20).blockingFirst().result) members.add(user.getName());
        assertEquals(List.of("Ann"), members);
    }
}
