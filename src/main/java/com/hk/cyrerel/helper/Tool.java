/*
 * Decodes base64 image strings into Android bitmaps in three ways: as-is, scaled with a matrix to
 * fit a maximum box, or subsampled by a power of two while decoding. The two sized variants first
 * drop any text up to the first comma. The subsampling variant reads only the image bounds in a
 * first pass so calculateInSampleSize can choose the factor before the real decode.
 */
package com.hk.cyrerel.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

public class Tool {

    /**
     * 将base64字符串转换为Bitmap图片
     * @param ImgBase64 base64字符串
     * @return Bitmap
     */
    public static Bitmap base64ToBitmap(String ImgBase64) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Density scaling is off, so the bitmap keeps the pixel size stored in the data. No comma
        // prefix is stripped here, so the string must be bare base64.
        opts.inScaled = false;

        byte[] bitmapArray = Base64.decode(ImgBase64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length, opts);
    }


    /**
     * 将base64的字符串按指定的宽高等比例缩放，再转换为bitmap
     * @param ImgBase64 base64字符串
     * @param maxWidth 最大宽度
     * @param maxHeight 最大高度
     * @return Bitmap
     */
    public static Bitmap base64ToBitmapByInput(String ImgBase64, int maxWidth , int maxHeight) {
        // Only the text after the first comma is kept, so a header such as a data-URL prefix is
        // not fed to the decoder. A string without a comma is decoded whole.
        if (ImgBase64.contains(",")){
            String [] imgBase64Array = ImgBase64.split(",");
            ImgBase64 = imgBase64Array[1];
        }

        byte[] bitmapArray = Base64.decode(ImgBase64, Base64.DEFAULT);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888; // 默认是Bitmap.Config.ARGB_8888
        Bitmap source = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length, options);
        if (source == null)
            return null;

        int width = source.getWidth();
        int height = source.getHeight();
        // A non-positive limit means no limit on that side: it becomes the source size, giving a
        // ratio of 1.
        if (maxWidth <= 0) {
            maxWidth = width;
        }
        if (maxHeight <= 0) {
            maxHeight = height;
        }
        // The smaller ratio fits both limits and keeps the aspect ratio. For example, an 800x600
        // source with limits of 400x400 gives min(0.5, 0.667) = 0.5 and a 400x300 result. The
        // ratio can exceed 1, so a smaller source is enlarged.
        float scale = Math.min((float) maxWidth / width,
                (float) maxHeight / height);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(source, 0, 0, width, height,
                matrix, true);

    }

    /**
     * 将base64的字符串如果大于指定的宽度就进行缩放，再转换为bitmap
     * @param base64String base64字符串
     * @param maxWidth 最大宽度
     * @param maxHeight 最大高度
     * @return Bitmap
     */
    public static Bitmap base64ToBitmapByInput2(String base64String, int maxWidth, int maxHeight) {
        if (base64String.contains(",")){
            String [] imgBase64Array = base64String.split(",");
            base64String = imgBase64Array[1];
        }

        byte[] bitmapArray = Base64.decode(base64String, Base64.DEFAULT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight and returns no bitmap, so the size is known
        // without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length, options);
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        // 加载图片
        options.inJustDecodeBounds = false;
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888; // 默认是Bitmap.Config.ARGB_8888

        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length, options);
    }

    /**
     * The factor stays 1 unless both requests are positive and the image exceeds one of them. It
     * then doubles while half the image, divided by it, still meets both. For example, 2000x1500
     * with 400x300 gives halves of 1000x750 and factors 1, 2, then 4. The loop stops because 750/4
     * = 187 is below 300, so the result is 4 and the bitmap decodes at 500x375.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        //在设置了图片的宽高之后，并且原图的宽高大于目标宽高，才需要进行图片比例缩放
        if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

}
