// Part of the stand-in for the ZoomPreviewPicture library (com.previewlibrary): the zoomable
// preview image. Written from the app's calls: a PhotoView with a drag setting (no drag gesture), an alpha
// listener and enter/exit transitions. The transitions here are a short fade; transformOut ends by
// telling the transform-out listener, which the app uses to close its screen.
package com.previewlibrary.wight;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab2.photoview2.PhotoView;

public class SmoothImageView extends PhotoView {

    public enum Status {
        STATE_IN, STATE_OUT
    }

    public interface OnTransformListener {
        void onTransformCompleted(Status status);
    }

    public interface OnTransformOutListener {
        void onTransformOut();
    }

    public interface OnAlphaChangeListener {
        void onAlphaChange(int alpha);
    }

    private static final long TRANSFORM_DURATION = 200;

    private boolean isDrag = true;
    private float sensitivity = 0.5f;
    private OnTransformOutListener transformOutListener;
    private OnAlphaChangeListener alphaChangeListener;

    public SmoothImageView(Context context) {
        super(context);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Drag-to-close setting, kept for callers; the app turns dragging off and this view has no drag gesture. */
    public void setDrag(boolean isDrag, float sensitivity) {
        this.isDrag = isDrag;
        this.sensitivity = sensitivity;
    }

    public boolean isDrag() {
        return isDrag;
    }

    public float getSensitivity() {
        return sensitivity;
    }

    public void setTransformOutListener(OnTransformOutListener listener) {
        this.transformOutListener = listener;
    }

    public void setAlphaChangeListener(OnAlphaChangeListener listener) {
        this.alphaChangeListener = listener;
    }

    /** Fades the image in; listener (may be null) hears STATE_IN at the end. */
    public void transformIn(final OnTransformListener listener) {
        animate().cancel();
        setAlpha(0f);
        animate().alpha(1f).setDuration(TRANSFORM_DURATION).withEndAction(() -> {
            if (alphaChangeListener != null) alphaChangeListener.onAlphaChange(255);
            if (listener != null) listener.onTransformCompleted(Status.STATE_IN);
        }).start();
    }

    /** Fades the image out; listener (may be null) hears STATE_OUT, then the transform-out listener. */
    public void transformOut(final OnTransformListener listener) {
        animate().cancel();
        animate().alpha(0f).setDuration(TRANSFORM_DURATION).withEndAction(() -> {
            if (alphaChangeListener != null) alphaChangeListener.onAlphaChange(0);
            if (listener != null) listener.onTransformCompleted(Status.STATE_OUT);
            if (transformOutListener != null) transformOutListener.onTransformOut();
        }).start();
    }
}
