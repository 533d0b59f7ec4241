// Stands in for CameraX's capture failure (androidx.camera.core.ImageCaptureException), see
// Camera.java: what CameraView.takePicture reports when no picture could be taken.
package androidx.camera.core;

public class ImageCaptureException extends Exception {

    private final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }

    public int getImageCaptureError() {
        return imageCaptureError;
    }
}
