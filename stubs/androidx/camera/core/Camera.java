// Stands in for CameraX's camera handle (androidx.camera.core.Camera); the served CameraX releases
// dropped the old CameraView API the app is written against. The app only keeps a nullable
// reference of this type and calls nothing on it.
package androidx.camera.core;

public interface Camera {
}
