package com.zalrorel.winkchat.thirdparty.flyingheart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalrorel.winkchat.R;

import java.util.Random;

/**
 * Hearts that float up from the bottom of the view and fade out. Each addFavor() call sends one
 * heart; FlyingHeartUtils.playFlying sends a short burst.
 */
public class FlyingHeartView extends FrameLayout {

    private final Random random = new Random();

    public FlyingHeartView(Context context) {
        super(context);
    }

    public FlyingHeartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlyingHeartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds one heart at the bottom centre and floats it to the top with a small sideways drift.
     */
    public void addFavor() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.mipmap.icon_zan_h);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(heart, params);

        float rise = -Math.max(getHeight(), 1);
        float drift = (random.nextFloat() - 0.5f) * getWidth();
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(heart, "translationY", 0f, rise),
                ObjectAnimator.ofFloat(heart, "translationX", 0f, drift),
                ObjectAnimator.ofFloat(heart, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(heart, "scaleX", 0.6f, 1f),
                ObjectAnimator.ofFloat(heart, "scaleY", 0.6f, 1f));
        set.setDuration(1500);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(heart);
            }
        });
        set.start();
    }
}
