package com.allavio.esc.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.allavio.esc.connect.BaseOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** The ESC/POS byte rules the receipt jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private final Printer printer = new Printer(new BaseOperator() {
        public boolean open() { return true; }
        public boolean writeData(byte[] data) { sent.write(data, 0, data.length); return true; }
        public byte[] readData(long timeout) { return new byte[0]; }
        public boolean closeOperator() { return true; }
        public boolean isConnect() { return true; }
    }, "test");

    /** One GS v 0 command: rows padded to whole bytes, leftmost dot in the high bit, dark = 1, transparent = white. */
    @Test
    public void imageIsOneRasterCommand() {
        Bitmap bmp = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.TRANSPARENT);
        bmp.setPixel(0, 0, Color.BLACK);
        bmp.setPixel(1, 0, Color.WHITE);
        bmp.setPixel(9, 1, Color.rgb(40, 40, 40));
        printer.addImage(1, 1, 10, 2, false, bmp);
        assertTrue(printer.print());
        assertArrayEquals(new byte[]{27, 97, 1, 29, 118, 48, 0, 2, 0, 2, 0, (byte) 0x80, 0, 0, 0x40, 27, 97, 0},
                sent.toByteArray());
    }
}
