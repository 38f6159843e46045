/*
 * Scales a Bitmap to a target size with filtering. It returns the input itself when that is null,
 * already the target size, or the size is not positive.
 */
package com.allavio.esc.utils;

import android.graphics.Bitmap;

public class Utils {

    /**
     * Function: 把图片缩放到指定宽高，尺寸相同时原样返回
     */
    public static Bitmap toBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) return bitmap;
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
