/*
 * Plays queued gift and animoji animations for one user's mic seat, on one SVGA image view and one
 * count label. add appends to anims and calls startPlay. startPlay plays the head item only when
 * nothing is already playing, and the item stays in the queue while it runs. A gift shows a loaded
 * image, an "xN" count and a scale animation on the label. The end listener of that animation
 * removes the head, then either plays the next gift at once or waits two seconds before resetting
 * the views and starting the next item. An animoji plays an SVGA file and removes itself in its
 * finish callback, and clear stops the chain.
 */
package com.zalrorel.winkchat.chatRoom.bean;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.chatRoom.MicrAnimManager;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * 礼物和表情动画
 * <p>
 */
public class MicrGiftFaceAnimBean {
    public String userId;
    public SVGAImageView iv;//礼物或表情动画
    public TextView tv;
    public int num;
    public int index;

    /**
     * The head is the item on screen. It stays queued until its gift scale animation or its SVGA
     * playback finishes.
     */
    public LinkedList<MicrAnimManager.AnimBean> anims = new LinkedList<>();
    private Animation animation;
    /**
     * Guards startPlay so only one item runs at a time. Each path that ends an item sets this to
     * false before calling startPlay again.
     */
    private boolean isPlaying;
    private CompositeDisposable mD;
    /**
     * Set by clear, and nothing in this class sets it back. Afterwards, each gift animation that
     * ends only blanks the views and stops.
     */
    private boolean isClear = false;

    public MicrGiftFaceAnimBean(String userId, SVGAImageView iv, TextView tv, Activity mActivity) {
        this.userId = userId;
        this.iv = iv;
        this.tv = tv;
        this.mD = new CompositeDisposable();
        initAnim();
    }

    private void initAnim() {
        // Loaded from the application context. A repeat count of 0 runs the scale once, and
        // fillAfter keeps its final frame until the text is reset.
        animation = AnimationUtils.loadAnimation(SampleApplicationLike.getApp(), R.anim.gift_num_scale_with_mic);
        animation.setRepeatCount(0);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!anims.isEmpty()) {
                    // Drops the gift that just finished. The emptiness check keeps removeFirst
                    // from throwing NoSuchElementException when the queue was cleared in the
                    // meantime.
                    anims.removeFirst();
                }
                if (isClear) {
                    iv.setVisibility(View.INVISIBLE);
                    tv.setText("");
                    return;
                }
                // With two or more items left and the first two both gifts, the head is played as a
                // gift at once, without the 2-second pause, and isPlaying stays true.
                if (anims.size() > 1 && anims.getFirst().getAnimType() == MicrAnimManager.AnimType.Gift
                        && anims.get(1).getAnimType() == MicrAnimManager.AnimType.Gift) {
                    MicrAnimManager.AnimBean bean = anims.getFirst();
                    playGift(bean);
                } else {
                    // Worked case: with queue [G1, G2, G3], after G1 ends the queue is [G2, G3],
                    // so G2 plays at once. After G2 ends only [G3] remains, so G3 starts after
                    // this two-second wait. The disposable is kept so add and clear can cancel the
                    // wait.
                    disposable2 = Observable.just("").delay(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            tv.setText("");
                            iv.setVisibility(View.INVISIBLE);
                            iv.setImageResource(R.color.transparent);
                            isPlaying = false;
                            startPlay();
                        }
                    });
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * An animoji resets the queue, any pending wait and the label before it is queued, so it plays
     * next with nothing ahead of it. Gifts are simply appended.
     */
    public void add(MicrAnimManager.AnimBean bean) {
        if (bean.getAnimType() == MicrAnimManager.AnimType.Animoji) {
            //清除上一个动画状态储存的动画引擎
            try {
                // Reads the view's private mAnimator field by reflection and strips its listeners,
                // so the previous animation's end events do not reach this queue. Any failure,
                // such as the field not existing, is printed and the reset carries on.
                Field declaredField = iv.getClass().getDeclaredField("mAnimator");
                declaredField.setAccessible(true);
                ValueAnimator objectAnimator = (ValueAnimator) declaredField.get(iv);
                if (null != objectAnimator) {
                    objectAnimator.removeAllListeners();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Detaches the old SVGA finish callback so it cannot remove items or restart playback
            // once the new animoji is queued.
            iv.setCallback(null);
            anims.clear();
            isPlaying = false;
            if (disposable2 != null) {
                disposable2.dispose();
            }

            tv.setText("");
            tv.clearAnimation();
        }
        anims.add(bean);
        startPlay();
    }

    /**
     * Holds the pending two-second reset so that add and clear can cancel it.
     */
    Disposable disposable2;

    private void startPlay() {
        if (isPlaying) {
            return;
        }
        // With an empty queue the view is blanked and hidden, which is how each run of animations
        // ends.
        if (anims.size() <= 0) {
            iv.setVisibility(View.INVISIBLE);
            iv.setImageResource(R.color.transparent);
            return;
        }
        isPlaying = true;
        MicrAnimManager.AnimBean bean = anims.getFirst();
        if (bean.getAnimType() == MicrAnimManager.AnimType.Gift) {
            playGift(bean);
        } else {
            playFace(bean);
        }

    }

    /**
     * Plays the animoji SVGA. In its finish callback, it shows the result image when there is one,
     * then removes the item and moves on only if the item is still the queue head, compared by
     * identity.
     */
    private void playFace(final MicrAnimManager.AnimBean animBean) {
        iv.setVisibility(View.VISIBLE);
        ViewExtendFunKt.showSvgaFromUrl(iv, animBean.getUrl(), 2);
        iv.setCallback(new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onFinished() {
                if (anims.isEmpty()) {
                    isPlaying = false;
                    startPlay();
                } else {
                    MicrAnimManager.AnimBean bean = anims.getFirst();
                    if (!TextUtils.isEmpty(animBean.getResultRes())) {
                        ViewExtendFunKt.loadUrlNew(iv, animBean.getResultRes(), true,
                                "", 0, false, 0,
                                false, false);
                    }

                    if (bean == animBean) {
                        isPlaying = false;
                        anims.remove(bean);
                        startPlay();
                    }
                }
            }

            @Override
            public void onStep(int frame, double percentage) {

            }

            @Override
            public void onRepeat() {

            }
        });


    }


    /**
     * Leaves isPlaying and the queue alone; the label animation's end listener removes the item
     * and picks what comes next. Example: num 5 shows "x5".
     */
    private void playGift(MicrAnimManager.AnimBean bean) {
        ViewExtendFunKt.loadUrlNew(iv, bean.getUrl(), true,
                "", 0, false, 0,
                false, false);
        tv.setText(String.format("x%d", bean.getNum()));
        iv.setVisibility(View.VISIBLE);
        tv.startAnimation(animation);
    }


    /**
     * Cancels the pending wait and hides the view with GONE rather than INVISIBLE, so it no longer
     * takes layout space.
     */
    public void clear() {
        isClear = true;
        if (mD != null) {
            mD.clear();
        }

        if (tv != null) {
            tv.setText("");
        }

        if (disposable2 != null) {
            disposable2.dispose();
        }

        if (iv != null) {
            iv.setVisibility(View.GONE);
        }


    }
}
