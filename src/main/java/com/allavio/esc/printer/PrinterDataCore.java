/*
 * Turns a Bitmap into ESC/POS raster data. printDataFormat converts each pixel to gray and decides
 * black or white by threshold, optionally spreading the error to neighbouring pixels. It then
 * packs eight dots per byte behind a GS v 0 header. subcontractingLzo takes that output and cuts
 * it into several such commands of at most 255 rows each.
 */
package com.allavio.esc.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.allavio.esc.utils.ByteUtil;

/**
 * 图片转打印数据：灰度化、二值化或抖动，输出一条 ESC/POS 光栅位图指令 GS v 0。
 */
public class PrinterDataCore {
    /** 0-自带抖动、1-二值化、2-默认抖动 */
    public byte halftoneMode = 1;
    public int scaleMode = 0;
    public byte compressMode = 1;
    private static final int THRESHOLD = 128;
    /** 分包时每包的最大行数 */
    private static final int ROWS_PER_PACKET = 255;

    /**
     * Function: 图片转为 GS v 0 m xL xH yL yH + 点阵数据（每行 MSB 为最左点，1 为黑点，透明为白）
     * @param mode 光栅模式 m
     */
    public byte[] printDataFormat(Bitmap bitmap, int mode) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Rows are padded to whole bytes: a width of 10 dots gives 2 bytes per row, and the last 6
        // bits stay white.
        int widthBytes = (w + 7) / 8;
        int[] gray = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = bitmap.getPixel(x, y);
                int a = Color.alpha(c);
                int g = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                // Blends the gray with white by alpha. A black pixel (g 0) at alpha 128 gives
                // (0*128 + 255*127)/255 = 127, just under the threshold, so it prints black; a
                // fully transparent pixel always gives 255.
                gray[y * w + x] = (g * a + 255 * (255 - a)) / 255;
            }
        }
        byte[] data = new byte[widthBytes * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int g = gray[y * w + x];
                boolean black = g < THRESHOLD;
                // Only mode 1 skips diffusion; any other value of halftoneMode dithers here.
                if (halftoneMode != 1) {
                    // Floyd-Steinberg 误差扩散
                    int err = g - (black ? 0 : 255);
                    if (x + 1 < w) gray[y * w + x + 1] += err * 7 / 16;
                    if (y + 1 < h) {
                        if (x > 0) gray[(y + 1) * w + x - 1] += err * 3 / 16;
                        gray[(y + 1) * w + x] += err * 5 / 16;
                        if (x + 1 < w) gray[(y + 1) * w + x + 1] += err / 16;
                    }
                }
                if (black) data[y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        // The header is GS v 0 m followed by the width in bytes and the height in dots, each two
        // bytes low first, so the dot data starts at offset 8.
        return ByteUtil.mergeBytes(new byte[]{29, 118, 48, (byte) mode},
                ByteUtil.intTo2BytesL(widthBytes), ByteUtil.intTo2BytesL(h), data);
    }

    /**
     * Function: 把一条 GS v 0 指令按行分包，每包是一条完整的 GS v 0 指令（不压缩）
     * @param data printDataFormat 的结果
     * @param widthBytes 每行字节数
     * @param height 行数
     */
    public byte[] subcontractingLzo(byte[] data, int widthBytes, int height) {
        byte[] head = {data[0], data[1], data[2], data[3]};
        byte[] out = new byte[0];
        // A height of 600 gives packets of 255, 255 and 90 rows, each reusing the same m byte and
        // carrying its own row count.
        for (int row = 0; row < height; row += ROWS_PER_PACKET) {
            int rows = Math.min(ROWS_PER_PACKET, height - row);
            byte[] part = new byte[rows * widthBytes];
            System.arraycopy(data, 8 + row * widthBytes, part, 0, part.length);
            out = ByteUtil.mergeBytes(out, head, ByteUtil.intTo2BytesL(widthBytes), ByteUtil.intTo2BytesL(rows), part);
        }
        return out;
    }
}
