/*
 * Robolectric tests that drive PribeLorModule, an ESC/POS receipt printer plugin, against a
 * shadowed USB printer. The module keeps its connected printer in the static
 * PribeLorModule.curPrinter, and connection and writing run on other threads. For that reason
 * tests poll with await, which mixes sleeping with draining the main looper, and tearDown destroys
 * the module so the static printer does not leak into the next test. The print tests queue
 * commands after PrintInit, send them with StartPrint, and compare the exact bytes written to the
 * device.
 */
package com.hk.pribelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.util.Base64;

import com.printer.sdk2.Printer;
import com.printer.sdk2.model.UsbPrinterDevice;

import io.dcloud.host.HostActivity;
import io.dcloud.host.HostEvent;
import io.dcloud.host.HostSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import devices.UsbPrinter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbPrinter.Connection.class, UsbPrinter.Manager.class})
public class PribeLorModuleTest {
    private HostActivity activity;

    @Before
    public void setUp() throws Exception {
        // Content providers are created before the activity, matching the order Android uses at
        // process start.
        HostSystem.createProviders(); // as Android does at start
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // curPrinter is static and outlives the activity, so each test ends by destroying the
        // module and draining the looper to clear it.
        call("PribeLorDestroy");
        idle();
    }

    private Object call(String method, Object... args) {
        // The varargs are serialised to a JSON array, the argument format the host bridge expects;
        // for example call("SetTextSize", 2) sends "[2]".
        return activity.host.call("PribeLorModule", method, com.alibaba.fastjson.JSON.toJSONString(args));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 1000 times with a 10 ms sleep, about ten seconds, while draining the main
        // looper so background threads and posted callbacks both make progress; the final assert
        // fails the test if the condition never became true.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean connected() {
        return PribeLorModule.curPrinter != null && PribeLorModule.curPrinter.isConnected();
    }

    private String lastCallback() {
        HostEvent last = null;
        for (HostEvent e : activity.host.instance.events) {
            if (e.kind.equals("callback")) last = e;
        }
        // Throws NullPointerException when no callback has been recorded yet.
        return com.alibaba.fastjson.JSON.toJSONString(last.data);
    }

    @Test
    public void isConnectSearchesAsksPermissionAndConnects() throws Exception {
        // Attached without permission, so the first IsConnect reports -1 while the search and
        // permission request go on; once connected, the same call reports 1.
        UsbPrinter.attach("/dev/bus/usb/001/002", 0x0483, 0x5720, false);
        call("IsConnect", "cb");
        assertEquals("{\"code\":\"-1\"}", lastCallback());
        await(PribeLorModuleTest::connected);
        call("IsConnect", "cb");
        assertEquals("{\"code\":\"1\"}", lastCallback());
    }

    private UsbDevice connect() throws Exception {
        UsbDevice device = UsbPrinter.attach("/dev/bus/usb/001/002", 0x0483, 0x5720, true);
        call("StartConnect");
        await(PribeLorModuleTest::connected);
        return device;
    }

    /** An 8x1 PNG: dot 0 black, dot 1 transparent, the rest white. */
    private static String image() {
        Bitmap b = Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        b.setPixel(0, 0, Color.BLACK);
        b.setPixel(1, 0, Color.TRANSPARENT);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        // Narrows each int to a byte, so values above 0x7F such as 0xD6 can be written as they
        // appear in the ESC/POS tables.
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    private static byte[] awaitWritten(int length) throws Exception {
        await(() -> UsbPrinter.written().length >= length);
        // The extra 100 ms lets any bytes beyond the expected length arrive, so the exact array
        // comparison also catches surplus output.
        Thread.sleep(100);
        return UsbPrinter.written();
    }

    @Test
    public void receiptSendsItsEscPosBytes() throws Exception {
        connect();
        String png = image();
        call("PrintInit");
        // Size 2 becomes GS ! 0x11 and mode 1 becomes ESC E 1; both appear straight after the ESC
        // @ from PrintInit.
        call("SetTextSize", 2);
        call("SetTextMode", 1);
        call("PrintTextLeft", "L\n");
        // The character 中 is sent as the two bytes 0xD6 0xD0 in the expected stream.
        call("PrintTextCenter", "中\n");
        call("PrintTextRight", "R\n");
        call("PrintOneCode", "No1", true, 60, 2, 1);
        call("PrintQrCode", "qr", 4, 3);
        // The 8-dot-wide image packs into a single raster byte per row, so GS v 0 carries width 1,
        // 0 and height 1, 0 followed by that one byte.
        call("PrintPicture", png, 8, 2, 0);
        call("PrintPicture2", png, 8, 1, 0);
        call("CutPaper");
        call("StartPrint");
        byte[] expected = bytes(0x1B, 0x40, 0x1D, 0x21, 0x11, 0x1B, 0x45, 1,
                0x1B, 0x61, 0, 'L', 0x0A, 0x1B, 0x61, 1, 0xD6, 0xD0, 0x0A, 0x1B, 0x61, 2, 'R', 0x0A,
                // CODE128: HRI below, centre then left, height 60, module 2, GS k 73 with "{B"
                0x1D, 0x48, 2, 0x1B, 0x61, 1, 0x1B, 0x61, 0, 0x1D, 0x68, 60, 0x1D, 0x77, 2,
                0x1D, 0x6B, 73, 5, '{', 'B', 'N', 'o', '1', 0x0A,
                // QR: centre then right, level M, module 4, store "qr", print
                0x1B, 0x61, 1, 0x1B, 0x61, 2, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x31,
                0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 4, 0x1D, 0x28, 0x6B, 5, 0, 0x31, 0x50, 0x30, 'q', 'r',
                0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30, 0x0A,
                // PrintPicture thresholds the transparent dot to black, PrintPicture2 to paper white
                0x1B, 0x61, 1, 0x1B, 0x61, 1, 0x1D, 0x76, 0x30, 0, 1, 0, 1, 0, 0xC0, 0x0A,
                0x1B, 0x61, 1, 0x1B, 0x61, 0, 0x1D, 0x76, 0x30, 0, 1, 0, 1, 0, 0x80, 0x0A,
                0x1D, 0x56, 0);
        assertArrayEquals(expected, awaitWritten(expected.length));
    }

    @Test
    public void fallbacksForSizeModeAlignAndEmptyImage() throws Exception {
        connect();
        call("PrintInit");
        // Out-of-range size 9 and mode 2 fall back to GS ! 0 and ESC E 0.
        call("SetTextSize", 9);
        call("SetTextMode", 2);
        // With the HRI flag false, GS H 0 is sent. Alignment 7 leaves only the centring command,
        // and the height of 300 comes out as 44. The data length is 3, for "{B" plus "1".
        call("PrintOneCode", "1", false, 300, 2, 7);
        // An empty image string adds no bytes, so the stream ends with the barcode's line feed.
        call("PrintPicture", "", 8, 1, 0);
        call("StartPrint");
        byte[] expected = bytes(0x1B, 0x40, 0x1D, 0x21, 0, 0x1B, 0x45, 0, 0x1D, 0x48, 0,
                0x1B, 0x61, 1, 0x1D, 0x68, 44, 0x1D, 0x77, 2, 0x1D, 0x6B, 73, 3, '{', 'B', '1', 0x0A);
        assertArrayEquals(expected, awaitWritten(expected.length));
    }

    @Test
    public void printCallsDoNothingUntilConnectedAndInitialised() throws Exception {
        // Before any printer is connected, these calls write nothing.
        call("PrintInit");
        call("PrintTextLeft", "x");
        call("StartPrint");
        connect();
        // After connecting but without PrintInit, printing still writes nothing; the 200 ms wait
        // gives any stray write time to show up.
        call("PrintTextLeft", "x");
        call("StartPrint");
        Thread.sleep(200);
        assertEquals(0, UsbPrinter.written().length);
    }

    @Test
    public void destroyDisconnectsAndStopsListening() throws Exception {
        UsbDevice device = connect();
        Printer printer = PribeLorModule.curPrinter;
        call("PribeLorDestroy");
        idle();
        assertNull(PribeLorModule.curPrinter);
        assertFalse(printer.isConnected());
        // A connection opened later, outside the module, must not become curPrinter, which shows
        // that destroy also stopped the module listening for connections.
        Printer later = Printer.connect(new UsbPrinterDevice(device));
        await(later::isConnected);
        idle();
        assertNull(PribeLorModule.curPrinter);
        later.disconnect();
    }

    @Test
    public void destroyStopsTheSearchTimer() throws Exception {
        call("StartConnect");
        call("PribeLorDestroy");
        UsbPrinter.attach("/dev/bus/usb/001/002", 0x0483, 0x5720, true);
        // Ten seconds of virtual main-looper time would let a still-running search find the newly
        // attached device; curPrinter staying null shows that destroy cancelled it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(500);
        idle();
        assertNull(PribeLorModule.curPrinter);
    }
}
