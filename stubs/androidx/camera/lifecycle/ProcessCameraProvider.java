// Stand-in for CameraX's ProcessCameraProvider (an AAR, not on Maven's class path): the process's
// one camera provider; binding starts the stand-in camera (BoundCamera), unbinding stops it.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.BoundCamera;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private BoundCamera camera;

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    public void unbindAll() {
        if (camera != null) camera.close();
        camera = null;
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        unbindAll();
        camera = new BoundCamera(owner, useCases);
        return camera;
    }
}
