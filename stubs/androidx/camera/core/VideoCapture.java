// Stands in for CameraX's old video use case (androidx.camera.core.VideoCapture), see Camera.java:
// the callback CameraView.startRecording reports to.
package androidx.camera.core;

import java.io.File;

public class VideoCapture {

    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_ENCODER = 1;
    public static final int ERROR_MUXER = 2;
    public static final int ERROR_RECORDING_IN_PROGRESS = 3;
    public static final int ERROR_FILE_IO = 4;
    public static final int ERROR_INVALID_CAMERA = 5;

    public interface OnVideoSavedCallback {
        void onVideoSaved(File file);

        void onError(int videoCaptureError, String message, Throwable cause);
    }
}
