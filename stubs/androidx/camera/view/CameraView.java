// Stands in for CameraX's old all-in-one camera view (androidx.camera.view.CameraView), which the
// served CameraX releases dropped. A camera is a device this build cannot drive, so this is a plain
// stand-in: an empty (black) view that keeps the settings the app makes, and whose takePicture and
// startRecording report on the given executor that no camera is available, through the same error
// callbacks a failed capture uses.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.VideoCapture;
import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.util.concurrent.Executor;

public class CameraView extends FrameLayout {

    public enum ScaleType {
        FILL_START, FILL_CENTER, FILL_END, FIT_START, FIT_CENTER, FIT_END, CENTER_CROP, CENTER_INSIDE
    }

    public enum CaptureMode {
        IMAGE, VIDEO, MIXED
    }

    private static final String NO_CAMERA = "No camera is available";

    private ScaleType scaleType = ScaleType.CENTER_CROP;
    private CaptureMode captureMode = CaptureMode.IMAGE;
    private boolean pinchToZoomEnabled = true;
    private Integer cameraLensFacing = CameraSelector.LENS_FACING_BACK;
    private LifecycleOwner lifecycleOwner;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public CaptureMode getCaptureMode() {
        return captureMode;
    }

    public void setCaptureMode(CaptureMode captureMode) {
        this.captureMode = captureMode;
    }

    public boolean isPinchToZoomEnabled() {
        return pinchToZoomEnabled;
    }

    public void setPinchToZoomEnabled(boolean enabled) {
        this.pinchToZoomEnabled = enabled;
    }

    public Integer getCameraLensFacing() {
        return cameraLensFacing;
    }

    public void setCameraLensFacing(Integer lensFacing) {
        this.cameraLensFacing = lensFacing;
    }

    public void bindToLifecycle(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    /** Switches between the back and the front lens setting. */
    public void toggleCamera() {
        cameraLensFacing = cameraLensFacing != null && cameraLensFacing == CameraSelector.LENS_FACING_FRONT
                ? CameraSelector.LENS_FACING_BACK : CameraSelector.LENS_FACING_FRONT;
    }

    public void takePicture(File file, Executor executor, final ImageCapture.OnImageSavedCallback callback) {
        executor.execute(() -> callback.onError(new ImageCaptureException(ImageCapture.ERROR_INVALID_CAMERA, NO_CAMERA, null)));
    }

    public void startRecording(File file, Executor executor, final VideoCapture.OnVideoSavedCallback callback) {
        executor.execute(() -> callback.onError(VideoCapture.ERROR_INVALID_CAMERA, NO_CAMERA, null));
    }

    /** Nothing is recording, so there is nothing to stop. */
    public void stopRecording() {
    }
}
