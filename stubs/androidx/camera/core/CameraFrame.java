// Stand-in for the camera device behind CameraX and zxing-android-embedded (no camera here): a frame
// is the image file named by the system property "camera.image", read as 8-bit luminance (Y).
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class CameraFrame {
    public static final String IMAGE_PROPERTY = "camera.image";
    /** Time between two frames. */
    public static final long FRAME_MS = 100;
    /** The torch of the one camera; set it with {@link #setTorch}. */
    public static volatile boolean torch;

    public final int width;
    public final int height;
    public final byte[] y;

    private CameraFrame(int width, int height, byte[] y) {
        this.width = width;
        this.height = height;
        this.y = y;
    }

    /** Switches the torch, printing each change ("  <- camera torch on" / "off"). */
    public static synchronized void setTorch(boolean on) {
        if (torch == on) return;
        torch = on;
        System.out.println("  <- camera torch " + (on ? "on" : "off"));
    }

    /** The camera's current frame, or null while no readable image is set. */
    public static CameraFrame read() {
        String path = System.getProperty(IMAGE_PROPERTY);
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] y = new byte[w * h];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            y[i] = (byte) ((299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000);
        }
        return new CameraFrame(w, h, y);
    }
}
