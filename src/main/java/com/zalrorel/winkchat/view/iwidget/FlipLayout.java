/*
 * Frame layout holding a front and a back child and swapping them with a 3D flip. Each toggle
 * method stores a direction and starts the shared FlipAnimator. The animator is an inner class: on
 * every frame it reads that direction and rotates the content through a Camera. Once past the
 * midpoint it calls toggleView to hide the shown child and show the other. When the run ends the
 * direction is reversed, and reset restores the front view and the DOWN direction.
 */
package com.zalrorel.winkchat.view.iwidget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

/**
 * FrameLayout that flips any content.
 */
public class FlipLayout extends FrameLayout implements Animation.AnimationListener {

    /**
     * Default animation duration.
     */
    private int ANIM_DURATION_MILLIS = 5000;

    /**
     * Default interpolator implementation.
     */
    private Interpolator defInterpolator = new LinearInterpolator();

    /**
     * Flip animation instance.
     */
    private FlipAnimator animator;

    /**
     * Flip direction.
     */
    private Direction direction;

    /**
     * View to show when FlipLayout is on resting state.
     */
    private View frontView;

    /**
     * View to hide when FlipLayout is on resting state.
     */
    private View backView;

    /**
     * Visibility toggle state.
     */
    private boolean isFlipped;

    /**
     * Constructors.
     */
    public FlipLayout(Context context) {
        super(context);
        init(context);
    }

    public FlipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlipLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Common initializer method.
     */
    private void init(Context context) {
        // One animator is created per layout and reused for every flip. This layout is its
        // listener, but those callbacks at the end of the class are empty.
        animator = new FlipAnimator();
        animator.setAnimationListener(this);
        animator.setInterpolator(defInterpolator);
        // setDuration later updates both the field and this animator, so a new value applies to
        // the next flip.
        animator.setDuration(ANIM_DURATION_MILLIS);
        setSoundEffectsEnabled(true);
    }

    /**
     * Method will be called after inflating FlipLayout's layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // More than two children is rejected. With fewer, getChildAt returns null for the missing
        // index, and toggleView and reset skip null views.
        if (getChildCount() > 2) {
            throw new IllegalStateException(
                    "FlipLayout can host only two direct children");
        }
        this.frontView = getChildAt(0);
        this.backView = getChildAt(1);
        reset();
    }

    /**
     * Setter for animation duration.
     *
     * @param milliseconds time duration in milliseconds
     */
    public void setDuration(int milliseconds) {
        ANIM_DURATION_MILLIS = milliseconds;
        this.animator.setDuration(ANIM_DURATION_MILLIS);
    }

    /**
     * Interpolator setter for animation progress.
     *
     * @param interpolator custom interpolator
     */
    public void setInterpolator(Interpolator interpolator) {
        this.defInterpolator = interpolator;
        this.animator.setInterpolator(defInterpolator);
    }

    /**
     * Toggles visibilities of front and back views.
     */
    private void toggleView() {
        if (frontView == null || backView == null)
            return;

        // isFlipped false means the front view is showing. Each call swaps the visible child and
        // inverts the flag, so false makes the front GONE, the back VISIBLE and the flag true.
        if (isFlipped) {
            frontView.setVisibility(View.VISIBLE);
            backView.setVisibility(View.GONE);
        } else {
            frontView.setVisibility(View.GONE);
            backView.setVisibility(View.VISIBLE);
        }
        isFlipped = !isFlipped;
    }

    /**
     * Resets FlipLayout to the resting state.
     */
    public void reset() {
        isFlipped = false;
        this.direction = Direction.DOWN;
        if (frontView != null)
            frontView.setVisibility(View.VISIBLE);
        if (backView != null)
            backView.setVisibility(View.GONE);
    }

    /**
     * Methods will apply toggle effect of given direction.
     */
    public void toggleUp() {
        this.direction = Direction.UP;
        startAnimation();
    }

    public void toggleDown() {
        this.direction = Direction.DOWN;
        startAnimation();
    }

    public void toggleLeft() {
        this.direction = Direction.LEFT;
        startAnimation();
    }

    public void toggleRight() {
        this.direction = Direction.RIGHT;
        startAnimation();
    }

    /**
     * Never use startAnimation(Animation) to apply Flip animation.
     */
    public void startAnimation() {
        // Clears the once-per-run guard so the midpoint swap happens again, then animates this
        // whole layout, so both children rotate together.
        animator.setVisibilitySwapped();
        startAnimation(animator);
    }

    /**
     * Reverses the flip direction.
     */
    @Override
    protected void onAnimationEnd() {
        // Runs when the animation on this layout finishes. Inverting direction makes a later
        // startAnimation() without a toggle method flip back the opposite way.
        super.onAnimationEnd();
        if (direction == Direction.UP) {
            direction = Direction.DOWN;
        } else if (direction == Direction.DOWN) {
            direction = Direction.UP;
        } else if (direction == Direction.LEFT) {
            direction = Direction.RIGHT;
        } else if (direction == Direction.RIGHT) {
            direction = Direction.LEFT;
        }
    }

    /**
     * List of flip directions.
     */
    private enum Direction {
        UP, DOWN, LEFT, RIGHT;
    }

    /**
     * Flip animator.
     */
    public class FlipAnimator extends Animation {
        /**
         * Rebuilt in initialize, which runs as each animation starts. The save and restore around
         * each frame keep rotations from building up across frames.
         */
        private Camera camera;
        private float centerX;
        private float centerY;

        /**
         * Guards toggleView so it runs once per run, though applyTransformation is called on every
         * frame past the midpoint.
         */
        private boolean visibilitySwapped;
        private static final float EXPERIMENTAL_VALUE = 50f;

        public FlipAnimator() {
            // Keeps the last frame's transform after the run. That frame's angle works out to 0,
            // so the content rests facing forward.
            setFillAfter(true);
        }

        public void setVisibilitySwapped() {
            visibilitySwapped = false;
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                               int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);

            camera = new Camera();
            this.centerX = width / 2;
            this.centerY = height / 2;
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation transformation) {

            // interpolatedTime 0..1 maps to theta 0..pi and degrees 0..180, and UP and LEFT turn
            // the negative way.
            double theta = Math.PI * interpolatedTime;

            float degrees = (float) (180.0 * theta / Math.PI);

            if (direction == Direction.UP || direction == Direction.LEFT)
                degrees = -degrees;

            // From the midpoint the angle shifts by 180 so the newly shown child is not drawn
            // mirrored. DOWN at 0.75 gives 135 - 180 = -45 and ends at 0, while UP gives -135 +
            // 180 = 45.
            if (interpolatedTime >= 0.5f) {
                switch (direction) {
                    case LEFT:
                    case UP:
                        degrees += 180.0f;
                        break;
                    case RIGHT:
                    case DOWN:
                        degrees -= 180.0f;
                        break;
                }

                if (!visibilitySwapped) {
                    toggleView();
                    visibilitySwapped = true;
                }
            }
            Matrix matrix = transformation.getMatrix();

            camera.save();

            // The offset along the camera z axis grows from 0 to 50 at the edge-on midpoint and
            // falls back to 0.
            float z = (float) (Math.sin(theta) * EXPERIMENTAL_VALUE);
            camera.translate(0.0f, 0.0f, z);

            switch (direction) {
                case UP:
                case DOWN:
                    camera.rotateX(degrees);
                    camera.rotateY(0.0f);
                    break;
                case LEFT:
                case RIGHT:
                    camera.rotateY(degrees);
                    camera.rotateX(0.0f);
                    break;
            }
            camera.rotateZ(0.0f);

            camera.getMatrix(matrix);

            camera.restore();

            // Camera rotates about the origin, so the matrix first moves the view's centre there
            // and afterwards moves it back, making the flip pivot on the centre.
            matrix.preTranslate(-this.centerX, -this.centerY);
            matrix.postTranslate(this.centerX, this.centerY);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Nothing to do for now.
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Nothing to do for now.
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Nothing to do for now.
    }
}
