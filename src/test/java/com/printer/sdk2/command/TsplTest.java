package com.printer.sdk2.command;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TsplTest {

    /** A stored BMP: 1 bit a dot after a black/white colour table, bottom row first, rows padded to 4 bytes. */
    @Test
    public void downloadedBmpIsAOneBitBottomUpFile() {
        Bitmap b = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        b.setPixel(0, 0, Color.BLACK);
        Tspl tspl = new Tspl();
        tspl.addDownloadBMP(b, "A.BMP", 8);
        byte[] out = tspl.getBytes();
        // the file, then CR LF
        byte[] bmp = Arrays.copyOfRange(out, out.length - 2 - 70, out.length - 2);
        assertArrayEquals(new byte[]{'B', 'M', 70, 0, 0, 0}, Arrays.copyOf(bmp, 6));
        assertArrayEquals(new byte[]{62, 0, 0, 0}, Arrays.copyOfRange(bmp, 10, 14));
        assertArrayEquals(new byte[]{0, 0, 0, 0, -1, -1, -1, 0, -1, 0, 0, 0, 0x7F, 0, 0, 0},
                Arrays.copyOfRange(bmp, 54, 70));
    }
}
