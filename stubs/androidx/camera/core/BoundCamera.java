// Stand-in for a CameraX camera bound to a lifecycle (an AAR, not on Maven's class path): every
// FRAME_MS the main thread reads the camera device's frame (CameraFrame) and offers it to the bound
// analyses once the last frame was closed, until it is unbound or its activity
// finishes.
package androidx.camera.core;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.nio.ByteBuffer;
import java.util.concurrent.RejectedExecutionException;

public final class BoundCamera implements Camera, CameraControl {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object owner;
    private final UseCase[] useCases;
    private volatile boolean open = true;
    private volatile Frame last;

    public BoundCamera(Object owner, UseCase... useCases) {
        this.owner = owner;
        this.useCases = useCases;
        handler.postDelayed(this::frame, CameraFrame.FRAME_MS);
    }

    public void close() {
        open = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void frame() {
        Activity a = owner instanceof Activity ? (Activity) owner : null;
        if (!open || a != null && (a.isFinishing() || a.isDestroyed())) return;
        CameraFrame f = last == null || last.closed ? CameraFrame.read() : null;
        for (UseCase u : useCases) {
            if (f == null || !(u instanceof ImageAnalysis)) continue;
            try {
                Frame frame = new Frame(f);
                if (((ImageAnalysis) u).offer(frame)) last = frame;
            } catch (RejectedExecutionException e) {
                return; // the analyzer's executor was shut down
            }
        }
        handler.postDelayed(this::frame, CameraFrame.FRAME_MS);
    }

    @Override
    public CameraControl getCameraControl() {
        return this;
    }

    @Override
    public ListenableFuture<Void> enableTorch(boolean torch) {
        CameraFrame.setTorch(torch);
        return Futures.immediateFuture(null);
    }

    /** A frame as a YUV_420_888 image; only its Y plane is filled in. */
    private static final class Frame extends Image implements ImageProxy, ImageInfo {
        private final CameraFrame f;
        volatile boolean closed;

        Frame(CameraFrame f) {
            this.f = f;
            mIsImageValid = true;
        }

        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return f.width; }
        @Override public int getHeight() { return f.height; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public Image getImage() { return this; }
        @Override public ImageInfo getImageInfo() { return this; }
        @Override public int getRotationDegrees() { return 0; }

        @Override
        public Plane[] getPlanes() {
            return new Plane[]{new Plane() {
                @Override public int getRowStride() { return f.width; }
                @Override public int getPixelStride() { return 1; }
                @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(f.y).asReadOnlyBuffer(); }
            }};
        }

        @Override
        public void close() {
            mIsImageValid = false;
            closed = true;
        }
    }
}
