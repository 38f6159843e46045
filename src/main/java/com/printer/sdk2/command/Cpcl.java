/*
 * Each method appends one CPCL line, ending in CR LF, to the inherited Cmd buffer in call order;
 * addBitmap first thresholds the image to black and white.
 */
package com.printer.sdk2.command;

import android.graphics.Bitmap;

import com.printer.fimage.FImage;
import com.printer.sdk2.BitmapUtils;

/**
 * CPCL label commands.
 */
public class Cpcl extends Cmd {

    public enum ALIGNMENT {LEFT, CENTER, RIGHT}

    public void addPagewidth(int width) {
        addData("PAGE-WIDTH " + width + "\r\n");
    }

    public void addBeep(int length) {
        addData("BEEP " + length + "\r\n");
    }

    public void addJustification(ALIGNMENT alignment) {
        // The enum name is itself the command word, so LEFT, CENTER and RIGHT go out exactly as
        // spelled.
        addData(alignment.name() + "\r\n");
    }

    /**
     * EG (hex) or, compressed, CG (binary) graphics at x, y: width in bytes, height in dots.
     */
    public void addBitmap(int x, int y, Bitmap bitmap, boolean compress, boolean dither) {
        Bitmap bw = FImage.threshold(bitmap, 0f, 1f, dither);
        byte[] data = BitmapUtils.toRasterBytes(bw, false);
        // Rows are padded to whole bytes: an image 203 dots wide gives (203 + 7) / 8 = 26 bytes
        // per row.
        int widthBytes = (bw.getWidth() + 7) / 8;
        String head = " " + widthBytes + " " + bw.getHeight() + " " + x + " " + y + " ";
        if (compress) {
            addData("CG" + head);
            addData(data);
        } else {
            StringBuilder hex = new StringBuilder(data.length * 2);
            for (byte b : data) {
                // Each byte becomes two uppercase hex digits, so EG data is twice the raw length.
                hex.append(String.format("%02X", b & 0xFF));
            }
            addData("EG" + head + hex);
        }
        addData("\r\n");
    }

    public void addPrint() {
        addData("PRINT\r\n");
    }
}
