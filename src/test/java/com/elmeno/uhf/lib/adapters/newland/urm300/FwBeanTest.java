/*
 * Builds the three upgrade frames from a 10000-byte file whose bytes run 0 to 255 over and over.
 * It checks the envelope the frames share and the body of each one.
 */
package com.elmeno.uhf.lib.adapters.newland.urm300;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FwBeanTest {

    private static int le16(byte[] f, int at) {
        // Reads two bytes little-endian, so 10 27 gives 0x2710, which is 10000.
        return (f[at] & 0xFF) | (f[at + 1] & 0xFF) << 8;
    }

    /** Flag AA55, then seq, length, devId and cmdId low byte first, and a tail that sums every byte before it. */
    private static void assertFrame(byte[] f, int seq, int cmdId) {
        assertEquals(0xAA, f[0] & 0xFF);
        assertEquals(0x55, f[1] & 0xFF);
        assertEquals(seq, le16(f, 2));
        assertEquals(f.length, le16(f, 4));
        assertEquals(0xFF, f[6] & 0xFF);
        assertEquals(cmdId, le16(f, 7));
        int sum = 0;
        for (int i = 0; i < f.length - 2; i++) sum += f[i] & 0xFF;
        // Only the low 16 bits of the tail sum are kept.
        assertEquals(sum & 0xFFFF, le16(f, f.length - 2));
    }

    @Test
    public void upgradeFramesCarryTheFileInBlocks() throws Exception {
        byte[] fw = new byte[10000];
        for (int i = 0; i < fw.length; i++) fw[i] = (byte) i;
        File file = File.createTempFile("fw-", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), fw);

        FwBean.RequestFrame request = new FwBean.RequestFrame();
        request.setFilePath(file.getPath());
        byte[] r = request.creteCMD();
        // Frames made from separate objects continue one sequence: the request takes seq, the two
        // data blocks seq+1 and seq+2, and the end frame seq+3.
        int seq = le16(r, 2);
        assertEquals(9 + 18 + 2, r.length);
        assertFrame(r, seq, 0x8080);
        int fileSum = 0;
        for (byte b : fw) fileSum += b & 0xFF;
        // From body byte 8 come the file's byte sum, 1273080 or 0x136CF8, in four little-endian
        // bytes, then the size 10000 in four, then 0 and A5.
        assertArrayEquals(new byte[]{(byte) fileSum, (byte) (fileSum >> 8), (byte) (fileSum >> 16), 0,
                (byte) 10000, (byte) (10000 >> 8), 0, 0, 0, (byte) 0xA5}, Arrays.copyOfRange(r, 17, 27));

        FwBean.DataFrame data = new FwBean.DataFrame();
        byte[] d1 = data.creteCMD();
        assertEquals(9 + 3 + 8192 + 2, d1.length);
        assertFrame(d1, seq + 1, 0x808A);
        // Each data body is 80, then a little-endian block number starting at 0, then 8192 bytes
        // of the file.
        assertEquals(0x80, d1[9] & 0xFF);
        assertEquals(0, le16(d1, 10));
        assertArrayEquals(Arrays.copyOf(fw, 8192), Arrays.copyOfRange(d1, 12, 12 + 8192));
        assertTrue(data.isFileLeft());
        byte[] d2 = data.creteCMD();
        assertEquals(1, le16(d2, 10));
        // The second block holds the last 1808 bytes, padded with zeros to a full 8192.
        byte[] last = Arrays.copyOf(Arrays.copyOfRange(fw, 8192, 10000), 8192);
        assertArrayEquals(last, Arrays.copyOfRange(d2, 12, 12 + 8192));
        assertFalse(data.isFileLeft());

        byte[] e = new FwBean.EndFrame().creteCMD();
        assertFrame(e, seq + 3, 0x808A);
        // The end body is FF followed by the file size in four little-endian bytes.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 10000, (byte) (10000 >> 8), 0, 0}, Arrays.copyOfRange(e, 9, 14));
    }
}
