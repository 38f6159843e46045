// Stand-in for CameraX's ImageInfo (an AAR, not on Maven's class path): a frame's rotation.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
