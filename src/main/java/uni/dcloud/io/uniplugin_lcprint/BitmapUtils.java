package uni.dcloud.io.uniplugin_lcprint;

import android.graphics.Bitmap;

public class BitmapUtils {
    /** The printable width of the built-in printer, in dots. */
    static final int MAX_WIDTH = 384;

    /**
     * A copy of the picture scaled down to the printable width, or the picture itself when it fits
     * (or is null). The picture passed in is left as it is.
     */
    public static Bitmap compressPic(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= MAX_WIDTH) {
            return bitmap;
        }
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) MAX_WIDTH / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, MAX_WIDTH, height, true);
    }
}
