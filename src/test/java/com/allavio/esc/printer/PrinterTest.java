package com.allavio.esc.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.allavio.esc.connect.BaseOperator;
import com.allavio.esc.utils.ByteUtil;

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

    /** Text is sent in GB2312 even before an encoding is set; GS ! takes the width in its high nibble. */
    @Test
    public void textWithoutAnEncodingSetIsSentWithWidthInTheHighNibble() throws Exception {
        printer.addText("汉", 0, false, false, false, false, 1, 0);
        assertTrue(printer.print());
        assertArrayEquals(ByteUtil.mergeBytes(new byte[]{27, 97, 0, 27, 33, 0, 29, 33, 0x10, 29, 66, 0},
                "汉\r\n".getBytes("GB2312"), new byte[]{27, 64}), sent.toByteArray());
    }

    /** The print-end report is switched off with value 0 and on with 1. */
    @Test
    public void printEndSwitchSendsItsValue() {
        assertTrue(printer.setPrintEndSwitch(false));
        assertTrue(printer.setPrintEndSwitch(true));
        assertArrayEquals(new byte[]{(byte) 0xB9, 1, 1, 0, 0, (byte) 0xB9, 1, 1, 0, 1}, sent.toByteArray());
    }
}
