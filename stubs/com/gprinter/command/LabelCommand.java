// Stand-in for the GPrinter SDK's label command builder (vendor SDK, not served): writes TSPL text lines
// (CRLF-terminated, text in GBK) and TSPL BITMAP raster data.
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.Charset;
import java.util.Vector;

public class LabelCommand {
    private static final Charset GBK = Charset.forName("GBK");
    private final Vector<Byte> command = new Vector<>();

    public enum DIRECTION { FORWARD }

    public enum MIRROR { NORMAL }

    public enum DENSITY {
        DNESITY4(4);
        final int value;
        DENSITY(int value) { this.value = value; }
    }

    public enum RESPONSE_MODE { ON }

    public enum FONTTYPE {
        SIMPLIFIED_24_CHINESE("TSS24.BF2");
        final String value;
        FONTTYPE(String value) { this.value = value; }
    }

    public enum ROTATION {
        ROTATION_0(0);
        final int value;
        ROTATION(int value) { this.value = value; }
    }

    public enum FONTMUL {
        MUL_1, MUL_2, MUL_3, MUL_4, MUL_5, MUL_6, MUL_7, MUL_8, MUL_9, MUL_10;
        int value() { return ordinal() + 1; }
    }

    public enum BARCODETYPE {
        CODE128("128");
        final String value;
        BARCODETYPE(String value) { this.value = value; }
    }

    public enum READABEL {
        EANBEL(1);
        final int value;
        READABEL(int value) { this.value = value; }
    }

    public enum EEC { LEVEL_H }

    private void add(byte[] bytes) {
        for (byte b : bytes) command.add(b);
    }

    private void line(String text) {
        add((text + "\r\n").getBytes(GBK));
    }

    public void addUserCommand(String text) {
        add(text.getBytes(GBK));
    }

    public void addSize(int width, int height) {
        line("SIZE " + width + " mm," + height + " mm");
    }

    public void addGap(int gap) {
        line("GAP " + gap + " mm,0 mm");
    }

    public void addDirection(DIRECTION direction, MIRROR mirror) {
        line("DIRECTION " + direction.ordinal() + "," + mirror.ordinal());
    }

    public void addReference(int x, int y) {
        line("REFERENCE " + x + "," + y);
    }

    public void addDensity(DENSITY density) {
        line("DENSITY " + density.value);
    }

    public void addTear(RESPONSE_MODE mode) {
        line("SET TEAR " + mode.name());
    }

    public void addCls() {
        line("CLS");
    }

    public void addText(int x, int y, FONTTYPE font, ROTATION rotation, FONTMUL xMul, FONTMUL yMul, String text) {
        line("TEXT " + x + "," + y + ",\"" + font.value + "\"," + rotation.value + "," + xMul.value() + ","
                + yMul.value() + ",\"" + text + "\"");
    }

    /** TSPL BARCODE x,y,"type",height,readable,rotation,narrow,wide,"content". */
    public void add1DBarcode(int x, int y, BARCODETYPE type, int height, READABEL readable, ROTATION rotation, String content) {
        line("BARCODE " + x + "," + y + ",\"" + type.value + "\"," + height + "," + readable.value + ","
                + rotation.value + ",2,2,\"" + content + "\"");
    }

    public void addQRCode(int x, int y, EEC level, int cellWidth, ROTATION rotation, String content) {
        line("QRCODE " + x + "," + y + "," + level.name().substring(6) + "," + cellWidth + ",A," + rotation.value
                + ",\"" + content + "\"");
    }

    /** TSPL BITMAP x,y,widthBytes,height,0,data: the bitmap scaled to width dots, a 0 bit prints black. */
    public void drawImage(int x, int y, int width, Bitmap bitmap) {
        if (width > 0 && width != bitmap.getWidth()) {
            int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int widthBytes = (w + 7) / 8;
        byte[] data = new byte[widthBytes * h];
        java.util.Arrays.fill(data, (byte) 0xFF);
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int c = bitmap.getPixel(col, row);
                int gray = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                if (Color.alpha(c) >= 128 && gray < 128) data[row * widthBytes + col / 8] &= (byte) ~(0x80 >> (col % 8));
            }
        }
        add(("BITMAP " + x + "," + y + "," + widthBytes + "," + h + ",0,").getBytes(GBK));
        add(data);
        line("");
    }

    public void addPrint(int sets, int copies) {
        line("PRINT " + sets + "," + copies);
    }

    public void addSound(int level, int interval) {
        line("SOUND " + level + "," + interval);
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
