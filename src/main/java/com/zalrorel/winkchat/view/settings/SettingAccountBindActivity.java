/*
 * Account-binding settings screen that lists the phone, Facebook and Twitter bindings of the
 * signed-in user and lets the user add the ones that are missing. monCreate looks up the three
 * SelectView rows and runs init, which hides rows for apps that fail the install check. monStart
 * then calls getAllBind, so the rows are reloaded every time the screen becomes visible again. A
 * tap on an unbound phone row opens SettingBindPhoneActivity, while a tap on Facebook or Twitter
 * goes through OtherLoginUtil and then bindAccount, whose result updates only the tapped row.
 * setItemViewVisibleStatus is the shared rule that shows a row's arrow only while its value is
 * empty.
 */
package com.zalrorel.winkchat.view.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.databinding.AccountBindBinding;
import com.zalrorel.winkchat.listener.Presenter;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.BaseBean;
import com.zalrorel.winkchat.model.beans.BindAccount;
import com.zalrorel.winkchat.model.beans.BindThreeBean;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.model.http.NetResult;
import com.zalrorel.winkchat.utils.AppUtilKt;
import com.zalrorel.winkchat.view.BaseBindActivity;
import com.zalrorel.winkchat.view.iwidget.SelectView;
import com.zalrorel.winkchat.view.login.OtherLoginUtil;
import com.zalrorel.winkchat.view.toast.IToast;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingAccountBindActivity extends BaseBindActivity<AccountBindBinding> implements Presenter {

    private int THIRD_PARTY_TYPE;
    private Dialog dialog;
    SelectView facebook;
    SelectView phone;
    SelectView twitter;

    @Override
    protected void monCreate(Bundle savedInstanceState) {
        super.monCreate(savedInstanceState);
        mBinding.setPresenter(this);
        mBinding.msgTitleLayout.setPresenter(this);
        // The rows are looked up before init runs, because init reads all three fields.
        phone = findViewById(R.id.phone);
        facebook = findViewById(R.id.facebook);
        twitter = findViewById(com.cuechat.voice.group.R.id.twitter);
        init();
    }

    @Override
    protected void monStart() {
        super.monStart();
        // Reloading in monStart rather than monCreate means that coming back from
        // SettingBindPhoneActivity refreshes the phone row.
        getAllBind();
    }

    private void getAllBind() {
        // Retrofit's enqueue runs the request off the main thread and delivers the callback on it,
        // so onResponse can touch the views directly.
        HttpExtendsKt.getIPost().getAllBind().enqueue(new Callback<BaseBean<BindThreeBean>>() {
            @Override
            public void onResponse(Call<BaseBean<BindThreeBean>> call, Response<BaseBean<BindThreeBean>> response) {
                // The response can arrive after the user has left, so returning here keeps a
                // finishing activity's views untouched.
                if (isFinishing()) return;
                BaseBean<BindThreeBean> body = response.body();
                if (body != null && body.getResult() != null) {
                    // Only a cached user with no binding object gets one, and it is seeded with
                    // the phone alone; an existing binding object is left as it is, even if its
                    // phone differs from the server's.
                    if (UserManager.getInstance().getUserInfo() != null && UserManager.getInstance()
                        .getUserInfo().binding == null) {
                        UserManager.getInstance().getUserInfo().binding = new BindAccount();
                        UserManager.getInstance().getUserInfo().binding.phone = body.getResult()
                            .getphone();
                    }

                    // Each row puts the server value in its right-hand text and then sets its
                    // arrow from the same value, so an unbound account (null or empty) shows blank
                    // text with the arrow visible.
                    phone.getTvRight().setText(body.getResult().getphone());
                    setItemViewVisibleStatus(phone, body.getResult().getphone());

                    facebook.getTvRight().setText(body.getResult().getfb());
                    setItemViewVisibleStatus(facebook, body.getResult().getfb());

                    twitter.getTvRight().setText(body.getResult().twitter);
                    setItemViewVisibleStatus(twitter, body.getResult().twitter);
                }
            }

            // Network failures are ignored, and the rows keep whatever text they already show.
            @Override
            public void onFailure(Call<BaseBean<BindThreeBean>> call, Throwable t) {

            }
        });
    }

    private void init() {
        mBinding.msgTitleLayout.title.setText(R.string.Wd_BindAccount);
        mBinding.msgTitleLayout.rightContent.setVisibility(View.GONE);

        phone.findViewById(com.cuechat.voice.group.R.id.ivLine).setVisibility(View.INVISIBLE);
        facebook.findViewById(com.cuechat.voice.group.R.id.ivLine).setVisibility(View.INVISIBLE);
        twitter.findViewById(com.cuechat.voice.group.R.id.ivLine).setVisibility(View.INVISIBLE);

        // The Facebook row and its separator line are hidden when AppUtilKt.checkBrowser returns
        // false for the Facebook app package.
        if (!AppUtilKt.checkBrowser(this, "com.facebook.katana")) {
            facebook.setVisibility(View.GONE);
            findViewById(R.id.facebookLine).setVisibility(View.GONE);
        }

        // The Twitter row is hidden the same way when the check fails for the Twitter package.
        if (!AppUtilKt.checkBrowser(this, "com.twitter.android")) {
            twitter.setVisibility(View.GONE);
            findViewById(com.cuechat.voice.group.R.id.twitter).setVisibility(View.GONE);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_bind;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone:
                // A phone row with text is already bound, so the tap does nothing; only an empty
                // row opens SettingBindPhoneActivity.
                if (TextUtils.isEmpty(phone.getTvRight().getText()))
                    startActivity(new Intent(this, SettingBindPhoneActivity.class));
                break;
            case com.cuechat.voice.group.R.id.twitter:
                // Each service passes its own type constant (17 here, 16 for Facebook), which
                // reaches bindAccount unchanged.
                otherBind(17, SHARE_MEDIA.TWITTER);
                break;
            case R.id.facebook:
                otherBind(16, SHARE_MEDIA.FACEBOOK);
                break;
            case com.cuechat.voice.group.R.id.navi_back:
                finish();
                break;
        }

    }

    /**
     * Binding takes two steps. OtherLoginUtil.login first signs in on the chosen platform and
     * hands back a token, a second string and a nickname. Only then is bindAccount called, with
     * the type, token, nickname and that second string in this order. The request runs on the io
     * scheduler and is observed on the main thread so the row views can be updated.
     */
    private void otherBind(int THIRD_PARTY_TYPE, SHARE_MEDIA media) {
        OtherLoginUtil.login(SettingAccountBindActivity.this, media,
            (firebaseToken, s1, thirdPartyNickName) -> {

                HttpExtendsKt.getIPost()
                    .bindAccount(THIRD_PARTY_TYPE, firebaseToken, thirdPartyNickName, s1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NetResult<BindThreeBean>(SettingAccountBindActivity.this) {
                        @Override
                        public void onSuccess(BindThreeBean data) {
                            // Only the row of the platform that was just bound is refreshed; the
                            // phone row stays as getAllBind loaded it.
                            switch (media) {
                                case FACEBOOK:
                                    facebook.getTvRight().setText(data.getfb());
                                    setItemViewVisibleStatus(facebook, data.getfb());
                                    break;
                                case TWITTER:
                                    twitter.getTvRight().setText(data.twitter);
                                    setItemViewVisibleStatus(twitter, data.twitter);
                                    break;
                            }
                        }

                        @Override
                        public boolean onError(int status, Throwable e) {
                            Log.i("info", "facebook登录报错===" + e.getMessage());
                            String msg = e.getMessage();
                            // Without a message there is nothing to match, so handling goes
                            // straight to NetResult's default.
                            if (msg == null) {
                                return super.onError(status, e);
                            }
                            // The two known server codes each get a specific toast and return
                            // true; any other message falls through to the default handling.
                            switch (msg) {
                                case "THIRD_PLAT_ALREADY_REGISTERED":
                                    IToast.show(SettingAccountBindActivity.this,
                                        getString(R.string.Settings_ThirdpartyPlatformsHaveBeenBound));
                                    return true;
                                case "THIRD_PLAT_ERROR":
                                    IToast.show(SettingAccountBindActivity.this,
                                        getString(R.string.Settings_TripartitePlatformVerificationFailure));
                                    return true;
                            }
                            return super.onError(status, e);
                        }
                    });

                return null;
            });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * An empty or null value shows the ivRight arrow, and a value such as a bound phone number
     * hides it.
     */
    void setItemViewVisibleStatus(SelectView view, String str) {
        view.findViewById(com.cuechat.voice.group.R.id.ivRight)
            .setVisibility(TextUtils.isEmpty(str) ? View.VISIBLE : View.GONE);
    }
}
