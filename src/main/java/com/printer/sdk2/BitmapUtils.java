package com.printer.sdk2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.printer.fimage.FImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap scaling, slicing and the byte layouts the command sets send images in.
 */
public class BitmapUtils {

    public static Bitmap scale(Bitmap bitmap, int width, int height, boolean filter) {
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The bitmap fitted (aspect kept, centred) onto a white width x height canvas.
     */
    public static Bitmap resizeToCanvas(Bitmap bitmap, int width, int height) {
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int h = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(resize(bitmap, w, h), (width - w) / 2f, (height - h) / 2f, new Paint());
        return result;
    }

    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Horizontal strips of sliceHeight rows; the last one takes the rows left.
     */
    public static List<Bitmap> split(Bitmap bitmap, int sliceHeight) {
        List<Bitmap> list = new ArrayList<>();
        for (int y = 0; y < bitmap.getHeight(); y += sliceHeight) {
            list.add(Bitmap.createBitmap(bitmap, 0, y, bitmap.getWidth(), Math.min(sliceHeight, bitmap.getHeight() - y)));
        }
        return list;
    }

    /**
     * A black/white copy, dithered if asked.
     */
    public static Bitmap toGray(Bitmap bitmap, boolean dither) {
        return FImage.threshold(bitmap, 0f, 1f, dither);
    }

    private static boolean[] blackDots(Bitmap bitmap, boolean dither) {
        Bitmap bw = FImage.threshold(bitmap, 0f, 1f, dither);
        int[] pixels = new int[bw.getWidth() * bw.getHeight()];
        bw.getPixels(pixels, 0, bw.getWidth(), 0, 0, bw.getWidth(), bw.getHeight());
        boolean[] black = new boolean[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            black[i] = pixels[i] == Color.BLACK;
        }
        return black;
    }

    /**
     * Raster rows (ESC/POS GS v 0, CPCL): (width + 7) / 8 bytes a row, leftmost dot in the high
     * bit, 1 = black.
     */
    public static byte[] toRasterBytes(Bitmap bitmap, boolean dither) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int rowBytes = (w + 7) / 8;
        boolean[] black = blackDots(bitmap, dither);
        byte[] data = new byte[rowBytes * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (black[y * w + x]) {
                    data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }

    /**
     * Column bytes (ESC *): for each column, top to bottom, 8 dots a byte, top dot in the high bit.
     */
    public static byte[] toColumnBytes(Bitmap bitmap, boolean dither) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int colBytes = (h + 7) / 8;
        boolean[] black = blackDots(bitmap, dither);
        byte[] data = new byte[colBytes * w];
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                if (black[y * w + x]) {
                    data[x * colBytes + y / 8] |= (byte) (0x80 >> (y % 8));
                }
            }
        }
        return data;
    }

    /**
     * TSPL BITMAP rows: like raster rows, but a set bit is a white dot (unless inverted).
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean invert) {
        byte[] data = toRasterBytes(bitmap, false);
        if (!invert) {
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) ~data[i];
            }
        }
        return data;
    }

    public static byte[] bitmapToPixelBytes(Bitmap bitmap, boolean invert, boolean dither) {
        return bitmapToBytes(dither ? toGray(bitmap, true) : bitmap, invert);
    }

    /**
     * Black (dark, not red) dots of a black/red image, as a black-on-white bitmap.
     */
    public static Bitmap extractBlackLayer(Bitmap bitmap) {
        return extractLayer(bitmap, false);
    }

    /**
     * Red dots of a black/red image, as a black-on-white bitmap.
     */
    public static Bitmap extractRedLayer(Bitmap bitmap) {
        return extractLayer(bitmap, true);
    }

    private static Bitmap extractLayer(Bitmap bitmap, boolean red) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            boolean isRed = Color.red(p) > 128 && Color.green(p) < 128 && Color.blue(p) < 128;
            boolean isBlack = Color.red(p) < 128 && Color.green(p) < 128 && Color.blue(p) < 128;
            pixels[i] = (red ? isRed : isBlack) && Color.alpha(p) > 128 ? Color.BLACK : Color.WHITE;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }
}
