// Stand-in for CameraX's Camera (an AAR, not on Maven's class path): a camera bound to a lifecycle.
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();
}
