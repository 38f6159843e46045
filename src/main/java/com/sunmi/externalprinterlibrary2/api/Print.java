package com.sunmi.externalprinterlibrary2.api;

import android.graphics.Bitmap;

import com.sunmi.externalprinterlibrary2.PropCallback;
import com.sunmi.externalprinterlibrary2.ResultCallback;
import com.sunmi.externalprinterlibrary2.StatusCallback;
import com.sunmi.externalprinterlibrary2.style.AlignStyle;
import com.sunmi.externalprinterlibrary2.style.BarcodeType;
import com.sunmi.externalprinterlibrary2.style.CutterMode;
import com.sunmi.externalprinterlibrary2.style.EncodeType;
import com.sunmi.externalprinterlibrary2.style.ErrorLevel;
import com.sunmi.externalprinterlibrary2.style.FontType;
import com.sunmi.externalprinterlibrary2.style.HriStyle;
import com.sunmi.externalprinterlibrary2.style.HriStyle2;
import com.sunmi.externalprinterlibrary2.style.ImageAlgorithm;
import com.sunmi.externalprinterlibrary2.style.RotationStyle;
import com.sunmi.externalprinterlibrary2.style.ShapeStyle;
import com.sunmi.externalprinterlibrary2.style.UnderlineStyle;

/**
 * Thermal printing external device interface
 */
public interface Print {

    //#region pos

    /**
     * Append text to the printer
     *
     * @param sentence The text to be appended
     */
    void appendText(String sentence);

    /**
     * print text
     *
     * @param text            string of text to be printed
     */
    void printText(String text);

    /**
     * Initialize label style
     */
    void initLabelStyle(int format, int x, int y, int horizontalOffset, boolean invert, boolean onLabel);

    /**
     * initialization
     */
    void initStyle();

    /**
     * Feed paper by dots
     *
     * @param n number of dots
     */
    void dotsFeed(int n);
    //#endregion

    //#region cloudHead
    /**
     * Print images
     *
     * @param bitmap {@link Bitmap}
     * @param algo   {@link ImageAlgorithm}
     */
    void printImage(Bitmap bitmap, ImageAlgorithm algo);

    /*
     * Print barcode
     * @param content Printed barcode content
     * @param barcodeType Indicates the barcode type
     * @param block_width      The width of each block
     * @param block_height     barcode height
     * @param hriStyle {@link  HriStyle}
     */
    void printBarcode(String content,
                      BarcodeType barcodeType,
                      int block_width,
                      int block_height,
                      HriStyle hriStyle);

    /**
     * Print qrcode
     * @param content Printed qrcode content
     * @param moduleSize qrcode module size
     * @param errorLevel error correction level
     */
    void printQrcode(String content,
                     int moduleSize,
                     ErrorLevel errorLevel);

    /**
     * Print text in columns
     * @param columnsText
     * @param width
     * @param align
     */
    void printColumnsText(String[] columnsText, int[] width, AlignStyle[] align);

    /**
     * Get the printer's serial number
     *
     * @param deviceSnCallback {@link PropCallback}
     */
    void getDeviceSN(PropCallback deviceSnCallback);

    /**
     * Get the printer model
     *
     * @param deviceModelCallback {@link PropCallback}
     */
    void getDeviceModel(PropCallback deviceModelCallback);

    /**
     * Get printer status
     *
     * @param statusCallback {@link StatusCallback}
     */
    void getDeviceState(StatusCallback statusCallback);
    //#endregion

    /**
     * general
     */

    void lineFeed(int n);

    /**
     * Takes the same AlignStyle type that printColumnsText uses per column and renderText uses for
     * labels.
     */
    void setAlignment(AlignStyle alignStyle);

    void horizontalTab(int n);

    /**
     * Both position setters take a plain int; any unit or range is left to the implementation.
     */
    void setAbsolutePrintPosition(int n);

    void setRelativePrintPosition(int n);

    /**
     * line feed setting
     * @param dots
     */

    void setLineSpacing(int dots);

    /**
     * Resets the spacing changed by setLineSpacing.
     */
    void restoreDefaultLineSpacing();

    /**
     * left margin
     *
     * @param dots
     */

    void setLeftSpace(int dots);

    /**
     * Set the printable area of the printer
     *
     * @param width printable width in dots
     */

    void setPrintWidth(int width);

    /**
     * character style
     */

    void setBoldMode(boolean enable);

    /**
     * Underline takes an UnderlineStyle, while bold, upside-down and reverse modes take a boolean.
     */
    void setUnderlineMode(UnderlineStyle style);

    void setUpsideDownMode(boolean enable);

    void setBlackWhiteReverseMode(boolean enable);

    /**
     * lines is a count and distance a flag; both go to the implementation as given.
     */
    void printLabel(int lines, boolean distance);

    /**
     * Takes TSPL commands as a String, whereas appendRawData takes bytes.
     */
    void sendTSPLData(String  tspl);

    /**
     * character size
     */

    void setAsciiSize(int size);

    /**
     * CJK, ASCII and other characters are sized independently.
     */
    void setCjkSize(int size);

    void setOtherSize(int size);

    /**
     * Sets the ASCII and CJK sizes in one call; setOtherSize is not covered.
     */
    void setCharacterSize(int asciiSize, int cjkSize);

    /**
     * Print density
     */
    void setPrintDensity(int density);

    /**
     * printing mode
     */
    void setPrintMode(int mode);

    /**
     * paper cuttings
     *
     * @param isCutAllCut {@link CutterMode}
     */

    void setPrintCutter(CutterMode isCutAllCut);

    /**
     * paper cuttings
     */

    void cutPaper(boolean full);

    /**
     * paper cuttings
     *
     * @param isCutAllCut
     * @param dots
     */

    void postCutPaper(boolean isCutAllCut, int dots);

    /**
     * Set encoding
     *
     * @param encode {@link EncodeType}
     */

    void setEncodeMode(EncodeType encode);

    /**
     * Printing speed
     */

    void setPrintSpeed(int level);

    /**
     * Open the cash box.
     */

    void openCashBox();

    /**
     * Select fonts
     */

    void selectAsciiCharFont(int fontNumber);

    /**
     * CJK and other-character fonts are chosen separately from selectAsciiCharFont.
     */
    void selectCjkCharFont(int fontNumber);

    void selectOtherCharFont(int fontNumber);

    /**
     * Append raw data sent to the printer
     */

    void appendRawData(byte[] data);

    /**
     * Label rendering
     */

    void renderArea(ShapeStyle shape, int x, int y, int lineWidth, int l, int r);

    /**
     * Places the bitmap at x and y like the other render calls; maxWidth bounds its width.
     */
    void renderBitmap(Bitmap bitmap, int x, int y, int maxWidth);

    /**
     * xFactor and yFactor scale the two axes separately; reverse is a boolean here, not a separate
     * mode call.
     */
    void renderText(String text, int x, int y, FontType fontType, RotationStyle rotation, int xFactor, int yFactor, AlignStyle align, boolean reverse);

    /**
     * Unlike printQrcode, this takes a position, a cell width and a rotation for label layout.
     */
    void renderQrCode(String text, int x, int y, ErrorLevel ecLevel, int cellWidth, RotationStyle rotationStyle);

    /**
     * Uses HriStyle2, not the HriStyle of printBarcode, and readable is passed as an int.
     */
    void renderBarCode(String text, int x, int y, BarcodeType barcodeType, int h, int readable, HriStyle2 hriStyle2, RotationStyle rotation);

    /**
     * Commit print buffers
     */

    void commitTransBuffer(ResultCallback resultCallback);

    /**
     * Clear the print cache
     */

    void clearTransBuffer();

    /**
     * Restore default settings
     */

    void restoreDefaultSettings();

}
