package com.printer.sdk2.command;

import android.graphics.Bitmap;
import android.util.Base64;

import com.printer.fimage.FImage;
import com.printer.sdk2.BitmapUtils;
import com.printer.sdk2.ZlibCompressor;
import com.printer.sdk2.command.zpl.BitmapDataFormat;
import com.printer.sdk2.command.zpl.LengthUnit;
import com.printer.sdk2.command.zpl.PaperType;
import com.printer.sdk2.command.zpl.PrintMode;

import java.io.IOException;

/**
 * One ZPL label format: the commands added are sent between ^XA and ^XZ.
 */
public class Zpl extends Cmd {

    private static String yn(boolean b) {
        return b ? "Y" : "N";
    }

    private Zpl add(String command) {
        addData(command);
        return this;
    }

    /**
     * ^CD: the parameter delimiter.
     */
    public Zpl setCommandFormatDelimiter(byte delimiter) {
        return add("^CD" + (char) delimiter);
    }

    /**
     * ^MC: clear the image buffer after printing.
     */
    public Zpl setCleanUpAfterPrint(boolean clear) {
        return add("^MC" + yn(clear));
    }

    /**
     * ^CV: barcode data validation.
     */
    public Zpl setCodeValidation(boolean validate) {
        return add("^CV" + yn(validate));
    }

    /**
     * ^CF: default font, height and width.
     */
    public Zpl setDefaultFont(char font, int height, int width) {
        return add("^CF" + font + "," + height + "," + width);
    }

    /**
     * ^PM: mirror the label.
     */
    public Zpl setHorizontalMirror(boolean mirror) {
        return add("^PM" + yn(mirror));
    }

    /**
     * ^PO: print upside down (I) or normal (N).
     */
    public Zpl setVerticalReverse(boolean reverse) {
        return add("^PO" + (reverse ? "I" : "N"));
    }

    /**
     * ^MU: unit of measure.
     */
    public Zpl setGlobalLengthUnit(LengthUnit unit) {
        return add("^MU" + unit.name().charAt(0));
    }

    /**
     * ^PW print width and ^LL label length, in dots.
     */
    public Zpl setSize(int width, int height) {
        return add("^PW" + width + "^LL" + height);
    }

    /**
     * ~SD: darkness 0..30.
     */
    public Zpl setDensity(int density) {
        return add("~SD" + String.format("%02d", density));
    }

    /**
     * ^LH: label home.
     */
    public Zpl setOffset(int x, int y) {
        return add("^LH" + x + "," + y);
    }

    /**
     * ^PR: print speed.
     */
    public Zpl setSpeed(int speed) {
        return add("^PR" + speed);
    }

    /**
     * ^MT: direct thermal (D) or thermal transfer (T) media.
     */
    public Zpl setPrintMode(PrintMode mode) {
        return add("^MT" + (mode == PrintMode.DIRECT_THERMAL ? "D" : "T"));
    }

    /**
     * ^MM: tear-off (T) or cutter (C) after printing.
     */
    public Zpl setTearMode(boolean tear) {
        return add("^MM" + (tear ? "T" : "C"));
    }

    /**
     * ~TA: tear-off position adjustment in dots.
     */
    public Zpl setTearOffset(int offset) {
        return add("~TA" + String.format("%03d", offset));
    }

    /**
     * ^MN: media tracking; for black-line paper the mark offset.
     */
    public Zpl setPaperType(PaperType type, int offset) {
        switch (type) {
            case CONTINUOUS:
                return add("^MNN");
            case GAP:
                return add("^MNY");
            case BLACKLINE:
                return add("^MNM," + offset);
            default:
                return add("^MNA");
        }
    }

    /**
     * ^MF: feed to the next black line at power-up and after the head is closed.
     */
    public Zpl setFeedToBlackLineAfterPrint() {
        return add("^MFF,F");
    }

    /**
     * ^FO: field origin.
     */
    public Zpl moveTo(int x, int y) {
        return add("^FO" + x + "," + y);
    }

    /**
     * ^GFA graphic field, as hex or as :Z64: (zlib, base64, CRC-16).
     */
    public Zpl addBitmap(Bitmap bitmap, BitmapDataFormat format, boolean dither) {
        Bitmap bw = FImage.threshold(bitmap, 0f, 1f, dither);
        byte[] data = BitmapUtils.toRasterBytes(bw, false);
        int rowBytes = (bw.getWidth() + 7) / 8;
        String body;
        if (format == BitmapDataFormat.COMPRESS) {
            try {
                String b64 = Base64.encodeToString(ZlibCompressor.compress(data), Base64.NO_WRAP);
                body = ":Z64:" + b64 + ":" + String.format("%04X", crc16(b64.getBytes()));
            } catch (IOException e) {
                return this;
            }
        } else {
            StringBuilder hex = new StringBuilder(data.length * 2);
            for (byte b : data) {
                hex.append(String.format("%02X", b & 0xFF));
            }
            body = hex.toString();
        }
        return add("^GFA," + data.length + "," + data.length + "," + rowBytes + "," + body + "^FS");
    }

    /**
     * CRC-16/XMODEM (polynomial 0x1021), as ZPL's Z64 check takes it.
     */
    private static int crc16(byte[] bytes) {
        int crc = 0;
        for (byte b : bytes) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    /**
     * ^PQ: number of labels.
     */
    public Zpl setPrintCount(int count) {
        return add("^PQ" + count);
    }

    @Override
    public synchronized byte[] getBytes() {
        byte[] body = super.getBytes();
        byte[] out = new byte[body.length + 6];
        System.arraycopy("^XA".getBytes(), 0, out, 0, 3);
        System.arraycopy(body, 0, out, 3, body.length);
        System.arraycopy("^XZ".getBytes(), 0, out, 3 + body.length, 3);
        return out;
    }
}
