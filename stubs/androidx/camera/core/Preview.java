// Stands in for CameraX's preview use case (androidx.camera.core.Preview), see Camera.java. The app
// only keeps a nullable reference of this type and calls nothing on it.
package androidx.camera.core;

public class Preview {
}
