/*
 * Builds a TSPL label-printer command stream by appending command text and binary payloads through
 * the inherited addData, so a job is made by calling add* methods in the order the printer should
 * receive them. Most methods format one command line ending in CRLF. Bitmap and download methods
 * append a header string, then raw bytes, then CRLF. Images are scaled to a width rounded up to a
 * multiple of 8 dots and thresholded, then sent either whole or as zlib-compressed strips built on
 * worker threads. Text can also be drawn with an Android Typeface and sent as a bitmap. Most
 * methods are synchronized on the instance.
 */
package com.printer.sdk2.command;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.printer.fimage.FImage;
import com.printer.sdk2.BitmapUtils;
import com.printer.sdk2.ThreadHelper;
import com.printer.sdk2.ZlibCompressor;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class Tspl extends Cmd {
    private static final String TAG = "TscCommand";
    /**
     * Appended after every binary payload so the stream resumes on a new line, matching the "\r\n"
     * that ends the string commands.
     */
    private static final byte[] CRLF = {0x0d, 0x0a};
    /**
     * Cap on dots per compressed strip, so the strip height is this divided by the scaled width;
     * for example 0x24000 = 147456 dots at w = 576 gives 256 rows per strip.
     */
    private static final int ZLIB_BITMAP_DOT_MAX = 0x24000;

    public static final String FONT_TSS24 = "";
    public static final String FONT_K = "";
    public static final String FONT_TST24 = "";
    public static final String FONT_1 = "1";
    public static final String FONT_2 = "2";
    public static final String FONT_3 = "3";
    public static final String FONT_4 = "4";
    public static final String FONT_5 = "5";
    public static final String FONT_6 = "6";
    public static final String FONT_7 = "7";
    public static final String FONT_8 = "8";
    public static final String FONT_9 = "9";
    public static final String FONT_10 = "10";

    public static final String BARCODE_CODE_128 = "128";
    public static final String BARCODE_CODE_EAN128 = "";
    public static final String BARCODE_CODE_128M = "";
    public static final String BARCODE_CODE_UPCE13 = "UPCE13";
    public static final String BARCODE_CODE_UPCE13_2 = "UPCE13+2";
    public static final String BARCODE_CODE_UPCE13_5 = "UPCE13+5";
    public static final String BARCODE_CODE_UPCA = "UPCA";
    public static final String BARCODE_CODE_UPCA_2 = "UPCA+2";
    public static final String BARCODE_CODE_UPCA_5 = "UPCA+5";
    public static final String BARCODE_CODE_EAN13_2 = "";
    public static final String BARCODE_CODE_EAN13_5 = "";
    public static final String BARCODE_CODE_EAN8_2 = "";
    public static final String BARCODE_CODE_EAN8_5 = "";
    public static final String BARCODE_CODE_EAN13 = "";
    public static final String BARCODE_CODE_ITF14 = "";
    public static final String BARCODE_CODE_EAN14 = "";
    public static final String BARCODE_CODE_EAN8 = "";
    public static final String BARCODE_CODE_CODEBAR = "CODA";
    public static final String BARCODE_CODE_39 = "39";
    public static final String BARCODE_CODE_93 = "93";
    public static final String BARCODE_CODE_MSI = "";
    public static final String BARCODE_CODE_MSIC = "MSIC";
    public static final String BARCODE_CODE_POST = "POST";
    public static final String BARCODE_CODE_CPOST = "CPOST";
    public static final String BARCODE_CODE_PLESSEY = "PLESSEY";
    public static final String BARCODE_CODE_25 = "25";
    public static final String BARCODE_CODE_25C = "";
    public static final String BARCODE_CODE_39C = "";
    public static final String BARCODE_ERROR_LEVEL_Q = "";
    public static final String BARCODE_ERROR_LEVEL_MEDIUM = "";
    public static final String BARCODE_ERROR_LEVEL_LOW = "";
    public static final String BARCODE_ERROR_LEVEL_HEIGHT = "";

    public static final int ROTATION_360 = 360;
    public static final int ROTATION_180 = 180;
    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 90;

    /**
     * These are the character codes '1' and '2', i.e. the ints 49 and 50, not 1 and 2;
     * addSetPrintColor compares against exactly these values.
     */
    public static final int PRINT_COLOR_BLACK = '1';
    public static final int PRINT_COLOR_RED = '2';

    /**
     * The numeric value goes into the mode field of the BITMAP command; only OVERWRITE_COMPRESS
     * makes addBitmap take the split-and-compress path.
     */
    public enum BITMAP_MODE {
        OVERWRITE(0x0),
        OR(0x1),
        XOR(0x2),
        OVERWRITE_COMPRESS(0x3);

        private final int value;

        private BITMAP_MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The value is the text written after "SET RESPONSE " by addResponseMode.
     */
    public enum RESPONSE_MODE {
        ON(""),
        OFF("OFF"),
        BATCH("BATCH");

        private final String value;

        private RESPONSE_MODE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public Tspl() {
    }

    /**
     * Emits SIZE and then GAP at construction time, so a job built this way starts with label
     * setup before any drawing command.
     */
    public Tspl(int widthUnit, int heightUnit, int verticalGapUnit) {
        addSize(widthUnit, heightUnit);
        addGap(verticalGapUnit);
    }

    public synchronized void add1DBarcode(int x, int y,
                                          String type,
                                          int height,
                                          boolean isNeedHumanText,
                                          int rotationAnticlockwise,
                                          int numberOfWideBars,
                                          int ratioOfNarrowToWideBar,
                                          String content) {
        // Field order is position, quoted symbology, height, human-readable flag as 1 or 0,
        // rotation, narrow bar width, wide bar width, then the quoted content.
        addData("BARCODE " + x + "," + y + "," + "\"" + type + "\"" + "," + height + "," +
                (isNeedHumanText ? 1 : 0) + "," + rotationAnticlockwise + "," + numberOfWideBars +
                "," + ratioOfNarrowToWideBar + ",\"" + content + "\"" + "\r\n");
    }

    public synchronized void add1DBarcode(int x, int y,
                                          String type,
                                          int height,
                                          boolean isNeedHumanText,
                                          int rotationAnticlockwise,
                                          String content) {
        // Same layout as the full overload, with both bar-width fields fixed to 2.
        addData("BARCODE " + x + "," + y + "," + "\"" + type + "\"" + "," + height + "," +
                (isNeedHumanText ? 1 : 0) + "," + rotationAnticlockwise + "" + "," + "2," + "2," +
                "\"" + content + "\"" + "\r\n");
    }

    public synchronized void addBackFeed(int value) {
        addData("BACKFEED " + value + "\r\n");
    }

    public synchronized void addBar(int startingX, int startingY,
                                    int width, int height) {
        addData("BAR " + startingX + "," + startingY + "," + width + "," + height + "\r\n");
    }

    /**
     * Clamps negative x and y to 0, scales the image to a width rounded up to whole bytes,
     * thresholds it, and emits one BITMAP command, or one per strip in compress mode. Not
     * synchronized, so its several addData calls are not held under the instance lock as one unit.
     * A null bitmap appends nothing.
     */
    public void addBitmap(int x, int y, Bitmap bitmap, int width, BITMAP_MODE mode, boolean autodetect) {
        if (bitmap == null)
            return;

        if (x < 0)
            x = 0;
        if (y < 0)
            y = 0;

        // BITMAP's width field counts bytes per row (w / 8), so the width must be a multiple of 8;
        // for example a width of 100 becomes 104.
        int w = (int) Math.ceil((double) width / 8) * 8;
        // Keeps the aspect ratio with integer division; a 200x150 source at w = 104 gives h = 104
        // * 150 / 200 = 78. A source of width zero throws ArithmeticException here.
        int h = w * bitmap.getHeight() / bitmap.getWidth();

        bitmap = BitmapUtils.resize(bitmap, w, h);
        // The autodetect flag is passed straight through to FImage.threshold; the result is what
        // both output paths encode.
        bitmap = FImage.threshold(bitmap, 0f, 1f, autodetect);

        if (mode == BITMAP_MODE.OVERWRITE_COMPRESS) {
            // Split into strips small enough to be zlib-compressed individually
            List<Bitmap> bitmapList = BitmapUtils.split(bitmap, ZLIB_BITMAP_DOT_MAX / w);
            // Strips are stacked vertically, so each strip is placed at the running y, which grows
            // by that strip's height.
            int currentY = y;
            // One slot per strip, indexed by position, so the output keeps top-to-bottom order
            // whichever worker finishes first.
            byte[][] datas = new byte[bitmapList.size()][];
            // Counted down once per strip in a finally block, so a compression that throws still
            // releases the wait below.
            CountDownLatch latch = new CountDownLatch(bitmapList.size());
            for (int i = 0; i < bitmapList.size(); i++) {
                Bitmap temp = bitmapList.get(i);
                // Copies the loop index into an effectively final variable so the lambda can
                // capture it.
                int finalI = i;
                ThreadHelper.submitRunnable(() -> {
                    try {
                        datas[finalI] = ZlibCompressor.compress(BitmapUtils.bitmapToBytes(temp, false));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        latch.countDown();
                    }
                });
            }
            try {
                // Blocks the calling thread until every strip task has counted down; the commands
                // are written only after this, in strip order.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            for (int i = 0; i < bitmapList.size(); i++) {
                Bitmap temp = bitmapList.get(i);
                int heightTemp = temp.getHeight();
                byte[] data = datas[i];
                // Compressed BITMAP carries an extra field holding the compressed byte count,
                // which tells the printer where the payload ends; the width field stays w / 8 and
                // the height is this strip's rows.
                addData("BITMAP " + x + "," + currentY + "," + w / 8 + "," + heightTemp + "," + mode.getValue() + "," + data.length + ",");
                addData(data);
                addData(CRLF);
                currentY += heightTemp;
            }
        } else {
            // Uncompressed modes send the whole image in one BITMAP command with no length field,
            // since its size follows from width bytes times height.
            byte[] data = BitmapUtils.bitmapToPixelBytes(bitmap, false, false);
            addData("BITMAP " + x + "," + y + "," + w / 8 + "," + bitmap.getHeight() + "," + mode.value + ",");
            addData(data);
            addData(CRLF);
        }
    }

    public void addBlineGap(int gap) {
        addData("BLINE " + gap + "");
    }

    public synchronized void addBox(int xStart, int yStart, int xEnd,
                                    int yEnd, int thickness) {
        addData("BOX " + xStart + "," + yStart + "," + xEnd + "," + yEnd + "," + thickness + "\r\n");
    }

    public synchronized void addCashdrwer(int pin, int ton1, int ton2) {
        addData("CASHDRAWER " + pin + "," + ton1 + "," + ton2 + "\r\n");
    }

    public synchronized void addCls() {
        addData("");
    }

    public synchronized void addCodePage(String value) {
        addData("CODEPAGE " + value + "\r\n");
    }

    public synchronized void addCutter(int mode) {
        // Any positive mode is sent as a number; zero or a negative value turns the cutter off.
        if (mode > 0)
            addData("SET CUTTER " + mode + "\r\n");
        else
            addData("SET CUTTER OFF\r\n");
    }

    @Deprecated
    public synchronized void addCutter(boolean enabled) {
        // Sends 1 when enabled and OFF otherwise, the same output as addCutter(1) and
        // addCutter(0).
        addData("SET CUTTER " + (enabled ? 1 : "OFF") + "\r\n");
    }

    public synchronized void addCutterBatch() {
        addData("SET CUTTER BATCH\r\n");
    }

    public synchronized void addCutterPieces(short pieces) {
        addData("SET CUTTER " + pieces + "\r\n");
    }

    /**
     * Null input is ignored and an empty string appends nothing. Otherwise the text is encoded
     * with the charset named in the call and passed to the byte-array overload. If that charset
     * name is not supported, the UnsupportedEncodingException is caught and that command is
     * dropped.
     */
    public synchronized void addData(String arg) {
        if (arg == null)
            return;

        if (arg.length() > 0) {
            try {
                addData(String.valueOf(arg).getBytes(""));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void addDeleteFile(String fileName) {
        // Sends KILL with the file name in double quotes.
        addData(String.format("KILL \"%s\"\r\n", fileName));
    }

    public synchronized void addDensity(int value) {
        addData("DENSITY " + value + "\r\n");
    }

    public synchronized void addDirection(boolean direction, boolean mirror) {
        // Each flag becomes 1 or 0 in the DIRECTION command.
        addData("DIRECTION " + (direction ? 1 : 0) + "," + (mirror ? 1 : 0) + "\r\n");
    }

    /**
     * Wraps the resized image in an in-memory 1-bit BMP file and sends it with DOWNLOAD under the
     * given name, so later PUTBMP commands can place it. No thresholding is applied here.
     */
    public synchronized void addDownloadBMP(Bitmap bitmap, String filename, int widthPixels) {
        // Width is rounded up to whole bytes and the height is scaled to match, then cast to int;
        // for example widthPixels 300 gives w = 304, and a 600x400 source gives h = 202.67, used
        // as 202.
        double w = Math.ceil(widthPixels / 8.0) * 8;
        double h = w * bitmap.getHeight() / bitmap.getWidth();

        byte[] data = BitmapUtils.bitmapToPixelBytes(BitmapUtils.resize(bitmap, (int) w, (int) h), false, false);
        // BMP rows are stored bottom row first, each padded to a multiple of 4 bytes
        int rowBytes = (int) w / 8;
        // Rounds each row up to a multiple of 4 bytes; with 304 dots, rowBytes = 38 and stride =
        // 40, so each row carries 2 padding bytes.
        int stride = (rowBytes + 3) / 4 * 4;
        int imageSize = stride * (int) h;

        // 62 bytes of headers: a 14-byte file header, a 40-byte info header and an 8-byte
        // two-entry colour table. The fields that follow are written little-endian, as BMP
        // requires.
        ByteBuffer byteBuffer = ByteBuffer.allocate(62 + imageSize);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Bitmap file header
        byteBuffer.put(new byte[]{0x42, 0x4D});
        // Total file size, followed by two reserved shorts and the offset of the pixel data, which
        // starts right after the 62 header bytes.
        byteBuffer.putInt(62 + imageSize);
        byteBuffer.putShort((short) 0);
        byteBuffer.putShort((short) 0);
        byteBuffer.putInt(62);
        // bitmap information header
        byteBuffer.putInt(40);
        byteBuffer.putInt((int) w);
        byteBuffer.putInt((int) h);
        // One plane and one bit per pixel, then compression 0 (none) and the padded image size.
        byteBuffer.putShort((short) 1);
        byteBuffer.putShort((short) 1);
        byteBuffer.putInt(0);
        byteBuffer.putInt(imageSize);
        // The two resolution fields are filled with w and h; the zeros after them leave the
        // colours-used and important-colours counts unset.
        byteBuffer.putInt((int) w);
        byteBuffer.putInt((int) h);
        byteBuffer.putInt(0);
        byteBuffer.putInt(0);
        // colour table: a clear bit is black, a set bit white
        byteBuffer.putInt(0);
        byteBuffer.putInt(0xFFFFFF);
        // Copies rows from last to first. After each row the position skips the padding, and those
        // bytes stay zero because ByteBuffer.allocate zero-fills.
        for (int y = (int) h - 1; y >= 0; y--) {
            byteBuffer.put(data, y * rowBytes, rowBytes);
            ((Buffer) byteBuffer).position(byteBuffer.position() + stride - rowBytes);
        }

        // The buffer was sized exactly, so the backing array is the complete file; clear only
        // resets position and limit and leaves the bytes intact.
        data = byteBuffer.array();
        ((Buffer) byteBuffer).clear();

        // The declared size is the whole BMP file, headers included, and must match the bytes that
        // follow.
        addData("DOWNLOAD \"" + filename + "\"," + data.length + ",");
        addData(data);
        addData(CRLF);
    }

    public synchronized void addDownloadDataFile(String filename, byte[] data) {
        // The header declares the payload length, and the raw bytes and CRLF follow directly.
        addData(String.format("DOWNLOAD \"%s\",%d,", filename, data.length));
        addData(data);
        addData(CRLF);
    }

    public synchronized void addDownloadProgramFile(String filename, byte[] data) {
        // The suffix check gates the whole download; when the name doesn't end with it, nothing is
        // appended. Unlike the other downloads, the header has no length field, and the payload is
        // closed by a separate trailing string.
        if (filename.endsWith("")) {
            addData(String.format("DOWNLOAD \"%s\"\r\n", filename));
            addData(data);
            addData("");
        }
    }

    public synchronized void addEnableDoubleColorMode(boolean isEnable) {
        byte[] arg;
        if (isEnable) {
            arg = new byte[]{};
        } else {
            arg = new byte[]{};
        }
        addData(arg);
    }

    public synchronized void addErase(int xStart, int yStart, int xEnd, int yEnd) {
        // ERASE clears the rectangle between the two corner points in the image buffer.
        addData("ERASE " + xStart + "," + yStart + "," + xEnd + "," + yEnd + "\r\n");
    }

    public synchronized void addFeed(int height) {
        addData("FEED " + height + "\r\n");
    }

    public synchronized void addFormFeed() {
        addData("FORMFEED\r\n");
    }

    public void addGap(int heightUnit) {
        addData("GAP " + heightUnit + "");
    }

    public synchronized void addHome() {
        addData("HOME\r\n");
    }

    public synchronized void addLimitFeed(int value) {
        addData("LIMITFEED " + value + "\r\n");
    }

    public synchronized void addLoadBmpFile(int x, int y, String bmpFile) {
        addData(String.format("PUTBMP %d,%d,\"%s\"\r\n", x, y, bmpFile));
    }

    public synchronized void addLoadPcxFile(int x, int y, String pcxFile) {
        addData(String.format("", x, y, pcxFile));
    }

    public synchronized void addOffset(int heightUnit) {
        addData("OFFSET " + heightUnit + "");
    }

    public synchronized void addPartialCutter(boolean enable) {
        addData("SET PARTIAL_CUTTER " + (enable ? "" : "OFF") + "\r\n");
    }

    public synchronized void addPeel(boolean enable) {
        addData("SET PEEL " + (enable ? "" : "OFF") + "\r\n");
    }

    public synchronized void addPrint(int sets) {
        addData("PRINT " + sets + "\r\n");
    }

    /**
     * The second field is the copy count per set, which the one-argument overload leaves out.
     */
    public synchronized void addPrint(int sets, int copies) {
        addData("PRINT " + sets + "," + copies + "\r\n");
    }

    public synchronized void addPrintKey(int value) {
        addData("SET PRINTKEY " + value + "\r\n");
    }

    public synchronized void addPrintKey(boolean enabled) {
        addData("SET PRINTKEY " + (enabled ? "" : "OFF") + "\r\n");
    }

    public synchronized void addQRCode(int x, int y,
                                       String eccLevel,
                                       int cellWidth,
                                       int mode,
                                       String content) {
        addData("QRCODE " + x + "," + y + "," + eccLevel + "," + cellWidth +
                "" + mode + ",\"" + content + "\"" + "\r\n");
    }

    public synchronized void addQueryPrinterCodePage() {
        addData("");
    }

    public synchronized void addQueryPrinterFile() {
        addData("");
    }

    public synchronized void addQueryPrinterLife() {
        addData("");
    }

    public synchronized void addQueryPrinterMemory() {
        addData("");
    }

    public synchronized void addQueryPrinterModel() {
        new String();
        addData("");
    }

    public synchronized void addQueryPrinterStatus() {
        byte[] arg = new byte[]{};
        addData(arg);
    }

    public synchronized void addReference(int x, int y) {
        addData("REFERENCE " + x + "," + y + "\r\n");
    }

    public synchronized void addReprint(boolean enable) {
        addData("SET REPRINT " + (enable ? "" : "OFF") + "\r\n");
    }

    public synchronized void addResetPrinter() {
        byte[] arg = new byte[]{};
        addData(arg);
    }

    public synchronized void addResponseMode(RESPONSE_MODE mode) {
        addData("SET RESPONSE " + mode.getValue() + "\r\n");
    }

    public synchronized void addReverse(int startingX, int startingY, int xWidth, int yWidth) {
        addData("REVERSE " + startingX + "," + startingY + "," + xWidth + "," + yWidth + "\r\n");
    }

    public synchronized void addRunProgramFile(String filename) {
        // Uses the same suffix check as addDownloadProgramFile; when it fails, no RUN command is
        // written.
        if (filename.endsWith("")) {
            addData(String.format("RUN \"%s\"\r\n", filename));
        }
    }

    public synchronized void addSelfTest() {
        addData("SELFTEST\r\n");
    }

    public synchronized void addSetBlackColorDensity(int density) {
        int d;
        if (density > 3) {
            d = 3;
        } else if (density < 1) {
            d = 1;
        } else {
            d = density;
        }
        byte xfactor = (byte) d;
        byte[] arg = new byte[]{};
        addData(arg);
    }

    public synchronized void addSetPrintColor(int color) {
        // Any value other than the two constants falls back to black; for example
        // addSetPrintColor(2) selects black, because '2' is 50, not 2. Black is written as SET
        // COLOR OFF.
        color = (color == PRINT_COLOR_BLACK || color == PRINT_COLOR_RED) ? color : PRINT_COLOR_BLACK;
        addData("SET COLOR " + (color == PRINT_COLOR_BLACK ? "OFF" : ""));
    }

    public synchronized void addSetRedColorDensity(int density) {
        int d;
        if (density > 3) {
            d = 3;
        } else if (density < 1) {
            d = 1;
        } else {
            d = density;
        }
        byte xfactor = (byte) d;
        byte[] arg = new byte[]{};
        addData(arg);
    }

    public synchronized void addShif(int value) {
        addData("SHIFT " + value + "\r\n");
    }

    public void addSize(int widthInch, int horizontalMovementUnit) {
        addData("SIZE " + widthInch + "" + horizontalMovementUnit + "");
    }

    public synchronized void addSound(int level, int interval) {
        addData("SOUND " + level + "," + interval + "\r\n");
    }

    public synchronized void addSpeed(int speed) {
        addData("SPEED " + speed + "\r\n");
    }

    public synchronized void addTear(boolean enable) {
        addData("SET TEAR " + (enable ? "" : "OFF") + "\r\n");
    }

    public synchronized void addText(int x, int y,
                                     String font,
                                     int rotation,
                                     int xMultiplication,
                                     int yMultiplication,
                                     String content) {
        addData("TEXT " + x + "," + y + "," +
                "\"" + font + "\"" + "," + rotation + "," +
                xMultiplication + "," + yMultiplication + ",\"" + content + "\"" + "\r\n");
    }

    /**
     * Draws the text in black on a white RGB_565 bitmap, rotates it and sends it through addBitmap
     * in OR mode without threshold autodetect. Null or empty content returns early, which also
     * avoids creating a zero-width bitmap. Anti-aliasing is off, so the glyphs contain only black
     * and white pixels.
     */
    public synchronized void addTextByBitmap(int x, int y, int rotation, int textSize, String content, Typeface typeface) {
        if (content == null || content.length() <= 0)
            return;

        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setTypeface(typeface);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Width is the measured advance truncated to int, and height is descent minus ascent; for
        // example ascent -22.3 and descent 5.9 give h = 28.
        int w = (int) paint.measureText(content);
        int h = (int) (fontMetrics.descent - fontMetrics.ascent);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // The y argument is the baseline, so drawing at |top| places the highest glyph extent at
        // the top row of the bitmap.
        canvas.drawText(content, 0, Math.abs(fontMetrics.top), paint);
        Bitmap b = BitmapUtils.rotate(bitmap, (float) rotation);
        // Passing the rotated width makes addBitmap round it up to a multiple of 8 and rescale
        // both dimensions slightly. OR mode uses the single uncompressed BITMAP path, and the
        // whole call runs under this instance's lock.
        addBitmap(x, y, b, b.getWidth(), BITMAP_MODE.OR, false);
    }
}
