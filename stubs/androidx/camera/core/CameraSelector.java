// Stands in for CameraX's lens choice (androidx.camera.core.CameraSelector), see Camera.java: the
// lens-facing values the app hands to CameraView.
package androidx.camera.core;

public class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;
}
