/*
 * Shows a full-window dialog, attached to a MeetFragment, that offers the user a paid reset of a
 * limit, along with the current coin balance and the price from Config. The static show method
 * dismisses any dialog it created earlier before it creates and shows a new one. Declining or
 * cancelling reports 0 to the ClickCallBack. A reset request that the server answers with a true
 * result reloads the fragment's meet users, reports 1 and closes the dialog.
 */
package com.zalrorel.winkchat.view.alert;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.BaseBean;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.view.MeetFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeetResetAlert extends Dialog implements View.OnClickListener {

    /**
     * Holds the last dialog that show created, so the next show call can dismiss it first; the
     * reference stays set after dismissal.
     */
    private static MeetResetAlert meetResetAlert;
    private final MeetFragment meetContext;

    private String smsStr;
    private MeetResetAlert.ClickCallBack callBack;


    public void setCallBack(MeetResetAlert.ClickCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * The layout is set on the window before initView and the click wiring, because both look up
     * views inside R.layout.meet_reset_item.
     */
    public MeetResetAlert(MeetFragment context) {
        super(context.getContext());
        this.meetContext = context;
        Window window = getWindow();
        window.setContentView(R.layout.meet_reset_item);
        window.setBackgroundDrawableResource(R.drawable.shape_alpha);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Cancelling, by a back press or, once show has enabled it, a touch outside, counts as
        // declining: the callback gets index 0, then the dialog is dismissed.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callBack != null)
                    callBack.backCall(0);
                MeetResetAlert.this.dismiss();
            }
        });
        initView();

        findViewById(R.id.meet_ll_reset).setOnClickListener(this);
        findViewById(R.id.meet_tv_not_reset).setOnClickListener(this);
    }


    private void initView() {
        // Joins the Coin_Balance string, a colon and the user's coin value; for example, a label
        // of "Balance" and a coin value of 50 give "Balance:50".
        String coin = meetContext.getResources().getString(R.string.Coin_Balance)+":"+ UserManager.getInstance().getUserInfo().coin;
        ((TextView)findViewById(R.id.meet_tv_coin)).setText(coin);

        // Discover_VipSlideLimitAlert is a format pattern that is filled with the configured meet
        // price.
        String meet_price = String.format(meetContext.getResources().getString(R.string.Discover_VipSlideLimitAlert),Config.getConfig().getResult().getMeet_price());
        ((TextView)findViewById(R.id.meet_tv_tishi)).setText(meet_price);
    }


    /**
     * A null body or a false or null result leaves the dialog open with no callback. A network failure
     * does nothing either.
     */
    private void sendResetMeet() {
        PostRequest.resetMeet(new Callback<BaseBean<Boolean>>() {
            @Override
            public void onResponse(Call<BaseBean<Boolean>> call, Response<BaseBean<Boolean>> response) {
                BaseBean<Boolean> bean = response.body();
                if (bean == null) {
                    return;
                }
                // Boolean.TRUE.equals treats a null result like false, so no unboxing error can
                // occur here.
                if (Boolean.TRUE.equals(bean.getResult())){
                    meetContext.getMeetUsers();

                    if (callBack != null)
                        callBack.backCall(1);
                    MeetResetAlert.this.dismiss();
                }
            }

            @Override
            public void onFailure(Call<BaseBean<Boolean>> call, Throwable t) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The reset button only starts the request, and the dialog stays open until a true
        // response arrives; the other button declines at once.
        switch (view.getId()){
            case R.id.meet_ll_reset://重置上限
                sendResetMeet();
                break;
            case R.id.meet_tv_not_reset://不需要重置
                if (callBack != null)
                    callBack.backCall(0);
                MeetResetAlert.this.dismiss();
                break;
        }
    }




    /**
     * The callback field is assigned before show, so a callback is in place before any button can
     * be pressed.
     */
    public static MeetResetAlert show(MeetFragment context, MeetResetAlert.ClickCallBack callBack) {
        if (meetResetAlert != null) {
            meetResetAlert.dismiss();
        }
        meetResetAlert = new MeetResetAlert(context);
        meetResetAlert.callBack = callBack;
        meetResetAlert.show();
        meetResetAlert.setCanceledOnTouchOutside(true);
        return meetResetAlert;
    }


    /**
     * Receives 0 when the user declines or cancels, and 1 after a successful reset.
     */
    public interface ClickCallBack {
        void backCall(int index);
    }
}
