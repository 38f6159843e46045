/*
 * Builds the raw byte sequences for individual printer commands, and keeps no state of its own.
 * Printer calls these methods while filling its command buffer, and sends a few straight to the
 * device. Integer arguments are narrowed with a byte cast that keeps only the low eight bits, so
 * 300 becomes 44. Multi-byte lengths and coordinates go through ByteUtil.intTo2BytesL, and some
 * commands are assembled by CommandBuilder.build from keys in Constants.
 */
package com.allavio.esc.constant;

import com.allavio.esc.utils.ByteUtil;

/**
 * 打印机的指令类
 */
public class PrinterCMD {


    /**
     * Printer documents mode as 0 for left, 1 for centre and 2 for right; the value is sent
     * unchanged as the third byte.
     */
    public static byte[] getAlignmentCMD(int mode) {
        return new byte[]{27, 97, (byte) mode};
    }

    public static byte[] getBarCodeHRIPositionCMD(int mode) {
        return new byte[]{29, 72, (byte) mode};
    }

    public static byte[] getBarCodeHeightCMD(int height) {
        return new byte[]{29, 104, (byte) height};
    }

    public static byte[] getBarCodeTypeCMD(int type) {
        return new byte[]{29, 107, (byte) type};
    }

    public static byte[] getBarCodeWidthCMD(int width) {
        return new byte[]{29, 119, (byte) width};
    }

    public static byte[] getBeepBuzzerCMD(int beep_count, int beep_interval, int buzzer_interval) {
        return new byte[]{27, 40, 65, 5, 0, 97, 100, (byte) beep_count, (byte) beep_interval, (byte) buzzer_interval};
    }

    public static byte[] getClearPageModePrintAreaDataCMD() {
        return new byte[]{24};
    }

    /**
     * Only mode 1 selects 66; every other value selects 65. So mode 0 and mode 2 both give {29,
     * 86, 65, distance}, while mode 1 gives {29, 86, 66, distance}.
     */
    public static byte[] getCutterPaperFeedingCMD(int mode, int distance) {
        return new byte[]{29, 86, (byte) (mode == 1 ? 66 : 65), (byte) distance};
    }

    /**
     * Expects the packed value from Printer.addFontMultiplier, with width in the high four bits
     * and height in the low four.
     */
    public static byte[] getFontMultiplierCMD(int heightMultiplier_widthMultiplier) {
        return new byte[]{29, 33, (byte) heightMultiplier_widthMultiplier};
    }

    public static byte[] getFontStyleCMD(int style) {
        return new byte[]{27, 33, (byte) style};
    }

    public static byte[] getInitializeCMD() {
        return new byte[]{27, 64};
    }

    public static byte[] getLeftMarginCMD(int margin) {
        return ByteUtil.mergeBytes(new byte[]{}, ByteUtil.intTo2BytesL(margin));
    }

    public static byte[] getLineSpaceCMD(int height) {
        return new byte[]{27, 51, (byte) height};
    }

    public static byte[] getOpenCashDrawerCMD(int pin) {
        if (pin == 0) {
            return new byte[]{};
        } else if (pin == 1) {
            return new byte[]{};
        }
        return new byte[]{};
    }

    public static byte[] getPDF417ColumnsCMD(int number) {
        return new byte[]{};
    }

    public static byte[] getPDF417DataLenCMD(int length) {
        // Counts the same way as getQRDataLenCMD: the content length plus 3.
        return ByteUtil.mergeBytes(new byte[]{}, ByteUtil.intTo2BytesL(length + 3), new byte[]{});
    }

    public static byte[] getPDF417EndCMD() {
        return new byte[]{};
    }

    public static byte[] getPDF417HeightCMD(int height) {
        return new byte[]{};
    }

    public static byte[] getPDF417ModeCMD(int eccLevel, int colRate) {
        return new byte[]{29, 40, 107, 4, 0, 48, 69, (byte) eccLevel, (byte) colRate};
    }

    public static byte[] getPDF417OptionsCMD(int option) {
        return new byte[]{};
    }

    public static byte[] getPDF417RowsCMD(int number) {
        return new byte[]{};
    }

    public static byte[] getPDF417WidthCMD(int width) {
        return new byte[]{};
    }

    public static byte[] getPageModeAbsolutePositionCMD(int pos_x, int pos_y) {
        return ByteUtil.mergeBytes(new byte[]{}, ByteUtil.intTo2BytesL(pos_x), new byte[]{}, ByteUtil.intTo2BytesL(pos_y));
    }

    public static byte[] getPageModePrintAreaCMD(int pos_x, int pos_y, int width, int height) {
        // Each of the four values becomes two bytes, appended in the order x, y, width, height.
        return ByteUtil.mergeBytes(new byte[]{}, ByteUtil.intTo2BytesL(pos_x), ByteUtil.intTo2BytesL(pos_y), ByteUtil.intTo2BytesL(width), ByteUtil.intTo2BytesL(height));
    }

    public static byte[] getPageModePrintDirectionCMD(int mode) {
        return new byte[]{27, 84, (byte) mode};
    }

    public static byte[] getPositioningCMD() {
        return new byte[]{12};
    }

    public static byte[] getPrintAndFeedNLineCMD(int number) {
        return new byte[]{27, 100, (byte) number};
    }

    public static byte[] getPrintDensityCMD(int density) {
        return new byte[]{};
    }

    public static byte[] getPrintEndSwitchCMD(boolean open) {
        // Wraps a single flag byte, 1 to enable and 0 to disable, with the two-byte form of
        // Constants.KEY_PRINT_END via CommandBuilder.build.
        return CommandBuilder.build(ByteUtil.intTo2BytesL(Constants.KEY_PRINT_END),1,new byte[]{(byte) (open ? 1 : 0)});
    }

    public static byte[] getPrintPageModeDataCMD() {
        return new byte[]{27, 12};
    }

    public static byte[] getPrintSpeedCMD(int speed) {
        return new byte[]{};
    }

    public static byte[] getPrinterCharacterCMD(int index) {
        return new byte[]{27, 116, (byte) index};
    }

    public static byte[] getPrinterQuantityCMD() {
        // Built from the Constants.BAT_RATIO key; Printer.getPrinterQuantity sends it and reads
        // back the level.
        return CommandBuilder.build(Constants.BAT_RATIO);
    }

    public static byte[] getPrinterSNCMD() {
        return new byte[]{};
    }

    public static byte[] getPrinterStatusCMD(int status) {
        // Printer.getPrinterStatus sends this and accepts only a one-byte reply.
        return new byte[]{16, 4, (byte) status};
    }

    public static byte[] getQRDataLenCMD(int length) {
        // The two-byte count covers the three bytes appended after it plus the content, so 10
        // content bytes give a count of 13.
        return ByteUtil.mergeBytes(new byte[]{29, 40, 107}, ByteUtil.intTo2BytesL(length + 3), new byte[]{49, 80, 48});
    }

    public static byte[] getQREndCMD() {
        // Sent after the length header and the content bytes; Printer.addQRCode relies on that
        // order.
        return new byte[]{29, 40, 107, 3, 0, 49, 81, 48};
    }

    public static byte[] getQRErrorLevelCMD(int level) {
        return new byte[]{29, 40, 107, 3, 0, 49, 69, (byte) level};
    }

    public static byte[] getQRSizeOfModuleCMD(int size) {
        return new byte[]{29, 40, 107, 3, 0, 49, 67, (byte) size};
    }

    public static byte[] getSelectPageModeCMD() {
        return new byte[]{27, 76};
    }

    public static byte[] getTurnWhiteCMD(boolean enable) {
        // The flag maps to 1 or 0 in the last byte; Printer.addText sends this before every text
        // run.
        return new byte[]{29, 66, (byte) (enable ? 1 : 0)};
    }

}
