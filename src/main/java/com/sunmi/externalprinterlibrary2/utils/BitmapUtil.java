/*
 * Turns an Android Bitmap into one-bit-per-pixel raster rows. Eight pixels are packed into each
 * byte with the leftmost pixel in the high bit, and each row is padded to whole bytes. The first
 * variant marks dark pixels with 0 bits and appends CR LF. The second marks dark pixels with 1
 * bits behind a 4-byte size header and can dither the image first. Both variants use RGB2Gray to
 * decide whether a pixel is dark.
 */
package com.sunmi.externalprinterlibrary2.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

public class BitmapUtil {

    /**
     * Bytes start as 0xFF, and each pixel whose gray value is below threshold clears its bit, so
     * padding bits stay 1. Alpha is ignored. With a width of 10 there are 2 bytes per row, and
     * pixel 9 goes to bit 6 of the row's second byte.
     */
    public static byte[] getBytesFromBitmap(Bitmap mBitmap, int threshold) {
        int nWidth = mBitmap.getWidth();
        int nHeight = mBitmap.getHeight();
        int nIndex = 0;
        int nWidthBytes = (nWidth - 1) / 8 + 1;
        byte[] rastBitmap = new byte[nWidthBytes * nHeight + 2];

        Arrays.fill(rastBitmap, (byte) 0xFF);

        int[] pixColor = new int[nWidth * nHeight];
        mBitmap.getPixels(pixColor, 0, nWidth, 0, 0, nWidth, nHeight);

        for (int i = 0; i < nHeight; i++) {
            for (int j = 0; j < nWidth; j++) {
                int color = pixColor[nWidth * i + j];
                int red = (color & 0x00FF0000) >> 16;
                int green = (color & 0x0000FF00) >> 8;
                int blue = (color & 0x000000FF);
                color = RGB2Gray(red, green, blue, threshold);
                nIndex = i * nWidthBytes + j / 8;
                rastBitmap[nIndex] = (byte) (rastBitmap[nIndex] & ~(color << (7 - j % 8)));
            }
        }

        // Two bytes past the raster hold CR and LF.
        rastBitmap[nWidthBytes * nHeight] = 0x0D;
        rastBitmap[nWidthBytes * nHeight + 1] = 0x0A;

        return rastBitmap;
    }

    /**
     * The header holds bytes-per-row and then height, each as low byte then high byte. Dark pixels
     * set their bit, starting from zeroed bytes, at offset 4.
     */
    public static byte[] getBytesFromBitmap(Bitmap bitmap, boolean bDiffusion) {
        int nWidth = bitmap.getWidth();
        int nHeight = bitmap.getHeight();
        int nIndex = 0;
        int nWidthBytes = (nWidth - 1) / 8 + 1;
        byte[] rastBitmap = new byte[nWidthBytes * nHeight + 4];
        rastBitmap[0] = (byte) (nWidthBytes);
        rastBitmap[1] = (byte) (nWidthBytes >> 8);
        rastBitmap[2] = (byte) (nHeight);
        rastBitmap[3] = (byte) (nHeight >> 8);
        int[] pixColor = new int[nWidth * nHeight];
        bitmap.getPixels(pixColor, 0, nWidth, 0, 0, nWidth, nHeight);
        if (bDiffusion) {
            int[] pixM = new int[nWidth * nHeight];
            for (int i = 0; i < nHeight; i++) {
                for (int j = 0; j < nWidth; j++) {
                    int color = pixColor[nWidth * i + j];
                    // Fully transparent pixels are treated as white. Gray uses fixed-point weights
                    // that add up to 65536, so shifting right by 16 keeps values in 0 to 255.
                    int alpha = Color.alpha(color);
                    if (alpha == 0) {
                        color = 0xFFFFFFFF;
                    }
                    pixM[nWidth * i + j] = (Color.red(color) * 19595 + Color.green(color) * 38469 + Color.blue(color) * 7472) >> 16;
                }
            }

            // Error diffusion dithering
            for (int i = 0; i < nHeight; i++) {
                for (int j = 0; j < nWidth; j++) {
                    int color = pixM[nWidth * i + j];
                    // Each pixel is cut at 128 to pure black or white, and its error is pushed to
                    // neighbours that are not yet processed: 3/8 right, 3/8 down and 1/4 diagonal.
                    // A gray of 100 becomes black and adds 37, 37 and 25. The last column only
                    // passes 3/8 down, and the last row only passes 1/4 right.
                    if (color >= 128) {
                        color -= 255;
                        pixColor[nWidth * i + j] = 0xFFFFFFFF;
                    } else {
                        pixColor[nWidth * i + j] = 0xFF000000;
                    }
                    if (j < nWidth - 1 && i < nHeight - 1) {
                        pixM[nWidth * i + j + 1] += 3 * color / 8;
                        pixM[nWidth * (i + 1) + j] += 3 * color / 8;
                        pixM[nWidth * (i + 1) + j + 1] += color / 4;
                    } else if (j == nWidth - 1 && i < nHeight - 1) {
                        pixM[nWidth * (i + 1) + j] += 3 * color / 8;
                    } else if (j < nWidth - 1 && i == nHeight - 1) {
                        pixM[nWidth * i + j + 1] += color / 4;
                    }
                }
            }
        }
        // After dithering the pixels are pure black or white, so this threshold separates them
        // exactly. Without dithering it is applied directly to the original RGB.
        int threshold = 200;
        for (int i = 0; i < nHeight; i++) {
            for (int j = 0; j < nWidth; j++) {
                int color = pixColor[nWidth * i + j];
                int red = (color & 0x00FF0000) >> 16;
                int green = (color & 0x0000FF00) >> 8;
                int blue = (color & 0x000000FF);
                color = RGB2Gray(red, green, blue, threshold);
                nIndex = i * nWidthBytes + j / 8 + 4;
                rastBitmap[nIndex] = (byte) (rastBitmap[nIndex] | (color << (7 - j % 8)));
            }
        }
        return rastBitmap;
    }

    /**
     * Returns 1 (dark) when the weighted gray is below threshold. Pure red gives 76, so at a
     * threshold of 200 it counts as dark.
     */
    private static byte RGB2Gray(int r, int g, int b, int threshold) {
        int gray = (int) (0.299 * r + 0.587 * g + 0.114 * b);
        if (gray < threshold) {
            return 0x01;
        } else {
            return 0x00;
        }
    }
}
