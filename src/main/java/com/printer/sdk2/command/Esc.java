/*
 * Builds a byte stream of printer commands: public methods append a prefix (ESC, GS, FS or RT)
 * plus parameter bytes through the inherited addData, so bytes go out in call order. Two fields
 * carry state between calls. isPageMode lets assertPageMode and assertStandardMode drop commands
 * meant for the other mode, and setEnterPageMode, printAndExitPageMode and initPrinter change it.
 * isKanjiMode lets setTextFont switch kanji mode only on a real change. Two-byte numbers are
 * written low byte first. Text, barcode and QR data are GBK-encoded, and bitmaps are resized to
 * multiples of 8 dots and converted by BitmapUtils before their bytes are appended.
 */
package com.printer.sdk2.command;

import android.graphics.Bitmap;

import androidx.annotation.IntDef;

import com.printer.fimage.FImage;
import com.printer.sdk2.BitmapUtils;
import com.printer.sdk2.PrinterLog;

import java.nio.charset.Charset;

/**
 * 命令集合类<br/>
 *
 */
public class Esc extends Cmd {
    private static final String TAG = "";

    /**
     * Zero byte, used as the raster mode byte in GS v 0 headers and as the terminator after tab
     * positions and long barcode data.
     */
    private static final byte NUL = 0x00;
    /**
     * Line feed, appended alone by print().
     */
    private static final byte LF = 0x0A;
    /**
     * Prefix of the real-time commands (DLE, 0x10), used by setOpenCashDrawerRT,
     * getPrinterStatusRT and setRestoreOnError.
     */
    private static final byte RT = 0x10;
    private static final byte ESC = 0x1B;
    private static final byte FS = 0x1C;
    private static final byte GS = 0x1D;
    /**
     * Encoding for addText, addBarcode and setQrcodeToMemory; String.getBytes(Charset) replaces
     * unmappable characters with the charset's replacement bytes rather than throwing.
     */
    private static final Charset DEFAULT_CHARSET = Charset.forName("GBK");

    /**
     * These IntDef annotations only drive lint checks; no method validates its argument against
     * the listed values at runtime.
     */
    @IntDef({PRINT_DIRECTION_LEFT_TO_RIGHT, PRINT_DIRECTION_BOTTOM_TO_TOP, PRINT_DIRECTION_RIGHT_TO_LEFT, PRINT_DIRECTION_TOP_TO_BOTTOM})
    public @interface PrintDirection {
    }

    @IntDef({PRINT_COLOR_NONE, PRINT_COLOR_BLACK, PRINT_COLOR_RED, PRINT_COLOR_BLACK_RED})
    public @interface PrintColor {
    }

    @IntDef({CUT_MODE_FULL, CUT_MODE_HALF, CUT_MODE_HALF_OFFSET})
    public @interface CutMode {
    }

    @IntDef({BITMAP_MODE_8_BITS, BITMAP_MODE_8_BITS_DUAL, BITMAP_MODE_24_BITS, BITMAP_MODE_24_BITS_DUAL})
    public @interface BitmapMode {
    }

    @IntDef({QRCODE_ERROR_LEVEL_L, QRCODE_ERROR_LEVEL_M, QRCODE_ERROR_LEVEL_Q, QRCODE_ERROR_LEVEL_H})
    public @interface QrcodeErrorLevel {
    }

    @IntDef({PRINT_BEHAVIOR_NONE, PRINT_BEHAVIOR_BEEP, PRINT_BEHAVIOR_LED_LIGHT, PRINT_BEHAVIOR_BEEP_LED_LIGHT})
    public @interface PrintBehavior {
    }

    @IntDef({TEXT_COLOR_BLACK, TEXT_COLOR_WHITE})
    public @interface TextColor {
    }

    @IntDef({TEXT_FONT_24_PX, TEXT_FONT_17_PX, TEXT_FONT_KANJI})
    public @interface TextFont {
    }

    @IntDef({TEXT_UNDERLINE_NONE, TEXT_UNDERLINE_1_PX, TEXT_UNDERLINE_2_PX})
    public @interface TextUnderLine {
    }

    @IntDef({BARCODE_HUMAN_READ_TEXT_NONE, BARCODE_HUMAN_READ_TEXT_BOTTOM, BARCODE_HUMAN_READ_TEXT_ABOVE, BARCODE_HUMAN_READ_TEXT_ABOVE_BOTTOM})
    public @interface BarcodeHumanReadTextLocation {
    }

    @IntDef({BARCODE_UPC_A, BARCODE_UPC_E, BARCODE_EAN13, BARCODE_EAN8, BARCODE_CODE39, BARCODE_ITF, BARCODE_CODABAR, BARCODE_CODE93, BARCODE_CODE128})
    public @interface BarcodeType {
    }

    @IntDef({CODE_PAGE_STD_EUROPE, CODE_PAGE_KATAKANA, CODE_PAGE_MULTI_LINGUA1, CODE_PAGE_PORTUGUESE,
            CODE_PAGE_CANADIAN, CODE_PAGE_NORDIC, CODE_PAGE_WEST_EUROPE, CODE_PAGE_GREEK,
            CODE_PAGE_EAST_EUROPE, CODE_PAGE_HEBREW1, CODE_PAGE_HEBREW2, CODE_PAGE_IRAN,
            CODE_PAGE_WPC1252, CODE_PAGE_CYRILLIC2, CODE_PAGE_LATIN2, CODE_PAGE_PC858,
            CODE_PAGE_IRAN2, CODE_PAGE_LATVIAN, CODE_PAGE_ARABIC, CODE_PAGE_1251,
            CODE_PAGE_PC747, CODE_PAGE_WPC1257, CODE_PAGE_WPC1257_N, CODE_PAGE_VIETNAM,
            CODE_PAGE_PC864, CODE_PAGE_PC1001, CODE_PAGE_UYGUR, CODE_PAGE_ISRAEL, CODE_PAGE_THAI})
    public @interface CodePage {
    }

    @IntDef({TEXT_CHARACTERS_USA, TEXT_CHARACTERS_FRANCE, TEXT_CHARACTERS_GERMANY, TEXT_CHARACTERS_UK,
            TEXT_CHARACTERS_DENMARK1, TEXT_CHARACTERS_SWEDEN, TEXT_CHARACTERS_ITALY, TEXT_CHARACTERS_SPAIN1,
            TEXT_CHARACTERS_JAPAN,
            TEXT_CHARACTERS_NORWAY, TEXT_CHARACTERS_DENMARK2, TEXT_CHARACTERS_SPAIN2, TEXT_CHARACTERS_LATIN_AMERICA,
            TEXT_CHARACTERS_KOREAN, TEXT_CHARACTERS_CROATIA, TEXT_CHARACTERS_CHINA})
    public @interface CharacterSet {
    }

    @IntDef({ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT})
    public @interface Align {
    }

    /**
     * 打印方向<br/>
     */
    public static final int PRINT_DIRECTION_LEFT_TO_RIGHT = 0;        //     从左到右
    public static final int PRINT_DIRECTION_BOTTOM_TO_TOP = 1;        //     从下到上
    public static final int PRINT_DIRECTION_RIGHT_TO_LEFT = 2;        //     从右到左
    public static final int PRINT_DIRECTION_TOP_TO_BOTTOM = 3;        //     从上到下

    /**
     * 打印颜色<br/>
     */
    public static final int PRINT_COLOR_NONE = 48;    //   空白不打印
    /**
     * The 48..51 range of these values is the range checked by setTextColor,
     * setTextBackgroundColor and setTextShadowColor; setPrintColor accepts only BLACK and RED.
     */
    public static final int PRINT_COLOR_BLACK = 49;    //   黑色
    public static final int PRINT_COLOR_RED = 50;    //   红色
    public static final int PRINT_COLOR_BLACK_RED = 51;    //   黑带红(先打印黑点再打印红点)

    /**
     * 切刀模式<br/>
     */
    public static final int CUT_MODE_FULL = 0;        //    全切
    public static final int CUT_MODE_HALF = 1;        //    半切
    /**
     * The only cut mode for which setCutterAfterPrint appends the extra offset byte after GS V.
     */
    public static final int CUT_MODE_HALF_OFFSET = 65;

    /**
     * 位图打印模式<br/>
     */
    public static final int BITMAP_MODE_8_BITS = 0;                // 一遍8位图模式(按提供图片高度)
    public static final int BITMAP_MODE_8_BITS_DUAL = 1;        // 两遍8位图模式(按提供图片高度)
    /**
     * In addBitmap(Bitmap, boolean, int), 32 and 33 select 24-row slices and every other value
     * selects 8-row slices; the mode value itself is sent unchanged in the ESC * header.
     */
    public static final int BITMAP_MODE_24_BITS = 32;            // 一遍24位图模式(按提供图片高度)
    public static final int BITMAP_MODE_24_BITS_DUAL = 33;        // 两遍24位图模式(按提供图片高度)

    /**
     * Qrcode 打印纠错等级<br/>
     */
    public static final int QRCODE_ERROR_LEVEL_L = 48;    // 打印纠错等级(7%)低
    /**
     * Sent unchanged as the last byte of the command built by setQrcodeErrorLevel.
     */
    public static final int QRCODE_ERROR_LEVEL_M = 49;    // 打印纠错等级(15%)中
    public static final int QRCODE_ERROR_LEVEL_Q = 50;    // 打印纠错等级(25%)较高
    public static final int QRCODE_ERROR_LEVEL_H = 51;    // 打印纠错等级(30%)高

    /**
     * 打印行为<br/>
     */
    public static final int PRINT_BEHAVIOR_NONE = 0;        // 打印完成后不做处理
    public static final int PRINT_BEHAVIOR_BEEP = 1;        // 打印完成后蜂鸣
    public static final int PRINT_BEHAVIOR_LED_LIGHT = 2;        // 打印完成后LED灯显示
    public static final int PRINT_BEHAVIOR_BEEP_LED_LIGHT = 3;        // 打印完成后蜂鸣且LED灯显示

    /**
     * 文字输出颜色<br/>
     */
    public static final int TEXT_COLOR_BLACK = 0;        //     黑色
    public static final int TEXT_COLOR_WHITE = 1;        //     白色(文字反色模式下颜色反向)

    /**
     * 文本下划线<br/>
     */
    public static final int TEXT_UNDERLINE_NONE = 0;            //    无下划线
    public static final int TEXT_UNDERLINE_1_PX = 1;            //    1 倍打印密度下划线
    public static final int TEXT_UNDERLINE_2_PX = 2;            //    2 倍打印密度下划线

    /**
     * 条码人眼可识别字符(HRI 文字)打印位置<br/>
     */
    public static final int BARCODE_HUMAN_READ_TEXT_NONE = 0;        //                            不打印
    public static final int BARCODE_HUMAN_READ_TEXT_BOTTOM = 1;        //                           条码下方
    public static final int BARCODE_HUMAN_READ_TEXT_ABOVE = 2;        //                           条码上方
    public static final int BARCODE_HUMAN_READ_TEXT_ABOVE_BOTTOM = 3;        //                        条码上下方均打印

    /**
     * 条码种类<br/>
     */
    public static final int BARCODE_UPC_A = 65;
    /**
     * Each barcode type is sent unchanged as the type byte after GS k in addBarcode.
     */
    public static final int BARCODE_UPC_E = 66;
    public static final int BARCODE_EAN13 = 67;
    public static final int BARCODE_EAN8 = 68;
    public static final int BARCODE_CODE39 = 69;    //    0~9、A~Z、Space、$%*+-./
    public static final int BARCODE_ITF = 70;
    public static final int BARCODE_CODABAR = 71;    //    A~D、a~d、$%*+-.、/:
    public static final int BARCODE_CODE93 = 72;
    public static final int BARCODE_CODE128 = 73;

    /**
     * 输出编码页面<br/>
     */
    public static final int CODE_PAGE_STD_EUROPE = 0;
    /**
     * A code page value is written as the single parameter byte of ESC t, so each value here must
     * fit in 0..255.
     */
    public static final int CODE_PAGE_KATAKANA = 1;
    public static final int CODE_PAGE_MULTI_LINGUA1 = 2;        // multi-lingua 1
    public static final int CODE_PAGE_PORTUGUESE = 3;        // 葡萄牙语
    public static final int CODE_PAGE_CANADIAN = 4;        // 加拿大法语
    public static final int CODE_PAGE_NORDIC = 5;        // 斯堪的纳维亚语
    public static final int CODE_PAGE_WEST_EUROPE = 6;        // 西欧
    public static final int CODE_PAGE_GREEK = 7;        // 希腊语
    public static final int CODE_PAGE_HEBREW1 = 8;
    public static final int CODE_PAGE_EAST_EUROPE = 9;
    public static final int CODE_PAGE_IRAN = 10;
    public static final int CODE_PAGE_WPC1252 = 16;        // WPC 1252
    public static final int CODE_PAGE_CYRILLIC2 = 17;
    public static final int CODE_PAGE_LATIN2 = 18;
    public static final int CODE_PAGE_PC858 = 19;
    public static final int CODE_PAGE_IRAN2 = 20;
    public static final int CODE_PAGE_LATVIAN = 21;
    public static final int CODE_PAGE_ARABIC = 22;
    public static final int CODE_PAGE_1251 = 23;        // WPC 1251 Cyrillic
    public static final int CODE_PAGE_PC747 = 24;
    public static final int CODE_PAGE_WPC1257 = 25;        // WPC 1257
    public static final int CODE_PAGE_WPC1257_N = 35;
    public static final int CODE_PAGE_VIETNAM = 27;        // 越南语
    public static final int CODE_PAGE_PC864 = 28;
    public static final int CODE_PAGE_PC1001 = 29;
    public static final int CODE_PAGE_UYGUR = 30;
    public static final int CODE_PAGE_HEBREW2 = 31;        // WPC Hebrew 2
    public static final int CODE_PAGE_ISRAEL = 32;
    public static final int CODE_PAGE_THAI = 255;

    /**
     * 国家代码表<br/>
     */
    public static final int TEXT_CHARACTERS_USA = 0;
    public static final int TEXT_CHARACTERS_FRANCE = 1;
    public static final int TEXT_CHARACTERS_GERMANY = 2;
    public static final int TEXT_CHARACTERS_UK = 3;
    public static final int TEXT_CHARACTERS_DENMARK1 = 4;
    public static final int TEXT_CHARACTERS_SWEDEN = 5;
    public static final int TEXT_CHARACTERS_ITALY = 6;
    public static final int TEXT_CHARACTERS_SPAIN1 = 7;
    public static final int TEXT_CHARACTERS_JAPAN = 8;
    public static final int TEXT_CHARACTERS_NORWAY = 9;
    public static final int TEXT_CHARACTERS_DENMARK2 = 10;
    public static final int TEXT_CHARACTERS_SPAIN2 = 11;
    public static final int TEXT_CHARACTERS_LATIN_AMERICA = 12;
    public static final int TEXT_CHARACTERS_KOREAN = 13;
    public static final int TEXT_CHARACTERS_CROATIA = 14;
    public static final int TEXT_CHARACTERS_CHINA = 15;

    /**
     * 对齐方式<br/>
     */
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    /**
     * 字体样式<br/>
     */
    public static final int TEXT_FONT_24_PX = 0;    // 24像素高
    public static final int TEXT_FONT_17_PX = 1;    // 17像素高
    /**
     * Not a printer value: setTextFont intercepts 100 and switches kanji mode instead of sending
     * ESC M.
     */
    public static final int TEXT_FONT_KANJI = 100;  // 汉字

    /*
        汉字模式标识
     */
    private boolean isKanjiMode = true;
    /*
        页模式标识，非对应模式下的命令不输出
     */
    private boolean isPageMode = false;

    /*
        TEXT_STYLE
     */
    public static final int TEXT_BOLD = 1 << 3;      // 1. 加黑模式
    /**
     * These bits are ORed together and passed to setTextStyle as one byte; for example TEXT_BOLD |
     * TEXT_TWICE_WIDTH is 8 + 32 = 40.
     */
    public static final int TEXT_TWICE_HEIGHT = 1 << 4;      // 2. 设置每个字符高2倍
    public static final int TEXT_TWICE_WIDTH = 1 << 5;      // 3. 设置每个字符宽2倍
    public static final int TEXT_STRICKOUT = 1 << 6;      // 4. 删除线
    public static final int TEXT_UNDERLINE = 1 << 7;      // 5. 下划线

    /**
     * Callers use the false result to skip their command. Nothing is thrown, so the only trace of
     * a dropped command is the warning log.
     */
    private boolean assertStandardMode() {
        if (isPageMode) {
            PrinterLog.warn(TAG, "This command is only enabled in standard mode.");
            return false;
        }
        return true;
    }

    /**
     * Mirror of assertStandardMode: returns false and logs a warning whenever page mode has not
     * been entered through setEnterPageMode.
     */
    private boolean assertPageMode() {
        if (!isPageMode) {
            PrinterLog.warn(TAG, "This command is only enabled in page mode.");
            return false;
        }
        return true;
    }

    /**
     * Clamps value into [low, high]. For example, rangeLimit(9, 0, 7) gives 7 and rangeLimit(-1,
     * 0, 7) gives 0.
     */
    private int rangeLimit(int value, int low, int high) {
        if (value < low) {
            value = low;
        }
        if (value > high) {
            value = high;
        }
        return value;
    }

    /**
     * Converts a flag to the 1/0 parameter byte used by the on/off commands.
     */
    private int booleanInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * 设置汉字模式，兼容普通字体
     * @param mode 使能
     */
    private void setTextFontKanji(boolean mode) {
        // Repeating the current mode returns early, so no switching bytes are appended. The field
        // starts as true.
        if (isKanjiMode == mode) {
            return;
        }
        // The flag is updated before the switch bytes are appended, so later calls compare against
        // the new mode.
        isKanjiMode = mode;
        if (isKanjiMode) {
            // 汉字模式
            addData(new byte[]{});
        } else {
            // 结束汉字模式
            addData(new byte[]{});
        }
    }

    /**
     * 打印并换行<br/>
     */
    public void print() {
        // A single LF prints the buffered line and advances one line.
        addData(LF);
    }

    /**
     * 页模式下打印数据<br/>
     */
    public void printAndKeepInPageMode() {
        // Outside page mode this appends nothing and only warns.
        if (assertPageMode()) {
            addData(new byte[]{});
        }
    }

    /**
     * 打印数据并退出页模式<br/>
     */
    public void printAndExitPageMode() {
        if (assertPageMode()) {
            // 0x0C (form feed) prints the page buffer.
            addData((byte) 0x0C);
            // Clearing the flag here re-enables standard-mode-only commands such as setAlign.
            isPageMode = false;
        }
    }

    /**
     * 初始化打印机<br/>
     */
    public void initPrinter() {
        // The flag is reset together with ESC @ so the local page-mode state matches a freshly
        // initialised printer.
        isPageMode = false;
        addData(new byte[]{ESC, '@'});
    }

    /**
     * 空走纸<br/>
     */
    public void printAndFeedLines(int n) {
        // n is truncated to one byte, so 256 is sent as 0.
        addData(new byte[]{ESC, 'd', (byte) n});
    }

    /**
     * 设置左边距<br/>
     */
    public void setMarginLeft(int n) {
        // n is sent little-endian over two bytes; n = 300 becomes 0x2C, 0x01.
        addData(new byte[]{GS, 'L', (byte) n, (byte) (n >> 8)});
    }

    /**
     * 设置打印宽度<br/>
     */
    public void setPrintableWidth(int n) {
        // Same two-byte little-endian encoding as setMarginLeft; for example 384 becomes 0x80,
        // 0x01.
        addData(new byte[]{GS, 'W', (byte) n, (byte) (n >> 8)});
    }

    /**
     * 设置对齐方式<br/>
     */
    public void setAlign(@Align int n) {
        // Alignment is sent only in standard mode; in page mode the call is dropped with a
        // warning.
        if (assertStandardMode()) {
            addData(new byte[]{ESC, 'a', (byte) n});
        }
    }

    /**
     * 输入文本数据<br/>
     */
    public void addText(String text) {
        // There is no null check, so a null text throws NullPointerException. No line feed is
        // added; print() must follow to output the line.
        addData(text.getBytes(DEFAULT_CHARSET));
    }

    /**
     * 打印并走纸 n 个单位<br/>
     */
    public void printAndFeedUnits(int n) {
        // n is truncated to one byte. addBitmap(Bitmap, boolean, int) calls this after every
        // slice.
        addData(new byte[]{ESC, 'J', (byte) n});
    }

    /**
     * 设置最小行间距<br/>
     */
    public void setLineSpace(int n) {
        // n is truncated to a single byte.
        addData(new byte[]{ESC, '3', (byte) n});
    }

    /**
     * 恢复默认行间距
     */
    public void setDefaultLineSpace() {
        addData(new byte[]{});
    }

    /**
     * 页模式下，设置文本输出区域<br/>
     */
    public void setPrintAreaInPageMode(int x, int y, int width, int height) {
        if (assertPageMode()) {
            // The four values follow ESC W in the order x, y, width, height, each two bytes
            // low-first; a width of 384 becomes 0x80, 0x01.
            addData(new byte[]{ESC, 'W', (byte) x, (byte) (x >> 8), (byte) y, (byte) (y >> 8), (byte) width, (byte) (width >> 8),
                    (byte) height, (byte) (height >> 8)});
        }
    }

    /**
     * 设置输出文本方向<br/>
     */
    public void setPrintDirectionInPageMode(@PrintDirection int direction) {
        if (assertPageMode()) {
            // The direction byte is one of 0..3 from PrintDirection and is sent only while in page
            // mode.
            addData(new byte[]{ESC, 'T', (byte) direction});
        }
    }

    /**
     * 设置/取消切纸偏移量。仅适用于有黑标切纸功能的设备<br/>
     */
    public void setCutOffsetByBlackMark(int distance) {
        addData(new byte[]{});
    }

    /**
     * 切纸<br/>
     */
    public void setCutterAfterPrint(@CutMode int mode, int offset) {
        // The mode byte always follows GS V.
        addData(new byte[]{GS, 'V', (byte) mode});
        // offset is appended only for CUT_MODE_HALF_OFFSET and is ignored for the other modes.
        if (mode == CUT_MODE_HALF_OFFSET) {
            addData((byte) offset);
        }
    }

    /**
     * 设置/取消旋转180度设置<br/>
     */
    public void setRotation180(boolean mode) {
        // Sends 1 for true and 0 for false after ESC {.
        addData(new byte[]{ESC, '{', (byte) booleanInt(mode)});
    }

    /**
     * 设置/取消旋转90度设置<br/>
     */
    public void setRotation90(boolean mode) {
        addData(new byte[]{ESC, 'V', (byte) booleanInt(mode)});
    }

    /**
     * 设置打印功能是否被使能
     */
    public void setPrintEnable(boolean mode) {
        addData(new byte[]{ESC, '=', (byte) booleanInt(mode)});
    }

    /**
     * 设置/取消左右反色模式<br/>
     */
    public void setReverseColor(boolean on) {
        addData(new byte[]{});
    }

    /**
     * 打印位图<br/>
     */
    public void addBitmap(Bitmap bitmap, boolean gray) {
        // Null, recycled or zero-sized bitmaps are skipped without appending anything.
        if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            // width must be a multiple of 8
            if (bitmap.getWidth() % 8 != 0) {
                // round width and height up to the next multiple of 8
                bitmap = BitmapUtils.scale(bitmap, (bitmap.getWidth() / 8) * 8 + 8, (bitmap.getHeight() / 8) * 8 + 8, false);
            }
            // Bytes per raster row. The resize above adds 8 to both sides whenever the width is
            // unaligned, so 100x64 becomes 104x72, giving 13 bytes per row and 72 rows. An aligned
            // width skips the resize even when the height is unaligned.
            int charPerLine = bitmap.getWidth() / 8;
            int height = bitmap.getHeight();
            // GS v 0 header: mode byte NUL, then the row width in bytes and the height in dots,
            // each two bytes low-first.
            addData(new byte[]{GS, 'v', '0', NUL, (byte) charPerLine, (byte) (charPerLine >> 8), (byte) height,
                    (byte) (height >> 8)});
            // The bitmap is thresholded by FImage and packed into raster rows; these bytes must
            // follow the header immediately.
            addData(BitmapUtils.toRasterBytes(FImage.threshold(bitmap, 0f, 1f, gray), false));
        }
    }

    /**
     * 按位图模式分段打印位图<br/>
     */
    public void addBitmap(Bitmap in, boolean gray, @BitmapMode int mode) {
        // Unusable input returns early, and this check also stops the recursion on empty slices.
        if (in == null || in.isRecycled() || in.getWidth() <= 0 || in.getHeight() <= 0) {
            return;
        }

        // Width rounded up to whole bytes; 100 dots gives intWidth 13 and width 104.
        int intWidth = (int) Math.ceil(in.getWidth() / 8f);
        int width = intWidth * 8;
        int heightSliceLine = 8;
        // The slice height is 24 rows for the 24-bit modes and 8 rows for the rest, including
        // unknown mode values.
        switch (mode) {
            case BITMAP_MODE_24_BITS:
            case BITMAP_MODE_24_BITS_DUAL:
                heightSliceLine = 24;
                break;
            case BITMAP_MODE_8_BITS:
            case BITMAP_MODE_8_BITS_DUAL:
            default:
                heightSliceLine = 8;
                break;
        }

        // 高度超过限制
        if (in.getHeight() > heightSliceLine) {
            // 宽度对齐
            in = BitmapUtils.scale(in, width, (int) Math.ceil(in.getHeight() / 8f) * 8, false);
            // 按照切片高度切割
            for (Bitmap bitmap : BitmapUtils.split(in, heightSliceLine)) {
                // 打印当前切片
                addBitmap(bitmap, gray, mode);
            }
        } else {
            in = BitmapUtils.scale(in, width, heightSliceLine, false);
            // By this point the image is exactly heightSliceLine rows, so a 104x5 image in 8-bit
            // mode has been stretched to 104x8. It is converted to gray only when requested.
            if (gray) {
                in = BitmapUtils.toGray(in, gray);
            }
            // Column-ordered bytes, as the ESC * command needs, unlike the raster rows used by GS
            // v 0.
            byte[] bitmapData = BitmapUtils.toColumnBytes(in, gray);
            // ESC * header: the mode byte, then the width in dots (not bytes), two bytes
            // low-first; 104 dots becomes 0x68, 0x00.
            addData(new byte[]{ESC, '*', (byte) mode, (byte) width, (byte) (width >> 8)});
            addData(bitmapData);
            // Feeds 15 units after each 8-row slice and 47 units after each 24-row slice, so
            // consecutive slices are stacked vertically.
            printAndFeedUnits(heightSliceLine * 2 - 1);
        }
    }

    /**
     * 打印红黑双色位图<br/>
     */
    public void addRedBackBitmap(Bitmap bitmap) {
        // Skips null, recycled or zero-sized bitmaps.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return;
        }
        // The width is divided by 8 with truncation and no resize, so a 100-dot-wide bitmap gives
        // 12 bytes per row.
        int charPerLine = bitmap.getWidth() / 8;
        int height = bitmap.getHeight();
        // Taller bitmaps are split into 4-row slices, and each slice recurses into the else branch
        // with its own header.
        if (height > 4) {
            // 按4行高度切片后逐段打印
            for (Bitmap slice : BitmapUtils.split(bitmap, 4)) {
                addRedBackBitmap(slice);
            }
        } else {
            // Same GS v 0 header layout as addBitmap(Bitmap, boolean), computed per slice.
            addData(new byte[]{GS, 'v', '0', NUL, (byte) charPerLine, (byte) (charPerLine >> 8), (byte) height,
                    (byte) (height >> 8)});
            // The black and red layers are each packed into raster rows separately.
            byte[] blackData = BitmapUtils.toRasterBytes(BitmapUtils.extractBlackLayer(bitmap), false);
            // The red layer uses the same raster packing as the black layer, with the same false
            // flag.
            byte[] redData = BitmapUtils.toRasterBytes(BitmapUtils.extractRedLayer(bitmap), false);
            // The buffer holds both layers. The loop writes two bytes per index of blackData, so
            // with 3 bytes per layer the output is b0 r0 b1 r1 b2 r2.
            byte[] data = new byte[blackData.length + redData.length];
            // 两层数据逐字节交错输出
            for (int i = 0; i < blackData.length; i++) {
                data[i * 2] = blackData[i];
                data[i * 2 + 1] = redData[i];
            }
            addData(data);
        }
    }

    /**
     * 设置横向和纵向移动单位<br/>
     */
    public void setMotionUnit(int horizontal, int vertical) {
        // Each unit value is truncated to one byte.
        addData(new byte[]{GS, 'P', (byte) horizontal, (byte) vertical});
    }

    /**
     * 设置/取消字符加黑<br/>
     */
    public void setTextBold(boolean on) {
        // Sends 1 to turn the setting on and 0 to turn it off.
        addData(new byte[]{ESC, 'E', (byte) booleanInt(on)});
    }

    /**
     * 设置/取消字符加重<br/>
     */
    public void setTextHeavy(boolean on) {
        // Same 1/0 parameter as setTextBold, sent with ESC G.
        addData(new byte[]{ESC, 'G', (byte) booleanInt(on)});
    }

    /**
     * 设置字符间距<br/>
     */
    public void setTextLetterSpace(int n) {
        // 32 is the ASCII space code, so this is ESC followed by a space and the one-byte spacing
        // n.
        addData(new byte[]{ESC, 32, (byte) n});
    }

    /**
     * 设置字符宽高打印倍数<br/>
     */
    public void setTextMultiply(int widthMultiple, int heightMultiple) {
        // Both multipliers are clamped to 0..7 so each fits in a nibble.
        widthMultiple = rangeLimit(widthMultiple, 0, 7);
        heightMultiple = rangeLimit(heightMultiple, 0, 7);
        // The width goes in the high nibble and the height in the low nibble; width 1 and height 2
        // give 16 + 2 = 18 (0x12).
        int num = widthMultiple * 16;
        num += heightMultiple;
        addData(new byte[]{GS, '!', (byte) num});
    }

    /**
     * 设置文本颜色<br/>
     */
    public synchronized void setTextColor(@TextColor int color) {
        // Values outside 48..51 are replaced by 49 (PRINT_COLOR_BLACK).
        if (color > PRINT_COLOR_BLACK_RED || color < PRINT_COLOR_NONE) {
            color = PRINT_COLOR_BLACK;
        }
        addData(new byte[]{});
    }

    public synchronized void setTextBackgroundColor(@TextColor int color) {
        // Same 48..51 range check as setTextColor.
        if (color > PRINT_COLOR_BLACK_RED || color < PRINT_COLOR_NONE) {
            color = PRINT_COLOR_BLACK;
        }
        addData(new byte[]{});
    }

    public synchronized void setTextShadowColor(@TextColor int color) {
        // Same 48..51 range check as setTextColor.
        if (color > PRINT_COLOR_BLACK_RED || color < PRINT_COLOR_NONE) {
            color = PRINT_COLOR_BLACK;
        }
        addData(new byte[]{});
    }

    /**
     * 设置文本样式<br/>
     */
    public void setTextStyle(int n) {
        // n is the OR of the TEXT_BOLD to TEXT_UNDERLINE bits; only its low 8 bits are sent.
        addData(new byte[]{ESC, '!', (byte) n});
    }

    /**
     * 下划线<br/>
     */
    public void setTextUnderLine(int n) {
        // n is expected to be one of the TEXT_UNDERLINE values 0..2 and is sent unchanged.
        addData(new byte[]{ESC, '-', (byte) n});
    }

    /**
     * 绝对位置打印<br/>
     */
    public void moveCursorTo(int position) {
        // The absolute position is two bytes low-first; 200 becomes 0xC8, 0x00.
        addData(new byte[]{ESC, '$', (byte) position, (byte) (position >> 8)});
    }

    /**
     * 相对位置打印<br/>
     */
    public void moveCursorRelativeTo(int offset) {
        // A negative offset is sent as 16-bit two's complement, so -10 becomes 0xF6, 0xFF.
        addData(new byte[]{ESC, '\\', (byte) offset, (byte) (offset >> 8)});
    }

    /**
     * 移动到下一个水平制表位<br/>
     */
    public void moveCursorToNextTab() {
        // Byte 9 is the ASCII horizontal tab.
        addData((byte) 9);
    }

    /**
     * 设置水平制表位<br/>
     */
    public void setTabPositions(byte... positions) {
        // A null or empty position list appends nothing.
        if (positions != null && positions.length > 0) {
            addData(new byte[]{});
            addData(positions);
            // NUL ends the list of tab positions.
            addData(NUL);
        }
    }

    /**
     * 字符集<br/>
     */
    public void setCharacterSet(@CharacterSet int set) {
        // The character set value is sent unchanged as the single ESC R parameter.
        addData(new byte[]{ESC, 'R', (byte) set});
    }

    /**
     * 设置输出编码页面<br/>
     */
    public void setCodePage(@CodePage int codePage) {
        // The code page value becomes the single ESC t parameter, truncated to a byte.
        addData(new byte[]{ESC, 't', (byte) codePage});
    }

    /**
     * 字符CODE页自定义，布尔值0、1<br/>
     */
    public void setEnableCustomCharacterSet(boolean disable) {
        // Sends 1 when the argument is true and 0 when it is false.
        addData(new byte[]{ESC, '%', (byte) booleanInt(disable)});
    }

    /**
     * 自定义字符<br/>
     */
    public void setCustomCharacter(int firstCharCode, int lastCharCode, int characterWidthInBytes, int characterHeight,
                                   byte[] definitionData) {
        // Header order is height, first code, last code, then width in bytes. definitionData is
        // appended after it unchecked, so a null array is passed straight to addData.
        addData(new byte[]{ESC, '&', (byte) characterHeight, (byte) firstCharCode, (byte) lastCharCode,
                (byte) characterWidthInBytes});
        addData(definitionData);
    }

    /**
     * 自定义汉字
     */
    public void setCustomKanjiCharacter(int characterWidthInBytes, byte[] definitionData) {
        addData(new byte[]{});
        addData(definitionData);
    }

    /**
     * 删除用户定义的字符<br/>
     */
    public void setDisableCustomCharacter(int characterCode) {
        // The character code is truncated to one byte.
        addData(new byte[]{ESC, '?', (byte) characterCode});
    }

    /**
     * 生成条形码<br/>
     */
    public void addBarcode(@BarcodeType int type, String text) {
        // Null or empty text appends nothing.
        if (text == null || text.isEmpty()) {
            return;
        }
        // The length check uses the encoded byte count, not the character count.
        byte[] data = text.getBytes(DEFAULT_CHARSET);
        // Fewer than 255 bytes uses the length-prefixed form; 12 bytes give GS k type 12 followed
        // by the data. At 255 or more, the length byte is left out and the data ends with NUL.
        boolean isExt = data.length >= 255;
        if (!isExt) {
            addData(new byte[]{GS, 'k', (byte) type, (byte) data.length});
            addData(data);
        } else {
            addData(new byte[]{GS, 'k', (byte) type});
            addData(data);
            addData(NUL);
        }
    }

    /**
     * 条码人眼可识别字符(HRI 文字)打印字体<br/>
     */
    public void setBarcodeHumanReadTextFont(int n) {
        // The HRI font byte is sent unchanged.
        addData(new byte[]{GS, 'f', (byte) n});
    }

    /**
     * 条码人眼可识别字符(HRI 文字)打印位置<br/>
     */
    public void setBarcodeHumanReadTextLocation(@BarcodeHumanReadTextLocation int n) {
        // The position is one of 0..3 from BarcodeHumanReadTextLocation.
        addData(new byte[]{GS, 'H', (byte) n});
    }

    /**
     * 设置Barcode Module宽度。值越大条码越宽，n的范围[2 ,6]<br/>
     */
    public void setBarcodeModuleWidth(int n) {
        // The width is clamped to 2..6, so 8 is sent as 6 and 1 as 2.
        addData(new byte[]{GS, 'w', (byte) rangeLimit(n, 2, 6)});
    }

    /**
     * 设置条形码高度。值越大条码条纹越高<br/>
     */
    public void setBarcodeHeight(int n) {
        // The height is truncated to a single byte.
        addData(new byte[]{GS, 'h', (byte) n});
    }

    /**
     * 生成二维码<br/>
     */
    public void addQrcode(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        // The order matters: the print command uses whatever data is stored in the printer, so the
        // data must be stored first.
        setQrcodeToMemory(text);
        addQrcodeFromMemory();
    }

    /**
     * 设置QRcode打印大小。值越大QRcode图案越大<br/>
     */
    public void setQrcodeModuleSize(int n) {
        // The bytes 3, 0 are the low-first count of the bytes that follow: 0x31, 0x43 and n.
        addData(new byte[]{GS, '(', 'k', 3, 0, 0x31, 0x43, (byte) n});
    }

    /**
     * 设置QRcode打印纠错等级<br/>
     */
    public void setQrcodeErrorLevel(@QrcodeErrorLevel int n) {
        // Same framing as setQrcodeModuleSize, with function byte 0x45 and the level byte.
        addData(new byte[]{GS, '(', 'k', 3, 0, 0x31, 0x45, (byte) n});
    }

    /**
     * 打印QRcode<br/>
     */
    public void addQrcodeFromMemory() {
        // Prints the symbol already stored by setQrcodeToMemory. It is called on its own when the
        // same data is printed again.
        addData(new byte[]{GS, '(', 'k', 3, 0, 0x31, 0x51, 0x30});
    }

    /**
     * 保存QRcode到打印机内存<br/>
     */
    public void setQrcodeToMemory(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        byte[] data = text.getBytes(DEFAULT_CHARSET);
        // Bytes 3 and 4 are placeholders, filled in below.
        byte[] command = {GS, '(', 'k', 0, 0, 0x31, 0x50, 0x30};
        // 第4、5字节为数据长度(低位、高位)
        command[3] = (byte) ((data.length + 3) % 256);
        command[4] = (byte) ((data.length + 3) / 256);
        addData(command);
        addData(data);
    }

    /**
     * 设置/取消黑标避让模式<br/>
     */
    public void setPrintStartToBlackMark() {
        addData(new byte[]{});
    }

    /**
     * 设置黑标偏移量<br/>
     */
    public void setPrintOffsetByBlackMark(int mm8) {
        addData(new byte[]{});
    }

    /**
     * 设置Esc命令打印行为<br/>
     */
    public void setBeepAndLedLightOnPrint(@PrintBehavior int mode, int noticeTime, int gapTime) {
        // noticeTime is converted to units of 50, with anything under 50 becoming 1; 120 becomes 2
        // through integer division. gapTime is sent unchanged.
        if (noticeTime < 50) {
            noticeTime = 1;
        } else {
            noticeTime = noticeTime / 50;
        }
        addData(new byte[]{ESC, 'C', (byte) mode, (byte) noticeTime, (byte) gapTime});
    }

    /**
     * 打印 flash 中的位图<br/>
     * @param address    图片在 FLASH 中的编号
     * @param appendKey  标志位 0x01
     * @param controller 标志位 0x02
     */
    public void addBitmapFromFlash(int address, boolean appendKey, boolean controller) {
        // appendKey sets bit 0 and controller sets bit 1, so both true give 3.
        addData(new byte[]{FS, 'p', (byte) address, (byte) ((appendKey ? 0x01 : 0) | (controller ? 0x02 : 0))});
    }

    /**
     * 设置位图到 flash<br/>
     * @param monochrome 位图数据转换标志
     * @param in 位图数据
     */
    public void setBitmapToFlash(boolean monochrome, Bitmap... in) {
        if (in != null && in.length > 0) {
            // The count byte is the number of bitmaps that follow. A null element throws at
            // getWidth.
            addData(new byte[]{FS, 'q', (byte) in.length});
            for (Bitmap bitmap : in) {
                // Resized when either side is unaligned, with 8 added to both sides, so 64x20
                // becomes 72x24.
                if (bitmap.getWidth() % 8 != 0 || bitmap.getHeight() % 8 != 0) {
                    // round width and height up to the next multiple of 8
                    bitmap = BitmapUtils.scale(bitmap, (bitmap.getWidth() / 8) * 8 + 8,
                            (bitmap.getHeight() / 8) * 8 + 8, false);
                }
                // p and q are the size in 8-dot units, each sent two bytes low-first before that
                // bitmap's raster data.
                int p = bitmap.getWidth() / 8, q = bitmap.getHeight() / 8;
                addData(new byte[]{(byte) p, (byte) (p >> 8), (byte) q, (byte) (q >> 8)});
                addData(BitmapUtils.toRasterBytes(bitmap, monochrome));
            }
        }
    }

    /**
     * 保存位图到打印机内存<br/>
     */
    public void setBitmapToMemory(Bitmap in, boolean gray) {
        if (in == null || in.isRecycled() || in.getWidth() <= 0 || in.getHeight() <= 0) {
            return;
        }
        if (in.getWidth() % 8 != 0 || in.getHeight() % 8 != 0) {
            in = BitmapUtils.scale(in, (in.getWidth() / 8) * 8 + 8, (in.getHeight() / 8) * 8 + 8, false);
        }
        // GS 42 is GS '*'. The width and height are sent in 8-dot units as single bytes, so
        // 384x240 becomes 48, 30, and sides above 2040 dots wrap.
        addData(new byte[]{GS, 42, (byte) (in.getWidth() / 8), (byte) (in.getHeight() / 8)});
        // The raster bytes follow the header directly, converted with the gray flag.
        addData(BitmapUtils.toRasterBytes(in, gray));
    }

    /**
     * 打印内存中的位图<br/>
     * @param doubleColor 标志位 0x01
     * @param controller  标志位 0x02
     */
    public void addBitmapFromMemory(boolean doubleColor, boolean controller) {
        // doubleColor sets bit 0 and controller sets bit 1.
        addData(new byte[]{GS, '/', (byte) ((doubleColor ? 0x01 : 0) | (controller ? 0x02 : 0))});
    }

    /**
     * 设置两遍打印单黑色密度<br/>
     * @param degree 浓度 [1 ,3]
     */
    public synchronized void setBlackColorDensity(int degree) {
        // degree is clamped to 1..3.
        if (degree > 3) {
            degree = 3;
        } else if (degree < 1) {
            degree = 1;
        }
        byte density = (byte) degree;
        addData(new byte[]{});
    }

    /**
     * 设置双色打印单次打印密度<br/>
     * @param degree 浓度等级[1 ,3]
     */
    public synchronized void setRedColorDensity(int degree) {
        // Same 1..3 clamp as setBlackColorDensity.
        if (degree > 3) {
            degree = 3;
        } else if (degree < 1) {
            degree = 1;
        }
        byte density = (byte) degree;
        addData(new byte[]{});
    }

    /**
     * 使能/失能双色打印<br/>
     * @param enable true,双色；false,单色
     */
    public synchronized void setDoubleColorEnable(boolean enable) {
        addData(new byte[]{});
    }

    /**
     * 设置打印颜色，仅支持黑色和红色，其他值按黑色处理<br/>
     */
    public synchronized void setPrintColor(@PrintColor int color) {
        // PRINT_COLOR_NONE, PRINT_COLOR_BLACK_RED and unknown values all become black.
        if (color != PRINT_COLOR_BLACK && color != PRINT_COLOR_RED) {
            color = PRINT_COLOR_BLACK;
        }
        // The byte sent is 0 for black and 1 for red.
        addData(new byte[]{ESC, 'r', (byte) (color == PRINT_COLOR_BLACK ? 0 : 1)});
    }

    /**
     * 键盘使能<br/>
     * @param enable 默认正常打印
     */
    public void setEnableKeyPress(boolean enable) {
        // The flag is inverted: enable true sends 0 and false sends 1.
        addData(new byte[]{ESC, 'c', '5', (byte) booleanInt(!enable)});
    }

    public void setTextFont(@TextFont int font) {
        // TEXT_FONT_KANJI appends no ESC M; it only switches kanji mode.
        if (font == TEXT_FONT_KANJI) {
            // 汉字模式
            setTextFontKanji(true);
        } else {
            // Kanji mode is left before ESC M, so the font byte 0 or 1 applies to normal text.
            setTextFontKanji(false);
            addData(new byte[]{ESC, 'M', (byte) font});
        }
    }

    /**
     * 汉字下划线<br/>
     */
    public void setTextKanjiUnderLine(int underLine) {
        // The underline value is sent unchanged after FS -.
        addData(new byte[]{FS, '-', (byte) underLine});
    }

    /**
     * 汉字字间距<br/>
     */
    public void setTextKanjiLetterSpace(int min, int max) {
        // min and max are each one byte, sent in that order.
        addData(new byte[]{FS, 'S', (byte) min, (byte) max});
    }

    /**
     * 汉字放大开关<br/>
     */
    public void setTextKanjiMultiply(boolean qMultiply) {
        // Sends 1 for true and 0 for false after FS W.
        addData(new byte[]{FS, 'W', (byte) (qMultiply ? 1 : 0)});
    }

    /**
     * 打开钱箱/蜂鸣器 RT 命令<br/>
     */
    public void setOpenCashDrawerRT(int p, int t1, int t2) {
        // RT followed by 20 is DLE DC4. p, t1 and t2 are single bytes.
        addData(new byte[]{RT, 20, (byte) p, (byte) t1, (byte) t2});
    }

    /**
     * 打开钱箱/蜂鸣器
     */
    public void setOpenCashDrawer(int p, int t1, int t2) {
        // Non-real-time form of the same pulse, with ESC p and the same three single-byte
        // parameters.
        addData(new byte[]{ESC, 'p', (byte) p, (byte) t1, (byte) t2});
    }

    /**
     * 实时查询打印机状态
     */
    public void getPrinterStatusRT(int mode) {
        // Only appends the DLE EOT request with its mode byte. Nothing in this code reads the
        // reply.
        addData(new byte[]{RT, 0x04, (byte) mode});
    }

    /**
     * 缺纸信号使能<br/>
     */
    public void setPaperSensorState(int mode) {
        addData(new byte[]{ESC, 'c', '3', (byte) mode});
    }

    /**
     * 缺纸信号使能2<br/>
     */
    public void setPaperSensorState2(int mode) {
        addData(new byte[]{ESC, 'c', '4', (byte) mode});
    }

    /**
     * 查询打印机状态
     */
    public void getPrinterStatus() {
        addData(new byte[]{});
    }

    /**
     * 查询打印机状态(下发数据查询)
     */
    public void getPrinterStatus(int mode) {
        // 114 is 'r', so this is GS r with the mode byte.
        addData(new byte[]{GS, 114, (byte) mode});
    }

    /**
     * 自主上报单个状态
     */
    public void setPrinterStatusNotify(int status) {
        // 97 is 'a', so this is GS a with the status byte.
        addData(new byte[]{GS, 97, (byte) status});
    }

    /**
     * 打印机故障后执行自动恢复操作<br/>
     */
    public void setRestoreOnError(boolean can) {
        // Sends 1 for true and 2 for false.
        addData(new byte[]{RT, 5, (byte) (can ? 1 : 2)});
    }

    /**
     * 获取打印机的品牌信息
     */
    public void getPrinterBrand() {
        addData(new byte[]{});
    }

    /**
     * 获取打印机的型号
     */
    public void getPrinterModel() {
        addData(new byte[]{});
    }

    /**
     * 输入固件命令<br/>
     */
    public void addUserCommand(byte[] in) {
        // The bytes are appended unchanged, and isPageMode and isKanjiMode are not updated.
        addData(in);
    }

    /**
     * 清除页模式缓冲区<br/>
     */
    public void setClearPageModeBuffer() {
        // Byte 24 is the ASCII CAN control code.
        addData((byte) 24);
    }

    /**
     * 打印并反向走纸 n 个单位<br/>
     */
    public void printAndFeedBackUnits(int n) {
        // n is truncated to one byte.
        addData(new byte[]{ESC, 'K', (byte) n});
    }

    /**
     * 打印并反向走纸 n 行<br/>
     */
    public void printAndFeedBackLines(int n) {
        // n is truncated to one byte.
        addData(new byte[]{ESC, 'e', (byte) n});
    }

    /**
     * 进入页模式<br/>
     */
    public void setEnterPageMode() {
        addData(new byte[]{});
        // After this, page-mode commands are emitted and standard-mode-only commands such as
        // setAlign are dropped, until printAndExitPageMode or initPrinter.
        isPageMode = true;
    }
}
