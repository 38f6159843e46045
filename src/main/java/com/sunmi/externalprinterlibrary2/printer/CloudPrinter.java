package com.sunmi.externalprinterlibrary2.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sunmi.externalprinterlibrary2.ConnectCallback;
import com.sunmi.externalprinterlibrary2.ResultCallback;
import com.sunmi.externalprinterlibrary2.StatusCallback;
import com.sunmi.externalprinterlibrary2.io.BtDevicePort;
import com.sunmi.externalprinterlibrary2.io.DevicePort;
import com.sunmi.externalprinterlibrary2.io.LanDevicePort;
import com.sunmi.externalprinterlibrary2.io.UsbDevicePort;
import com.sunmi.externalprinterlibrary2.style.AlignStyle;
import com.sunmi.externalprinterlibrary2.style.BarcodeType;
import com.sunmi.externalprinterlibrary2.style.EncodeType;
import com.sunmi.externalprinterlibrary2.style.ErrorLevel;
import com.sunmi.externalprinterlibrary2.style.FontType;
import com.sunmi.externalprinterlibrary2.style.HriStyle;
import com.sunmi.externalprinterlibrary2.style.HriStyle2;
import com.sunmi.externalprinterlibrary2.style.ImageAlgorithm;
import com.sunmi.externalprinterlibrary2.style.RenderType;
import com.sunmi.externalprinterlibrary2.style.RotationStyle;
import com.sunmi.externalprinterlibrary2.style.ShapeStyle;
import com.sunmi.externalprinterlibrary2.task.InitTask;
import com.sunmi.externalprinterlibrary2.task.PriorityExecutor;
import com.sunmi.externalprinterlibrary2.task.StatusTask;
import com.sunmi.externalprinterlibrary2.task.TransTask;
import com.sunmi.externalprinterlibrary2.utils.BitmapUtil;
import com.sunmi.externalprinterlibrary2.utils.EscUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

/**
 * A cloud printer on one port (USB, Bluetooth or LAN), built by {@link CloudPrinterBuilder}. The
 * receipt (ESC/POS) and label (TSPL) calls append to a local buffer that commitTransBuffer sends;
 * connecting and every exchange with the printer run as tasks on the printer's own executor.
 */
public class CloudPrinter {
    private final CloudPrinterInfo info;
    private final DevicePort port;
    private final PriorityExecutor executor = new PriorityExecutor(true);
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final Charset charset = Charset.forName(EncodeType.GB18030.getType());

    public CloudPrinter(String name, int vid, int pid) {
        this(new CloudPrinterInfo(name, vid, pid), new UsbDevicePort(vid, pid));
    }

    public CloudPrinter(String name, String mac) {
        this(new CloudPrinterInfo(name, mac), new BtDevicePort(mac));
    }

    public CloudPrinter(String name, String address, int port) {
        this(new CloudPrinterInfo(name, address, port), new LanDevicePort(address, port));
    }

    private CloudPrinter(CloudPrinterInfo info, DevicePort port) {
        this.info = info;
        this.port = port;
        // the worker thread ends when idle, so a dropped printer leaves no thread behind
        executor.setKeepAliveTime(60, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
    }

    public CloudPrinterInfo getCloudPrinterInfo() {
        return info;
    }

    /** Connects off the caller's thread; the result arrives through the callback. */
    public void connect(Context context, ConnectCallback callback) {
        executor.execute(new InitTask(context, info, port, callback));
    }

    public boolean isConnected() {
        return port.isConnected();
    }

    public void release(Context context) {
        port.release(context);
    }

    public void getDeviceState(StatusCallback callback) {
        executor.execute(new StatusTask(port, callback));
    }

    /** Sends the buffer as one job and empties it. */
    public void commitTransBuffer(ResultCallback callback) {
        byte[] data;
        synchronized (buffer) {
            data = buffer.toByteArray();
            buffer.reset();
        }
        executor.execute(new TransTask(port, data, callback));
    }

    public void clearTransBuffer() {
        synchronized (buffer) {
            buffer.reset();
        }
    }

    private void append(byte[] data) {
        synchronized (buffer) {
            buffer.write(data, 0, data.length);
        }
    }

    private void append(String tspl) {
        append(tspl.getBytes(charset));
    }

    //#region receipt (ESC/POS)

    /** Resets alignment, bold, underline, reverse, upside-down and line spacing. */
    public void initStyle() {
        append(EscUtil.setAlign(0));
        append(EscUtil.setBold(0));
        append(EscUtil.setUnderline(0));
        append(EscUtil.setInverse(0));
        append(EscUtil.setUpside(0));
        append(EscUtil.setDefaultLineSpace());
    }

    public void setBoldMode(boolean enable) {
        append(EscUtil.setBold(enable ? 1 : 0));
    }

    public void setAlignment(AlignStyle alignStyle) {
        append(EscUtil.setAlign(alignStyle.ordinal()));
    }

    /** Font 0 is the ASCII font, font 1 the CJK font. */
    public void setCharacterSize(int asciiSize, int cjkSize) {
        append(EscUtil.customSetFont(0, asciiSize));
        append(EscUtil.customSetFont(1, cjkSize));
    }

    /** Text without a line feed; null or empty text adds nothing. */
    public void appendText(String sentence) {
        if (TextUtils.isEmpty(sentence)) return;
        append(sentence.getBytes(charset));
    }

    public void printBarcode(String content, BarcodeType barcodeType, int block_width, int block_height, HriStyle hriStyle) {
        // GS k function B: m = 65 (UPC-A) .. 73 (CODE128) in BarcodeType's order; CODE128 data
        // starts with its code set
        byte[] data = ((barcodeType == BarcodeType.CODE128 ? "{B" : "") + content).getBytes(charset);
        append(EscUtil.getBarcodeWidth(block_width));
        append(EscUtil.getBarcodeHeight(block_height));
        append(EscUtil.getBarcodeHri(hriStyle.ordinal()));
        append(EscUtil.printBarcode(65 + barcodeType.ordinal(), data.length, data));
    }

    public void printQrcode(String content, int moduleSize, ErrorLevel errorLevel) {
        append(EscUtil.getQrcodeSize(moduleSize));
        append(EscUtil.getQrcodeError(errorLevel.ordinal()));
        append(EscUtil.getQrcode(content.getBytes(charset)));
        append(EscUtil.printQrcode());
    }

    public void printImage(Bitmap bitmap, ImageAlgorithm algo) {
        append(EscUtil.printBitmap(BitmapUtil.getBytesFromBitmap(bitmap, algo == ImageAlgorithm.DITHERING)));
    }

    public void lineFeed(int n) {
        append(EscUtil.skipLine(n));
    }

    /** Feeds by dots, then cuts fully (GS V 65) or partly (GS V 66). */
    public void postCutPaper(boolean isCutAllCut, int dots) {
        append(EscUtil.cutMore(isCutAllCut ? 65 : 66, dots));
    }

    //#endregion

    //#region label (TSPL)

    public void sendTSPLData(String tspl) {
        if (TextUtils.isEmpty(tspl)) return;
        append(tspl);
    }

    /** Label size and gap in mm, horizontal offset in dots; starts a new label. */
    public void initLabelStyle(int labelWidth, int labelHeight, int gap, int horizontalOffset, boolean isNormal, boolean cutOption) {
        append("SIZE " + labelWidth + " mm," + labelHeight + " mm\r\n"
                + "GAP " + gap + " mm,0 mm\r\n"
                + "REFERENCE " + horizontalOffset + ",0\r\n"
                + "DIRECTION " + (isNormal ? 0 : 1) + "\r\n"
                + "SET CUTTER " + (cutOption ? "1" : "OFF") + "\r\n"
                + "CLS\r\n");
    }

    /** TEXT in the 24 or 16 dot font; reverse prints the text white on black. */
    public void renderText(String text, int x, int y, FontType fontType, RotationStyle rotation, int xFactor, int yFactor, AlignStyle align, boolean reverse) {
        if (TextUtils.isEmpty(text)) return;
        boolean big = fontType == FontType.ASCII_12x24 || fontType == FontType.GBK_24x24;
        append("TEXT " + x + "," + y + ",\"" + (big ? "TSS24.BF2" : "TSS16.BF2") + "\"," + rotation.getValue() + ","
                + xFactor + "," + yFactor + "," + (align.ordinal() + 1) + ",\"" + text + "\"\r\n");
        if (reverse) {
            // a half-width cell per byte: 12x24 or 8x16 dots
            int width = text.getBytes(charset).length * (big ? 12 : 8) * xFactor;
            append("REVERSE " + x + "," + y + "," + width + "," + (big ? 24 : 16) * yFactor + "\r\n");
        }
    }

    /** BARCODE with narrow bars of width dots, wide bars twice that, and bars height dots high. */
    public void renderBarCode(String text, int x, int y, BarcodeType barcodeType, int width, int height, HriStyle2 hriStyle2, RotationStyle rotation) {
        if (TextUtils.isEmpty(text)) return;
        append("BARCODE " + x + "," + y + ",\"" + barcodeType.getType() + "\"," + height + "," + hriStyle2.ordinal() + ","
                + rotation.getValue() + "," + width + "," + 2 * width + ",\"" + text + "\"\r\n");
    }

    public void renderQrCode(String text, int x, int y, ErrorLevel ecLevel, int cellWidth, RotationStyle rotationStyle) {
        if (TextUtils.isEmpty(text)) return;
        append("QRCODE " + x + "," + y + "," + ecLevel.name() + "," + cellWidth + ",A," + rotationStyle.getValue()
                + ",\"" + text + "\"\r\n");
    }

    /** BITMAP, scaled down to maxWidth dots when wider (maxWidth 0: own size). */
    public void renderBitmap(Bitmap bitmap, int x, int y, int maxWidth) {
        if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth()), true);
        }
        append("BITMAP " + x + "," + y + "," + ((bitmap.getWidth() + 7) / 8) + "," + bitmap.getHeight() + ","
                + RenderType.OVERWRITE.ordinal() + ",");
        // raster rows, 1 = white, ending with CR LF
        append(BitmapUtil.getBytesFromBitmap(bitmap, 128));
    }

    /**
     * RECT_FILL: BAR; RECT_WHITE: BOX outline of lineWidth; RECT_REVERSE: REVERSE; CIRCLE: a
     * solid CIRCLE of diameter width; BOX: a single dot.
     */
    public void renderArea(ShapeStyle shape, int x, int y, int width, int height, int lineWidth) {
        switch (shape) {
            case RECT_FILL:
                append("BAR " + x + "," + y + "," + width + "," + height + "\r\n");
                break;
            case RECT_WHITE:
                append("BOX " + x + "," + y + "," + (x + width) + "," + (y + height) + "," + lineWidth + "\r\n");
                break;
            case RECT_REVERSE:
                append("REVERSE " + x + "," + y + "," + width + "," + height + "\r\n");
                break;
            case CIRCLE:
                append("CIRCLE " + x + "," + y + "," + width + "," + (width + 1) / 2 + "\r\n");
                break;
            case BOX:
                append("BAR " + x + "," + y + ",1,1\r\n");
                break;
        }
    }

    /** Prints quantity copies of the label, with the peeler on or off. */
    public void printLabel(int quantity, boolean withPeel) {
        append("SET PEEL " + (withPeel ? "ON" : "OFF") + "\r\nPRINT " + quantity + "\r\n");
    }

    //#endregion
}
