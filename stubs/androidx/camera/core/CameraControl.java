// Stand-in for CameraX's CameraControl (an AAR, not on Maven's class path): the torch of the camera.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {
    ListenableFuture<Void> enableTorch(boolean torch);
}
