/*
 * Checks the bytes EscCommand builds for ESC/POS printing: each test makes a fresh command, adds
 * one or more elements and compares getBytes() with the expected sequence. The tests cover
 * character size, CODE128, stored QR data, raster and column bitmaps, flash bitmaps and custom
 * characters. They run under Robolectric so that android.graphics.Bitmap can be created and drawn.
 */
package com.printer.sdk2.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EscCommandTest {

    /**
     * Narrows each int to a byte with a cast, so unsigned values above 0x7F such as 0xCC can be
     * written as literals; only the low 8 bits of each value are kept.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void characterSizeHasWidthInTheHighNibble() {
        EscCommand esc = new EscCommand();
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_8, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_3);
        // GS ! takes one byte holding the width factor minus one in bits 4-7 and the height factor
        // minus one in bits 0-3. So ×8 wide with ×1 high gives (8-1)<<4 = 0x70, and ×1 wide with
        // ×3 high gives 3-1 = 0x02.
        assertArrayEquals(bytes(0x1D, 0x21, 0x70, 0x1D, 0x21, 0x02), esc.getBytes());
    }

    @Test
    public void code128CountsTheCodeSetPrefixAndEncodesGbk() {
        EscCommand esc = new EscCommand();
        esc.addCODE128(esc.genCodeB("条1"));
        // The length byte is 5 for mode 73: two bytes for the "{B" code-set prefix from genCodeB,
        // two GBK bytes for the first character and one byte for '1'.
        assertArrayEquals(bytes(0x1D, 0x6B, 73, 5, '{', 'B', 0xCC, 0xF5, '1'), esc.getBytes());
    }

    @Test
    public void qrStoreCarriesDataLengthPlusThreeLowByteFirst() {
        EscCommand esc = new EscCommand();
        char[] data = new char[297];
        Arrays.fill(data, 'a');
        esc.addStoreQRCodeData(new String(data));
        byte[] out = esc.getBytes();
        // The 8-byte header (GS ( k, two length bytes, then 0x31 0x50 0x30) is followed by the 297
        // data bytes unchanged.
        assertEquals(8 + 297, out.length);
        // 297 + 3 = 300 = 0x012C
        assertArrayEquals(bytes(0x1D, 0x28, 0x6B, 0x2C, 0x01, 0x31, 0x50, 0x30), Arrays.copyOf(out, 8));
    }

    @Test
    public void rasterImageRowsAreMsbFirstWithTransparentAsPaper() {
        Bitmap b = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.TRANSPARENT);
        b.setPixel(0, 0, Color.BLACK);
        b.setPixel(9, 0, Color.DKGRAY);
        b.setPixel(15, 1, Color.BLACK);
        b.setPixel(14, 1, Color.LTGRAY);
        EscCommand esc = new EscCommand();
        esc.addBitmap(b, 0, false);
        // The header gives width 2 bytes and height 2 rows, each low byte first. In row 0, black
        // pixel 0 sets bit 7 of byte 0 (0x80) and dark grey pixel 9 sets bit 6 of byte 1 (0x40).
        // In row 1, black pixel 15 sets bit 0 of byte 1 (0x01), while light grey pixel 14 and all
        // transparent pixels stay clear.
        assertArrayEquals(bytes(0x1D, 0x76, 0x30, 0, 2, 0, 2, 0, 0x80, 0x40, 0x00, 0x01), esc.getBytes());
    }

    @Test
    public void rasterImageWidthIsRoundedUpToWholeBytes() {
        Bitmap b = Bitmap.createBitmap(10, 3, Bitmap.Config.ARGB_8888);
        EscCommand esc = new EscCommand();
        esc.addBitmap(b, 0, false);
        byte[] out = esc.getBytes();
        // Both sizes are padded: 10 dots across become 2 bytes and 3 rows are sent as 8, so 2 × 8
        // data bytes follow the 8-byte header.
        assertArrayEquals(bytes(0x1D, 0x76, 0x30, 0, 2, 0, 8, 0), Arrays.copyOf(out, 8));
        assertEquals(8 + 2 * 8, out.length);
    }
    @Test
    public void columnAndFlashBitmapsAnnounceTheirSizeAndCarryTheirData() {
        Bitmap b = Bitmap.createBitmap(8, 24, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        b.setPixel(0, 0, Color.BLACK);
        EscCommand esc = new EscCommand();
        // ESC * in 24-dot mode counts dots across (8), not data bytes (3 a column)
        esc.addBitmap(b, false, Esc.BITMAP_MODE_24_BITS);
        byte[] out = esc.getBytes();
        // ESC * with 32 selects the 24-dot mode, followed by the width 8 low byte first. The first
        // column's top byte is 0x80 because only pixel (0,0) is black. The total is the 5 header
        // bytes, 8 columns of 3 bytes, and 3 more bytes.
        assertArrayEquals(bytes(0x1B, '*', 32, 8, 0, 0x80), Arrays.copyOf(out, 6));
        assertEquals(5 + 24 + 3, out.length);
        // FS q: a bitmap already 8 x 24 is sent as it is, after its size in bytes across and down
        esc = new EscCommand();
        esc.setBitmapToFlash(false, b);
        out = esc.getBytes();
        // FS q sends 1 image, then x = 1 and y = 3 as low/high byte pairs (8 dots / 8 and 24 dots
        // / 8). The data follows, starting with 0x80: 7 header bytes plus 24 data bytes.
        assertArrayEquals(bytes(0x1C, 'q', 1, 1, 0, 3, 0, 0x80), Arrays.copyOf(out, 8));
        assertEquals(7 + 24, out.length);
    }

    @Test
    public void customCharacterGivesTheCodeRangeBeforeTheWidth() {
        EscCommand esc = new EscCommand();
        esc.setCustomCharacter(0x41, 0x41, 12, 3, bytes(1, 2));
        // The fourth argument (3) goes out first, then the two codes 0x41 0x41, then 12; the data
        // bytes follow unchanged.
        assertArrayEquals(bytes(0x1B, '&', 3, 0x41, 0x41, 12, 1, 2), esc.getBytes());
    }
}
