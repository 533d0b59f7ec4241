/*
 * Attachment for the account.banned action that stores the ban details and, as a side effect of
 * parsing, shows a dialog. parseData reads created_at, days, type and reason, then posts a task to
 * the default handler of HandlerPool. That task copies the four fields into an
 * Authorization.DataBean and calls showBeSealed on the current activity. packData writes the same
 * four fields back under the same keys.
 */
package com.zalrorel.winkchat.model.extension;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.zalrorel.winkchat.model.beans.Authorization;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.utils.DialogUtilKtKt;
import com.zalrorel.winkchat.utils.HandlerPool;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class FhMsgAtta extends CustomAttachment {
    public static String ACTION_TYPE = "account.banned";

    public int created_at;
    public int days;
    /**
     * Hides the inherited String type: inside this class, type means the int from the payload,
     * while the base toJson still packs the inherited action type.
     */
    public int type = 0;
    public String reason;


    FhMsgAtta() {
        super(ACTION_TYPE);
    }

    @Override
    protected void parseData(JSONObject data) {
        // getInteger returns a boxed Integer, so a missing key gives null, and unboxing it into
        // the int field throws. That aborts parsing before the dialog is posted, and the parser
        // catches the exception.
        this.created_at = data.getInteger("created_at");
        this.days = data.getInteger("days");
        this.type = data.getInteger("type");
        this.reason = data.getString("reason");
        // The dialog runs later on the handler and reads the fields at that time. If the
        // foreground activity is not a FragmentActivity, nothing is shown.
        HandlerPool.INSTANCE.post("default", new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Activity activity = AppManager.getAppManager().currentActivity();
                if ((activity instanceof FragmentActivity)) {
                    Authorization.DataBean dataBean=new Authorization.DataBean();
                    dataBean.created_at=created_at;
                    dataBean.days=days;
                    dataBean.type=type;
                    dataBean.reason=reason;
                    DialogUtilKtKt.showBeSealed((FragmentActivity) activity,dataBean);
                }
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    protected JSONObject packData() {
        JSONObject send = new JSONObject();
        send.put("created_at", this.created_at);
        send.put("days", this.days);
        send.put("type", this.type);
        send.put("reason", this.reason);
        return send;
    }
}
