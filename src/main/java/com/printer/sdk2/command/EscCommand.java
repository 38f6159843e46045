package com.printer.sdk2.command;

import android.graphics.Bitmap;

import com.printer.sdk2.BitmapUtils;

/**
 * ESC/POS commands by name, each appending its bytes to this command's buffer. Most hand on to
 * the matching Esc method.
 */
public class EscCommand extends Esc {

    public enum JUSTIFICATION {LEFT, CENTER, RIGHT}

    public enum WIDTH_ZOOM {MUL_1, MUL_2, MUL_3, MUL_4, MUL_5, MUL_6, MUL_7, MUL_8}

    public enum HEIGHT_ZOOM {MUL_1, MUL_2, MUL_3, MUL_4, MUL_5, MUL_6, MUL_7, MUL_8}

    public enum ENABLE {OFF, ON}

    /**
     * GS H n: 0 none, 1 above, 2 below, 3 both.
     */
    public enum HRI_POSITION {NO_PRINT, ABOVE, BELOW, ABOVE_AND_BELOW}

    public enum FONT {FONTA, FONTB}

    /**
     * ESC @
     */
    public void addInitializePrinter() {
        initPrinter();
    }

    /**
     * GS ! n, width multiple in the high nibble, height in the low one.
     */
    public void addSetCharcterSize(WIDTH_ZOOM width, HEIGHT_ZOOM height) {
        setTextMultiply(width.ordinal(), height.ordinal());
    }

    /**
     * ESC E n
     */
    public void addTurnEmphasizedModeOnOrOff(ENABLE enable) {
        setTextBold(enable == ENABLE.ON);
    }

    /**
     * ESC a n: 0 left, 1 centre, 2 right.
     */
    public void addSelectJustification(JUSTIFICATION justification) {
        setAlign(justification.ordinal());
    }

    /**
     * ESC ! n: font, emphasized, double height, double width and underline bits.
     */
    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth, ENABLE underline) {
        int n = font.ordinal();
        if (emphasized == ENABLE.ON) n |= TEXT_BOLD;
        if (doubleHeight == ENABLE.ON) n |= TEXT_TWICE_HEIGHT;
        if (doubleWidth == ENABLE.ON) n |= TEXT_TWICE_WIDTH;
        if (underline == ENABLE.ON) n |= TEXT_UNDERLINE;
        setTextStyle(n);
    }

    /**
     * ESC M n
     */
    public void addSelectCharacterFont(FONT font) {
        addData(new byte[]{0x1B, 'M', (byte) font.ordinal()});
    }

    /**
     * LF
     */
    public void addPrintAndLineFeed() {
        print();
    }

    /**
     * ESC d n
     */
    public void addPrintAndFeedLines(byte n) {
        printAndFeedLines(n);
    }

    /**
     * GS H n
     */
    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
        setBarcodeHumanReadTextLocation(position.ordinal());
    }

    /**
     * GS h n
     */
    public void addSetBarcodeHeight(byte height) {
        setBarcodeHeight(height);
    }

    /**
     * GS w n, n sent as given.
     */
    public void addSetBarcodeWidth(byte width) {
        addData(new byte[]{0x1D, 'w', width});
    }

    /**
     * Code set B prefix for CODE128 data.
     */
    public String genCodeB(String content) {
        return "{B" + content;
    }

    /**
     * GS k 73 n data
     */
    public void addCODE128(String content) {
        addBarcode(BARCODE_CODE128, content);
    }

    /**
     * GS ( k, function 169: error correction level (48..51).
     */
    public void addSelectErrorCorrectionLevelForQRCode(byte level) {
        setQrcodeErrorLevel(level);
    }

    /**
     * GS ( k, function 167: module size.
     */
    public void addSelectSizeOfModuleForQRCode(byte size) {
        setQrcodeModuleSize(size);
    }

    /**
     * GS ( k, function 180: store the data.
     */
    public void addStoreQRCodeData(String content) {
        setQrcodeToMemory(content);
    }

    /**
     * GS ( k, function 181: print the stored symbol.
     */
    public void addPrintQRCode() {
        addQrcodeFromMemory();
    }

    /**
     * GS v 0 raster image, scaled to width dots (height in proportion); width 0 or less keeps the
     * bitmap's own width.
     */
    public void addBitmap(Bitmap bitmap, int width, boolean dither) {
        if (bitmap == null) {
            return;
        }
        if (width > 0 && width != bitmap.getWidth()) {
            int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
            bitmap = BitmapUtils.resize(bitmap, width, height);
        }
        addBitmap(bitmap, dither);
    }

    /**
     * GS V 0: full cut.
     */
    public void addCutPaper() {
        setCutterAfterPrint(CUT_MODE_FULL, 0);
    }

    /**
     * GS V 66 n: feed n units, then cut.
     */
    public void addCutAndFeedPaper(byte n) {
        addData(new byte[]{0x1D, 'V', 66, n});
    }

    /**
     * ESC B n t: beep n times, t x 50 ms.
     */
    public void addSound(byte n, byte t) {
        addData(new byte[]{0x1B, 'B', n, t});
    }
}
