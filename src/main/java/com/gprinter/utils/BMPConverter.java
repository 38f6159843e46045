/*
 * Reduces an RGB image to palette indices by Floyd–Steinberg error diffusion. getPalette supplies
 * a black-and-white palette or a three-colour one, and floydSteinbergDither walks the pixels row
 * by row. For each pixel it takes the nearest palette entry from findNearestColor, writes that
 * index to the result and pushes each channel's error onto neighbouring pixels through
 * plus_truncate_uchar. The input image is changed in place as the error spreads, so callers must
 * not reuse it afterwards.
 */
package com.gprinter.utils;

/**
 * 将普通的位图转换成为索引颜色的图，优化用于小票打印格式纸
 */
public class BMPConverter {


    /**
     * Holds one pixel as three channel bytes. The bytes are signed in Java, so every read masks
     * them with 0xFF to get 0 to 255.
     */
    static class RGBTriple {
        public final byte[] channels = new byte[3];

        public RGBTriple() {
        }

        public RGBTriple(int r, int g, int b) {
            this.channels[0] = (byte) r;
            this.channels[1] = (byte) g;
            this.channels[2] = (byte) b;
        }
    }

    /*打印设备类型，单色，双色，三色*/
    public static RGBTriple[] getPalette(int num) {
        // num 0 gives two entries, black and white. num 1 adds red as a third entry. Any other
        // value gives black, white and yellow. The returned indices are what the dither result
        // contains.
        RGBTriple[] palette;
        if (num == 0) {
            palette = new RGBTriple[]
                    {
                            new RGBTriple(0x00, 0x00, 0x00),//black
                            new RGBTriple(0xff, 0xff, 0xff), //white
                    };
        } else if (num == 1) {
            palette = new RGBTriple[]
                    {
                            new RGBTriple(0x00, 0x00, 0x00),//black
                            new RGBTriple(0xff, 0xff, 0xff), //white
                            new RGBTriple(0xff, 0x00, 0x00), //red
                    };
        } else {
            palette = new RGBTriple[]
                    {
                            new RGBTriple(0x00, 0x00, 0x00),        //black
                            new RGBTriple(0xff, 0xff, 0xff),        //white
                            new RGBTriple(0xff, 0xff, 0x00)//yellow
                    };
        }
        return palette;
    }

    /**
     * Floyd Steinberg dithering.
     *
     * @param image 普通的图片
     * @param palette 打印设置
     * @return 使用指定颜色的图片
     */
    public static byte[][] floydSteinbergDither(RGBTriple[][] image, RGBTriple[] palette) {
        // The result is sized from image[0], so every row is expected to be as long as the first
        // one.
        byte[][] result = new byte[image.length][image[0].length];
        RGBTriple oldPixel;
        byte newPixel;
        int error;


        for (int y = 0; y < image.length; ++y) {
            for (int x = 0; x < image[y].length; ++x) {
                oldPixel = image[y][x];
                newPixel = findNearestColor(oldPixel, palette);
                result[y][x] = newPixel;
                for (int i = 0; i < 3; i++) {
                    // For example, a channel of 200 mapped to white gives error -55. The right
                    // neighbour gets (-385)>>4 = -25, the pixel below gets -18, below-left gets
                    // -11 and below-right gets -4, because >>4 rounds toward negative infinity.
                    error = (oldPixel.channels[i]&0xFF) - (palette[newPixel].channels[i]&0xFF);

                    if (x + 1 < image[0].length) {
                        // Only pixels not yet visited receive error: the one to the right on this
                        // row and three on the next row, with weights of 7, 3, 5 and 1 sixteenths.
                        image[y][x + 1].channels[i] = plus_truncate_uchar(image[y][x + 1].channels[i], (error * 7) >> 4);
                    }
                    if (y + 1 < image.length) {
                        if (x - 1 >= 0) {
                            image[y + 1][x - 1].channels[i] = plus_truncate_uchar(image[y + 1][x - 1].channels[i], (error * 3) >> 4);
                        }
                        image[y + 1][x].channels[i] = plus_truncate_uchar(image[y + 1][x].channels[i], (error * 5) >> 4);
                        if (x + 1 < image[0].length) {
                            image[y + 1][x + 1].channels[i] = plus_truncate_uchar(image[y + 1][x + 1].channels[i], (error >> 4));
                        }
                    }
                }
            }
        }

        return result;

    }

    private static byte findNearestColor(RGBTriple color, RGBTriple[] palette) {
        // This starting value exceeds the largest possible squared distance (3 × 255²), so the
        // first palette entry is always taken before any comparison can fail.
        int minDistanceSquared = 255 * 255 + 255 * 255 + 255 * 255 + 1;
        byte bestIndex = 0;
        for (byte i = 0; i < palette.length; i++) {
            int Rdiff = (color.channels[0]&0xFF) - (palette[i].channels[0]&0xFF);
            int Gdiff = (color.channels[1]&0xFF) - (palette[i].channels[1]&0xFF);
            int Bdiff = (color.channels[2]&0xFF) - (palette[i].channels[2]&0xFF);
            int distanceSquared = Rdiff * Rdiff + Gdiff * Gdiff + Bdiff * Bdiff;
            // The strict comparison means a tie keeps the earlier palette index.
            if (distanceSquared < minDistanceSquared) {
                minDistanceSquared = distanceSquared;
                bestIndex = i;
            }
        }
        return bestIndex;
    }

    /**
     * This clamps the unsigned value of a plus b into 0 to 255. For example, a = 250 and b = 10
     * gives 255.
     */
    private static byte plus_truncate_uchar(byte a, int b) {
        int i = (a&0xFF) + b;
        if (i < 0) {
            return 0;
        } else if (i > 255) {
            return (byte) 0xFF;
        }
        // When the sum is in range, adding the signed byte gives the same low eight bits as the
        // masked sum, so the cast returns the right value.
        return (byte) (a + b);
    }

}
