/*
 * Drives CyreRelModule with the SunMiCloudPrinter tag, which call() appends to every argument
 * list, against a CloudPrinterDevice. The device is reached over LAN on port 9100, over USB
 * through the UsbPrinter shadows, or over Bluetooth through its Discovery shadow. Its data()
 * returns the bytes it was sent, and its sn, firmware, stable, jobState and status fields change
 * its replies. Receipt jobs are compared as ESC/POS bytes with INIT_STYLE before each element.
 * Label jobs are compared as TSPL text decoded as ISO-8859-1. Outcomes come from the IsConnect
 * callback code and from GPLogEvent logs awaited with awaitLog.
 */
package com.hk.cyrerel.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.dcloud.host.HostActivity;
import io.dcloud.host.HostEvent;
import devices.CloudPrinterDevice;
import devices.UsbPrinter;

/** CyreRelModule with tag "SunMiCloudPrinter", through the uni-app host; the LAN printer is on 127.0.0.1:9100. */
@RunWith(RobolectricTestRunner.class)
public class SunMiCloudPrinterTest {
    /** An 8x1 black PNG. */
    private static final String BLACK = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAABCAAAAADGa7CfAAAAC0lEQVR4nGNggAIAAAkAAftSuKkAAAAASUVORK5CYII=";
    /**
     * Expected in the receipt output before each of the text, barcode, QR code and picture
     * segments.
     */
    private static final byte[] INIT_STYLE = {0x1B, 0x61, 0, 0x1B, 0x47, 0, 0x1B, 0x2D, 0, 0x1D, 0x42, 0, 0x1B, 0x7B, 0, 0x1B, 0x32};
    /**
     * A new device per test, closed in close() after each test.
     */
    private final CloudPrinterDevice device = new CloudPrinterDevice();
    private HostActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Because call appends the tag, CyreRelInit receives only "SunMiCloudPrinter".
        call("CyreRelInit");
    }

    @After
    public void close() throws IOException {
        device.close();
    }

    /**
     * Tests pass only the method's own arguments; the tag is always added last.
     */
    private Object call(String method, Object... args) {
        List<Object> list = new ArrayList<>(Arrays.asList(args));
        list.add("SunMiCloudPrinter");
        return activity.host.call("CyreRelModule", method, JSON.toJSONString(list));
    }

    /**
     * Assumes IsConnect's callback is the newest event; unlike the other test classes, no looper
     * idle happens here.
     */
    private String isConnect() {
        call("IsConnect", "cb");
        List<HostEvent> events = activity.host.instance.events;
        return ((JSONObject) events.get(events.size() - 1).data).getString("code");
    }

    private List<String> logs() {
        List<String> logs = new ArrayList<>();
        for (HostEvent e : activity.host.instance.events) {
            // Matches on the event name only, not on its kind.
            if ("GPLogEvent".equals(e.name)) logs.add((String) ((java.util.Map<?, ?>) e.data).get("log"));
        }
        return logs;
    }

    /** Runs the main looper until the log line arrives (20 s at most). */
    private void awaitLog(String log) throws InterruptedException {
        // Up to 1000 rounds of idle plus a 20 ms sleep.
        for (int i = 0; i < 1000 && !logs().contains(log); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(logs() + " lacks " + log, logs().contains(log));
    }

    private void connectLan() throws Exception {
        // The listener must be up before StartConnectWifi, which is given only the IP and must
        // find port 9100.
        device.listen(9100);
        call("StartConnectWifi", "127.0.0.1");
        awaitLog("商米云连接成功");
    }

    @Test
    public void connectOverLan() throws Exception {
        assertEquals("-1", isConnect());
        connectLan();
        assertEquals("1", isConnect());
        call("CloseConnect");
        assertEquals("-1", isConnect());
        assertTrue(logs().contains("商米云已断开连接"));
    }

    @Test
    @Config(shadows = {UsbPrinter.Connection.class, UsbPrinter.Manager.class})
    public void connectOverUsb() throws Exception {
        // The device is attached before StartConnect so the connect can find it.
        UsbPrinter.attach("/dev/bus/usb/001/002", 0x324F, 0x02, false);
        call("StartConnect");
        awaitLog("商米云连接成功");
        assertEquals("1", isConnect());
        call("CloseConnect");
        assertEquals("-1", isConnect());
        // A USB session must log exactly one disconnect, not one per layer.
        assertEquals(1, logs().stream().filter("商米云已断开连接"::equals).count());
    }

    @Test
    @Config(shadows = CloudPrinterDevice.Discovery.class)
    public void connectOverBluetooth() throws Exception {
        // Registers the address that StartConnectBT is given on the next line.
        device.bluetooth("00:11:22:33:44:55");
        call("StartConnectBT", "00:11:22:33:44:55");
        awaitLog("商米云连接成功");
        assertEquals("1", isConnect());
        call("CloseConnect");
        assertEquals("-1", isConnect());
    }

    @Test
    public void receiptIsSentAsEscPos() throws Exception {
        connectLan();
        call("PrintInit");
        call("PrintText", "A票", true, 1, 0, 2, 3);
        call("PrintOneCode", "12", 80, 2, 2, 1);
        call("PrintQRCode", "Q", 4, 0);
        call("PrintPicture", BLACK, 0, 0, 0);
        call("AddFeedLine", 3);
        call("AddCutterPaperFeeding", 1, 10);
        call("PrintDividingLine", 0, 0);
        call("StartPrint");
        awaitLog("打印成功");

        ByteArrayOutputStream want = new ByteArrayOutputStream();
        want.write(INIT_STYLE);
        // The barcode "12" is sent as the characters {B followed by the digits, so its length byte
        // is 4.
        want.write(new byte[]{0x1B, 0x47, 1, 0x1B, 0x61, 1,
                0x1D, 0x28, 0x45, 3, 0, 6, 0, 2, 0x1D, 0x28, 0x45, 3, 0, 6, 1, 3, 'A', (byte) 0xC6, (byte) 0xB1});
        want.write(INIT_STYLE);
        want.write(new byte[]{0x1B, 0x61, 1, 0x1D, 0x77, 2, 0x1D, 0x68, 80, 0x1D, 0x48, 2, 0x1D, 0x6B, 73, 4, '{', 'B', '1', '2'});
        want.write(INIT_STYLE);
        want.write(new byte[]{0x1B, 0x61, 0, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 4, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 51,
                0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x50, 0x30, 'Q', 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30});
        want.write(INIT_STYLE);
        // The feed and cutter bytes follow the picture segment directly, with no INIT_STYLE
        // between them.
        want.write(new byte[]{0x1B, 0x61, 0, 0x1D, 0x76, 0x30, 0, 1, 0, 1, 0, (byte) 0xFF, 0x1B, 0x64, 3, 0x1D, 0x56, 65, 10});
        assertArrayEquals(want.toByteArray(), device.data());
    }

    @Test
    public void labelIsSentAsTspl() throws Exception {
        connectLan();
        // Raw TSPL passed here appears verbatim at the start of the output.
        call("sendTSPLData", "SOUND 1,100\r\n");
        // Width 40, height 30 and gap 2 become SIZE 40 mm,30 mm and GAP 2 mm,0 mm.
        call("initLabelStyle", 40, 30, 2, 0, 1, 0);
        // Prefixed names such as AlignStyle.CENTER are accepted: GBK_16x16 becomes TSS16.BF2,
        // ROTATION_90 becomes 90, and the final 1 adds the REVERSE line.
        call("renderText", "AB", 10, 20, "GBK_16x16", "ROTATION_90", 2, 1, "AlignStyle.CENTER", 1);
        call("renderBarCode", "123", 10, 60, "BarcodeType.CODE128", 2, 50, "MID", "ROTATION_0");
        call("renderQrCode", "Q", 200, 20, "M", 4, "ROTATION_0");
        call("renderBitmap", BLACK, 5, 5, 0);
        // RECT_WHITE with 0,0,100,50,2 becomes BOX 0,0,100,50,2.
        call("renderArea", "RECT_WHITE", 0, 0, 100, 50, 2);
        call("printLabel", 2, 0);
        call("StartPrint");
        awaitLog("打印成功");
        // ISO-8859-1 maps each byte to one char, so the single raw bitmap byte survives the string
        // comparison.
        assertEquals("SOUND 1,100\r\nSIZE 40 mm,30 mm\r\nGAP 2 mm,0 mm\r\nREFERENCE 0,0\r\nDIRECTION 0\r\n"
                + "SET CUTTER OFF\r\nCLS\r\nTEXT 10,20,\"TSS16.BF2\",90,2,1,2,\"AB\"\r\nREVERSE 10,20,32,16\r\n"
                + "BARCODE 10,60,\"128\",50,2,0,2,4,\"123\"\r\nQRCODE 200,20,M,4,A,0,\"Q\"\r\n"
                + "BITMAP 5,5,1,1,0,\0\r\nBOX 0,0,100,50,2\r\nSET PEEL OFF\r\nPRINT 2\r\n",
                new String(device.data(), StandardCharsets.ISO_8859_1));
    }

    /** Unknown style names keep the defaults; empty barcode, QR and picture data add nothing. */
    @Test
    public void unknownNamesKeepDefaultsAndEmptyDataIsSkipped() throws Exception {
        connectLan();
        // "CENTER" without the AlignStyle prefix is not recognized: the TEXT line gets 1 where
        // AlignStyle.CENTER gave 2, with the default TSS24.BF2 font and rotation 0.
        call("renderText", "AB", 0, 0, "bogus", "bogus", 1, 1, "CENTER", 0);
        // EAN13 is not a recognized name here, so the output falls back to UPCA.
        call("renderBarCode", "1", 0, 0, "EAN13", 1, 10, "bogus", "bogus");
        call("renderQrCode", "Q", 0, 0, "X", 1, "bogus");
        call("renderArea", "bogus", 0, 0, 5, 5, 1);
        call("renderBitmap", "", 0, 0, 0);
        call("PrintOneCode", "", 80, 2, 2, 1);
        call("PrintQRCode", "", 4, 0);
        call("PrintPicture", "", 0, 0, 0);
        call("StartPrint");
        awaitLog("打印成功");
        // Unknown names give UPCA, QR level L and BAR; the empty bitmap, barcode, QR and picture
        // calls add nothing, not even INIT_STYLE.
        assertEquals("TEXT 0,0,\"TSS24.BF2\",0,1,1,1,\"AB\"\r\nBARCODE 0,0,\"UPCA\",10,0,0,1,2,\"1\"\r\n"
                + "QRCODE 0,0,L,1,A,0,\"Q\"\r\nBAR 0,0,5,5\r\n", new String(device.data(), StandardCharsets.ISO_8859_1));
    }

    /** A printer reached by IP must answer a 13-character serial; until one connects, jobs send nothing. */
    @Test
    public void wrongSerialLeavesThePrinterUnconnected() throws Exception {
        // The nine-character serial is shorter than the 13 characters required.
        device.sn = "N411P0001";
        device.listen(9100);
        call("StartConnectWifi", "127.0.0.1");
        awaitLog("商米云连接失败");
        assertEquals("-1", isConnect());
        call("PrintText", "x", false, 0, 0, 1, 1);
        call("StartPrint");
        call("CloseConnect");
        // Only the failure log appears: printing and CloseConnect without a connection log
        // nothing.
        assertEquals("[商米云连接失败]", logs().toString());
        assertEquals(0, device.data().length);
    }

    /** Stable firmware answers in its own reply formats; a job that never ends reports the printer's state. */
    @Test
    public void stableFirmwareAndPaperOut() throws Exception {
        // With these device settings, the job is expected to end in failure with OUT_PAPER named
        // in the log.
        device.stable = true;
        device.jobState = 1;
        device.status = 0x02;
        connectLan();
        call("PrintText", "x", false, 0, 0, 1, 1);
        call("StartPrint");
        awaitLog("打印失败，打印机状态：OUT_PAPER");
    }

    /** An NT311S below firmware 3.38.0 is not stable, so jobs use the old formats that it answers. */
    @Test
    public void nt311sBelow338KeepsTheOldFormats() throws Exception {
        // Firmware 2.60.0 is below 3.38.0, so this NT311S is treated as not stable.
        device.firmware = "NT311S/2.60.0";
        connectLan();
        call("PrintText", "x", false, 0, 0, 1, 1);
        call("StartPrint");
        awaitLog("打印成功");
    }
}
