package com.printer.fimage;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns an image into pure black and white for printing.
 */
public class FImage {

    /**
     * A black/white copy of the bitmap. Each pixel's luminance (0..1, transparent parts counted as
     * white paper) is compared with the middle of low..high: darker is black. With dither the
     * rounding error is spread to the neighbours (Floyd-Steinberg), so grey areas keep their tone.
     */
    public static Bitmap threshold(Bitmap bitmap, float low, float high, boolean dither) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        float[] lum = new float[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float a = Color.alpha(p) / 255f;
            float y = (0.299f * Color.red(p) + 0.587f * Color.green(p) + 0.114f * Color.blue(p)) / 255f;
            lum[i] = y * a + (1 - a);
        }
        float middle = (low + high) / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                boolean black = lum[i] < middle;
                pixels[i] = black ? Color.BLACK : Color.WHITE;
                if (dither) {
                    float err = lum[i] - (black ? low : high);
                    if (x + 1 < w) lum[i + 1] += err * 7 / 16;
                    if (y + 1 < h) {
                        if (x > 0) lum[i + w - 1] += err * 3 / 16;
                        lum[i + w] += err * 5 / 16;
                        if (x + 1 < w) lum[i + w + 1] += err / 16;
                    }
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }
}
