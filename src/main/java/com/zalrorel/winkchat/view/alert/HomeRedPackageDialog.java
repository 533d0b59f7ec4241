/*
 * Runs a full-screen red-packet dialog: a pop-in animation, a "get" button that starts a
 * spinning-frame timer and requests the packet, then a result or expired view. onCreate binds the
 * views and loads cover images from Config. If setRedpacket or setExpired was called before the
 * first show, onCreate jumps straight to that end state. The server response is shown no sooner
 * than two seconds after the request started. showResult and myExpired both record the packet's
 * state in RedpackItem's picked map (1 picked, 2 expired), and every exit path cancels the shared
 * countDownTimer.
 */
package com.zalrorel.winkchat.view.alert;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.BaseBean;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.beans.PickedRedpacket;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.utils.HandlerPool;
import com.zalrorel.winkchat.utils.LanguageManager;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.utils.extend.AnyExtendFunKt;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.zalrorel.winkchat.view.msg.item.RedpackItem;
import com.zalrorel.winkchat.view.toast.IToast;
import com.zalrorel.winkchat.view.user.MyWalletActivity;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeRedPackageDialog extends Dialog implements View.OnClickListener {
    /**
     * Spinner frames; onTick steps through them in order and wraps back to the first.
     */
    public static final int[] resIds = new int[]{
            R.mipmap.dialog_red_package_rotate_1,
            R.mipmap.dialog_red_r_2,
            R.mipmap.dialog_red_r_3,
            R.mipmap.dialog_red_r_4,
            R.mipmap.dialog_red_r_5,
            R.mipmap.dialog_red_r_6};
    /**
     * Milliseconds between spinner frames.
     */
    public static final int interval = 150;
    /**
     * 120000 ms, about 800 ticks at 150 ms. The timer is cancelled when a result, an expiry, an
     * error or a dismiss arrives.
     */
    public static final int count_time = 2 * 60 * 1000;
    /**
     * Text color for the amount of a type 2 (coupon) result.
     */
    private static int color = Color.parseColor("#F75D4E");

    private ImageView resultBg;
    private ImageView topBg;
    private ImageView bottomBg;
    private ImageView coinBg;
    private TextView alert1;
    private TextView alert2;
    private TextView thank;
    private TextView iKnow;
    private TextView get;
    private TextView alert4;
    private ImageView close;
    private ImageView getRotate;
    private TextView coin;
    private TextView coinUnit;

    private CountDownTimer countDownTimer;
    /**
     * Kept in 0..5 by the modulo in onTick; getError shows frame 0 again but does not reset this
     * index.
     */
    private int currIndex = 0;
    private long redId;
    /**
     * Request start time, used to hold the spinner for at least two seconds.
     */
    private long startGetTime;
    private View rootView;
    /**
     * A result supplied before showing. When set, showResult hides the covers at once instead of
     * animating them away, and uses this title.
     */
    private PickedRedpacket redpacket;

    public HomeRedPackageDialog(@NonNull Context context) {
        super(context, R.style.normalCustomDialog);
    }

    /**
     * Set only for a coupon result; it makes the i_know button open the wallet after dismissing.
     */
    private boolean iKnowGo;

    private boolean isExpired = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any Throwable during setup is passed to upload and swallowed, so the dialog can still
        // appear with part of its views unbound.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_home_redpackage);
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            resultBg = findViewById(R.id.result_bg);
            topBg = findViewById(R.id.topImg);
            bottomBg = findViewById(R.id.bottomImg);
            coinBg = findViewById(R.id.coin_bg);
            alert1 = findViewById(R.id.result_alert1);
            alert2 = findViewById(R.id.result_alert2);
            thank = findViewById(R.id.thank);
            iKnow = findViewById(R.id.i_know);
            get = findViewById(R.id.get);
            alert4 = findViewById(R.id.alert4);
            close = findViewById(com.cuechat.voice.group.R.id.close);
            getRotate = findViewById(R.id.get_rotate);
            coin = findViewById(R.id.coin_result);
            coinUnit = findViewById(R.id.coin_result_unit);
            rootView = findViewById(R.id.rootView);
            get.setOnClickListener(this);
            close.setOnClickListener(this);
            // Back and outside taps do nothing; only the close, thank and i_know buttons dismiss
            // it.
            setCancelable(false);
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed first so the pop-in runs once, after rootView has
                    // been measured.
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    anim();
                }
            });
            if (redpacket != null) {
                showResult(redpacket);
            }
            if (LanguageManager.isEnglish()) {
                get.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            }
            Config config = Config.getConfig();
            if (config != null) {
                // cover1 fills the top image and cover2 the bottom; a missing URL leaves the
                // layout's own image.
                if (config.getResult() != null && config.getResult().getRedpacket() != null) {
                    if (config.getResult() != null
                            && config.getResult().getRedpacket() != null
                            && config.getResult().getRedpacket().cover1 != null
                            && config.getResult().getRedpacket().cover1.getBig_url() != null) {
                        ViewExtendFunKt.loadUrlNew(topBg, config.getResult().getRedpacket().cover1.getBig_url());
                    }
                    if (config.getResult() != null
                            && config.getResult().getRedpacket() != null
                            && config.getResult().getRedpacket().cover2 != null
                            && config.getResult().getRedpacket().cover2.getBig_url() != null) {
                        ViewExtendFunKt.loadUrlNew(bottomBg, config.getResult().getRedpacket().cover2.getBig_url());
                    }
                }
            }

            // Expiry set before showing skips the spinner and request; the covers are hidden
            // without animation.
            if (isExpired) {
                expired2();
            }
        } catch (Throwable t) {
            AnyExtendFunKt.upload(t);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void anim() {
        // Both axes pulse 0.9 → 1.0 → 0.9 → 1.0 together over 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, "scaleX", new float[]{0.9f, 1.0f, 0.9f, 1.0f});
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(rootView, "scaleY", new float[]{0.9f, 1.0f, 0.9f, 1.0f});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.playTogether(animator, animator1);
        animatorSet.start();
    }

    public void setRedId(long redId) {
        this.redId = redId;
    }

    public void setExpired() {
        this.isExpired = true;
    }

    @Override
    public void onClick(View v) {
        // thank and i_know get this listener only in showResult or myExpired, so those cases fire
        // only after an end state is reached.
        switch (v.getId()) {
            case com.cuechat.voice.group.R.id.close:
            case R.id.thank:
                dismiss();
                break;
            case R.id.get:
                startRotate();
                getCoinData(redId);
                break;
            case R.id.i_know:
                dismiss();
                if (iKnowGo) {
                    getContext().startActivity(new Intent(getContext(), MyWalletActivity.class));
                }
                break;
        }
    }

    @Override
    public void dismiss() {
        // Cancels the timer so onTick stops changing frames once the dialog is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.dismiss();
    }

    private void startRotate() {
        // close is hidden while the request runs; get is INVISIBLE rather than GONE, so the layout
        // does not shift.
        close.setVisibility(View.GONE);
        getRotate.setVisibility(View.VISIBLE);
        get.setVisibility(View.INVISIBLE);
        countDownTimer = new CountDownTimer(count_time, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, with currIndex 5 the last frame is shown and the index wraps to 0.
                getRotate.setImageResource(resIds[currIndex]);
                currIndex++;
                currIndex = currIndex % resIds.length;
            }

            @Override
            public void onFinish() {
            }
        };
        countDownTimer.start();
    }

    private void startAnim() {
        // The top cover rises 400 dp and the bottom drops 200 dp, both fading out while the result
        // background fades in, all over 1000 ms.
        ObjectAnimator topAnimTrans = ObjectAnimator.ofFloat(topBg, "translationY", new float[]{0f, -ScreenUtil.dip2px(getContext(), 400)});
        ObjectAnimator topAnimAlpha = ObjectAnimator.ofFloat(topBg, "alpha", new float[]{1f, 0f});
        ObjectAnimator bottomAnimTrans = ObjectAnimator.ofFloat(bottomBg, "translationY", new float[]{0f, ScreenUtil.dip2px(getContext(), 200)});
        ObjectAnimator bottomAnimAlpha = ObjectAnimator.ofFloat(bottomBg, "alpha", new float[]{1f, 0f});
        ObjectAnimator resultBgAlpha = ObjectAnimator.ofFloat(resultBg, "alpha", new float[]{0f, 1f});
        AnimatorSet set = new AnimatorSet();
        set.playTogether(topAnimTrans, topAnimAlpha, bottomAnimTrans, bottomAnimAlpha, resultBgAlpha);
        set.setDuration(1000);
        set.start();
    }

    private void getCoinData(long id) {
        startGetTime = System.currentTimeMillis();
        HttpExtendsKt.getIPost().pickRedpacket(id).enqueue(new Callback<BaseBean<PickedRedpacket>>() {
            @Override
            public void onResponse(Call<BaseBean<PickedRedpacket>> call, Response<BaseBean<PickedRedpacket>> response) {
                // Responses arriving after the dialog is closed are ignored.
                if (getContext() != null && isShowing()) {
                    long time = System.currentTimeMillis() - startGetTime;
                    // A response after 600 ms waits another 1400 ms; a response after 2500 ms
                    // gives −500, which is clamped to 0.
                    long delay = 2000 - time;
                    BaseBean bean = response.body();
                    if (bean == null) {
                        getError();
                        return;
                    }
                    if (bean.isOk() && bean.getResult() != null) {
                        HandlerPool.INSTANCE.postDelayed(delay < 0 ? 0 : delay, () -> showResult(((PickedRedpacket) bean.getResult())), "red");
                    } else {
                        // The expiry code is matched ignoring case and gets the same minimum delay
                        // as a success.
                        if ("REDPACKET_EXPIRED".equalsIgnoreCase(bean.getDescription())) {
                            HandlerPool.INSTANCE.postDelayed(delay < 0 ? 0 : delay, () -> expired(), "red");
                        } else {
                            // Any other refusal shows the server description as a toast and
                            // restores the get button.
                            IToast.show(getContext(), bean.getDescription());
                            getError();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseBean<PickedRedpacket>> call, Throwable t) {
                // A network failure restores the get button without a toast and without the
                // minimum delay.
                getError();
            }
        });
    }

    /**
     * Returns to the pre-click state so the user can tap get again or close the dialog.
     */
    private void getError() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        close.setVisibility(View.VISIBLE);
        get.setVisibility(View.VISIBLE);
        getRotate.setVisibility(View.INVISIBLE);
        getRotate.setImageResource(resIds[0]);
    }

    private void expired() {
        myExpired();
        startAnim();
    }

    private void myExpired() {
        HashMap<Long, Integer> map = RedpackItem.Companion.getPickedMap();
        Integer value = map.get(redId);
        // Writes state 2 and notifies RedpackItem only when a real id is set and the stored state
        // differs, so repeated calls notify once.
        if (redId != 0 && (value == null || value != 2)) {
            map.put(redId, 2);
            RedpackItem.Companion.update();
        }
        iKnow.setOnClickListener(this);
        thank.setOnClickListener(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        getRotate.setVisibility(View.GONE);
        get.setVisibility(View.GONE);
        // INVISIBLE keeps these views' space, so alert4 appears in an unchanged layout.
        alert1.setVisibility(View.INVISIBLE);
        coinBg.setVisibility(View.INVISIBLE);
        coin.setVisibility(View.INVISIBLE);
        coinUnit.setVisibility(View.INVISIBLE);
        alert2.setVisibility(View.INVISIBLE);
        alert4.setVisibility(View.VISIBLE);
    }

    private void expired2() {
        // Used from onCreate: the covers vanish at once, because there is nothing to animate from.
        myExpired();
        topBg.setVisibility(View.GONE);
        bottomBg.setVisibility(View.GONE);
    }

    private void showResult(PickedRedpacket bean) {
        HashMap<Long, Integer> map = RedpackItem.Companion.getPickedMap();
        Integer value = map.get(redId);
        // State 1 marks the packet as picked; the same change-only rule as myExpired applies.
        if (redId != 0 && (value == null || value != 1)) {
            map.put(redId, 1);
            RedpackItem.Companion.update();
        }
        iKnow.setOnClickListener(this);
        thank.setOnClickListener(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        getRotate.setVisibility(View.GONE);
        // A preset result hides the covers, get and close immediately; a fetched one animates the
        // covers away.
        if (redpacket != null) {
            get.setVisibility(View.GONE);
            topBg.setVisibility(View.GONE);
            bottomBg.setVisibility(View.GONE);
            close.setVisibility(View.GONE);
        } else {
            startAnim();
        }
        // Type 1 is coins: no coin background, and alert2 is re-anchored below the amount. Type 2
        // is a coupon: colored amount, coin background, thank shown, and i_know relabelled to open
        // the wallet. Any other type sets none of these texts.
        if (bean.type == 1) {
            coinBg.setVisibility(View.INVISIBLE);
            if (redpacket != null) {
                alert1.setText(redpacket.title);
            } else {
                alert1.setText(bean.title);
            }
            coin.setText(bean.coin + "");
            alert2.setText(R.string.RedPacket_HaveSaveCoin);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) alert2.getLayoutParams();
            params.topToBottom = R.id.coin_result;
            alert2.setLayoutParams(params);
        } else if (bean.type == 2) {
            if (redpacket != null) {
                alert1.setText(redpacket.title);
            } else {
                alert1.setText(bean.title);
            }
            coinUnit.setTextColor(color);
            coin.setTextColor(color);
            coinBg.setVisibility(View.VISIBLE);
            alert2.setText(R.string.RedPacket_HaveSaveCoupon);
            coin.setText(bean.coin + "");
            thank.setVisibility(View.VISIBLE);
            iKnow.setText(R.string.RedPacket_Use);
            iKnowGo = true;
        }
    }

    public void setRedpacket(PickedRedpacket redpacket) {
        // onCreate reads this only on the first show, so it must be set before then.
        this.redpacket = redpacket;
    }
}
