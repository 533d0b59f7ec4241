// Part of the stand-in for the SVGAPlayer fork (com.opensource.svgaplayer): the view that plays an
// animation. Written from the app's calls. It runs the animation's real timeline (frame count and
// frame rate from the file, `loops` times, 0 or less meaning forever) on a ValueAnimator kept in
// the field mAnimator (the app reaches that field by reflection), moving the SVGADrawable's frame and
// reporting onStep, onRepeat and onFinished to the callback; stopping also reports onFinished. The
// frames themselves are not drawn (see SVGADrawable). A layout's app:source asset is loaded (and played
// unless app:autoPlay is false, app:loopCount times). Otherwise it is a plain ImageView.
package com.opensource.svgaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private int loops;
    private boolean clearsAfterStop = true;
    private SVGACallback callback;
    private ValueAnimator mAnimator;
    private boolean animating;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttrs(attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttrs(attrs);
    }

    /** The layout's app:source (an asset), app:autoPlay (default true) and app:loopCount, as the library reads them. */
    private void loadAttrs(AttributeSet attrs) {
        if (attrs == null) return;
        String source = null;
        boolean autoPlay = true;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("source".equals(name)) source = attrs.getAttributeValue(i);
            else if ("autoPlay".equals(name)) autoPlay = attrs.getAttributeBooleanValue(i, true);
            else if ("loopCount".equals(name)) loops = attrs.getAttributeIntValue(i, 0);
        }
        if (source == null || isInEditMode()) return;
        final boolean play = autoPlay;
        new SVGAParser(getContext()).decodeFromAssets(source, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                setVideoItem(videoItem);
                if (play) startAnimation();
            }

            @Override
            public void onError() {
            }
        });
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public boolean getClearsAfterStop() {
        return clearsAfterStop;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        setVideoItem(videoItem, new SVGADynamicEntity());
    }

    public void setVideoItem(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        setImageDrawable(videoItem == null ? null : new SVGADrawable(videoItem, dynamicItem));
    }

    private SVGADrawable svgaDrawable() {
        Drawable drawable = getDrawable();
        return drawable instanceof SVGADrawable ? (SVGADrawable) drawable : null;
    }

    /** Plays the current SVGA drawable from its first frame. */
    public void startAnimation() {
        play(0);
    }

    private void play(int fromFrame) {
        final SVGADrawable drawable = svgaDrawable();
        if (drawable == null) return;
        cancelAnimator();
        final SVGAVideoEntity entity = drawable.getVideoItem();
        final int frames = Math.max(1, entity.getFrames());
        int fps = entity.getFPS() > 0 ? entity.getFPS() : 20;
        int start = Math.max(0, Math.min(fromFrame, frames - 1));
        drawable.setCleared(false);
        final ValueAnimator animator = ValueAnimator.ofInt(start, frames - 1);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration((long) ((frames - start) * 1000.0 / fps));
        animator.setRepeatCount(loops <= 0 ? ValueAnimator.INFINITE : loops - 1);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(a -> {
            int frame = (int) a.getAnimatedValue();
            drawable.setCurrentFrame(frame);
            if (callback != null) callback.onStep(frame, (frame + 1) / (double) frames);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (callback != null) callback.onRepeat();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled || mAnimator != animator) return;
                animating = false;
                if (clearsAfterStop) drawable.setCleared(true);
                if (callback != null) callback.onFinished();
            }
        });
        mAnimator = animator;
        animating = true;
        animator.start();
    }

    public void stopAnimation() {
        stopAnimation(clearsAfterStop);
    }

    /** Stops playing; clear hides the frame. A running animation reports onFinished. */
    public void stopAnimation(boolean clear) {
        boolean wasAnimating = animating;
        cancelAnimator();
        SVGADrawable drawable = svgaDrawable();
        if (drawable != null) drawable.setCleared(clear);
        if (wasAnimating && callback != null) callback.onFinished();
    }

    /** Shows the given frame; andPlay plays on from there. */
    public void stepToFrame(int frame, boolean andPlay) {
        SVGADrawable drawable = svgaDrawable();
        if (drawable == null) return;
        if (andPlay) {
            play(frame);
            return;
        }
        cancelAnimator();
        int frames = Math.max(1, drawable.getVideoItem().getFrames());
        int target = Math.max(0, Math.min(frame, frames - 1));
        drawable.setCleared(false);
        drawable.setCurrentFrame(target);
        if (callback != null) callback.onStep(target, (target + 1) / (double) frames);
    }

    /** Stops without a callback and lets go of the animation, releasing it unless it is kept for reuse. */
    public void clear() {
        cancelAnimator();
        SVGADrawable drawable = svgaDrawable();
        if (drawable != null) {
            drawable.setCleared(true);
            if (drawable.getVideoItem().getClear()) drawable.getVideoItem().clear();
        }
    }

    private void cancelAnimator() {
        animating = false;
        ValueAnimator animator = mAnimator;
        mAnimator = null;
        if (animator != null) animator.cancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimator();
    }
}
