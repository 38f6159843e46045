/*
 * Drives CyreRelModule's printer tags through UniHost under Robolectric. A test calls CyreRelInit
 * with a tag and connects over TCP to a TcpPrinter, or over USB to a device attached through the
 * shadowed UsbPrinter classes. It then sends a receipt or label job and compares the exact bytes
 * received with RECEIPT or LABEL. The SunMiPrinter tag is checked instead by the call list
 * recorded on PrinterSdk's built-in printer. Outcomes are read from host events: callback events
 * carry a code, and global GPLogEvent events carry log text. The tests pass the same tag in
 * varying letter case and expect the same printer each time.
 */
package com.hk.cyrerel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sunmi.printerx.PrinterSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.dcloud.host.HostActivity;
import io.dcloud.host.HostEvent;
import io.dcloud.host.UniHost;
import devices.TcpPrinter;
import devices.UsbPrinter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbPrinter.Connection.class, UsbPrinter.Manager.class})
public class CyreRelModuleTest {
    // Encoding used for the barcode data and the label text in the expected bytes.
    private static final Charset GBK = Charset.forName("GBK");
    /** An 8x1 picture, left half black. */
    private static final String PICTURE = picture();
    // JUnit creates a new test instance per test, so each test gets its own activity and event
    // list.
    private final UniHost host = Robolectric.buildActivity(HostActivity.class).setup().get().host;

    // Produces the base64 PNG that PicturePicture-style calls take: 8x1 ARGB filled white, pixels
    // 0 to 3 set black, encoded with NO_WRAP so the string has no line breaks.
    private static String picture() {
        Bitmap bmp = Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        for (int x = 0; x < 4; x++) bmp.setPixel(x, 0, Color.BLACK);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    // Object varargs let booleans and ints go into the JSON array as JSON values rather than
    // strings.
    private void call(String method, Object... args) {
        host.call("CyreRelModule", method, JSON.toJSONString(args));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The code that the call's callback gives; a printer's log event may arrive at the same time. */
    private String code(String method, String tag) {
        // Only events added after this count are searched, so an older callback cannot be mistaken
        // for this call's answer.
        List<HostEvent> events = host.instance.events;
        int before = events.size();
        call(method, "cb", tag);
        // Takes the first callback and skips any log event; orElseThrow fails the test if the call
        // produced no callback.
        HostEvent answer = events.subList(before, events.size()).stream()
                .filter(e -> e.kind.equals("callback")).findFirst().orElseThrow();
        return ((JSONObject) answer.data).getString("code");
    }

    // Log texts in arrival order; several tests compare the whole list, so any extra log fails
    // them.
    private List<String> logs() {
        List<String> out = new ArrayList<>();
        for (HostEvent e : host.instance.events) {
            if (e.kind.equals("global") && e.name.equals("GPLogEvent")) out.add((String) ((java.util.Map<?, ?>) e.data).get("log"));
        }
        return out;
    }

    // Up to 250 rounds of idle plus a 20 ms sleep, about 5 s, before the assertion fails.
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    // Each int is cast to its low 8 bits, so values up to 0xFF can be written without byte casts.
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    // The order of these calls fixes the order of segments in RECEIPT; each call passes the tag as
    // its last argument.
    private void receipt(String tag) {
        call("PrintInit", tag);
        call("PrintText", "汉A", true, 1, 30, 1, 1, tag);
        call("PrintOneCode", "123", 2, 80, 2, 1, tag);
        call("PrintQRCode", "QR", 4, 1, tag);
        call("PrintPicture", PICTURE, 1, 0, 0, tag);
        call("AddFeedLine", 3, tag);
        call("AddCutterPaperFeeding", 1, 10, tag);
        call("PrintDividingLine", 1, 2, tag);
        call("StartPrint", tag);
    }

    /** The ESC/POS bytes of receipt(). */
    private static final byte[] RECEIPT = concat(
            bytes(0x1B, 0x40),
            bytes(0x1B, 0x33, 0, 0x1B, 0x61, 1, 0x1B, 0x21, 0x09, 0x1D, 0x21, 0x11, 0x1D, 0x42, 0),
            "汉A\r\n".getBytes(Charset.forName("GB2312")), bytes(0x1B, 0x40),
            bytes(0x1B, 0x61, 1, 0x1D, 0x48, 2, 0x1D, 0x77, 2, 0x1D, 0x68, 80, 0x1D, 0x6B, 73, 5),
            "{B123".getBytes(GBK), bytes(0x1B, 0x40),
            bytes(0x1B, 0x61, 1, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 4, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x33,
                    0x1D, 0x28, 0x6B, 5, 0, 0x31, 0x50, 0x30, 'Q', 'R', 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30, 0x1B, 0x40),
            bytes(0x1B, 0x61, 1, 0x1D, 0x76, 0x30, 0, 1, 0, 1, 0, 0xF0, 0x1B, 0x61, 0),
            bytes(0x1B, 0x64, 3, 0x1D, 0x56, 0x42, 10));

    @Test
    public void hprtPrinterPrintsAReceiptOverWifiAndUsb() throws Exception {
        // Initialized with a lower-case tag, then used below as "HPRTPrinter" and "HprtPrinter".
        call("CyreRelInit", "hprtprinter");
        try (TcpPrinter printer = new TcpPrinter(0)) {
            call("StartConnectWifi", printer.address(), "HPRTPrinter");
            assertEquals("1", code("IsConnect", "HPRTPrinter"));
            receipt("HprtPrinter");
            // The same RECEIPT bytes are expected over WiFi here and over USB below.
            assertArrayEquals(RECEIPT, printer.received(RECEIPT.length));
        }
        UsbDevice usb = UsbPrinter.attach("/dev/bus/usb/001/003", 0x0FE6, 0x811E, false);
        call("StartConnect", "HPRTPrinter");
        assertEquals("1", code("IsConnect", "HPRTPrinter"));
        receipt("HPRTPrinter");
        // The USB job must match the WiFi job byte for byte.
        assertArrayEquals(RECEIPT, UsbPrinter.written());
        call("CloseConnect", "HPRTPrinter");
        assertEquals("-1", code("IsConnect", "HPRTPrinter"));
        // Exactly one log per successful connection; printing and CloseConnect add none.
        assertEquals(Arrays.asList("WIFI方式连接成功", "USB连接成功"), logs());
        // once closed, unplugging that USB printer leaves a later WiFi printer connected
        try (TcpPrinter printer = new TcpPrinter(0)) {
            call("StartConnectWifi", printer.address(), "HPRTPrinter");
            // Detaching the already-closed USB device must leave the newer WiFi connection intact,
            // so IsConnect still answers "1".
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, usb));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("1", code("IsConnect", "HPRTPrinter"));
        }
    }

    @Test
    public void sunMiPrinterSendsTheReceiptToTheLineApi() {
        call("CyreRelInit", "SunMiPrinter");
        // This tag connects with no address argument.
        call("StartConnect", "SunMiPrinter");
        assertEquals("1", code("IsConnect", "sunmiprinter"));
        receipt("SunMiPrinter");
        call("OpenDrawer", "SunMiPrinter");
        call("CloseConnect", "SunMiPrinter");
        assertEquals("-1", code("IsConnect", "SunMiPrinter"));
        // The recorded calls must match in order, ending with the drawer call from OpenDrawer;
        // printBitmap reports the 8x1 size of PICTURE.
        assertEquals(Arrays.asList(
                "initLine align=CENTER", "addText 汉A size=30 bold=true",
                "printBarCode 123 dotWidth=2 barHeight=80 readable=POS_TWO align=CENTER",
                "printQrCode QR dot=4 align=CENTER",
                "printBitmap 8x1 algorithm=BINARIZATION value=200 align=CENTER",
                "printDividingLine EMPTY 3", "printDividingLine DOTTED 2", "autoOut", "open"),
                PrinterSdk.getInstance().builtIn.calls);
        // The drawer result log carries the text "drawer opened".
        assertTrue(logs().contains("商米打开钱箱结果:drawer opened"));
    }

    // For example, LabelInit 40, 30, 2 appears as SIZE 40 mm,30 mm and GAP 2 mm,0 mm, and the text
    // at 10,10 appears as TEXT 10,10 in LABEL.
    private void label(String tag) {
        call("LabelInit", 40, 30, 2, tag);
        call("PrintText_Label", 10, 10, "标签", 2, tag);
        call("PrintOneCode_Label", 10, 60, "123", 50, tag);
        call("PrintQRCode_Label", 10, 120, "QR", 4, tag);
        call("PrintPicture_Label", 200, 10, PICTURE, 8, tag);
        call("StartPrint_Label", tag);
    }

    // TSPL text in GBK; the single raw byte between the BITMAP header and the PRINT line is the
    // picture data.
    private static final byte[] LABEL = concat(("\r\nSIZE 40 mm,30 mm\r\nGAP 2 mm,0 mm\r\nDIRECTION 0,0\r\n"
            + "REFERENCE 0,0\r\nDENSITY 4\r\nSET TEAR ON\r\nCLS\r\nTEXT 10,10,\"TSS24.BF2\",0,2,2,\"标签\"\r\n"
            + "BARCODE 10,60,\"128\",50,1,0,2,2,\"123\"\r\nQRCODE 10,120,H,4,A,0,\"QR\"\r\nBITMAP 200,10,1,1,0,").getBytes(GBK),
            bytes(0x0F), "\r\nPRINT 1,1\r\nSOUND 2,100\r\n".getBytes(GBK));

    @Test
    public void gpLabelPrinterSendsATsplLabelOverIpAndUsb() throws Exception {
        call("CyreRelInit", "GPLabelPrinter");
        // Port 9100 is fixed here because StartConnect_LabelIP is given only the IP.
        try (TcpPrinter printer = new TcpPrinter(9100)) {
            call("StartConnect_LabelIP", "127.0.0.1", "GPLabelPrinter");
            // Connection is asynchronous, and the success log is matched by its prefix only.
            await(() -> logs().stream().anyMatch(l -> l.startsWith("连接成功")));
            assertEquals("1", code("IsConnect_Label", "GPLabelPrinter"));
            label("gplabelprinter");
            assertArrayEquals(LABEL, printer.received(LABEL.length));
            // The print-success log is awaited before CloseConnect_Label is called.
            await(() -> logs().contains("打印成功"));
            call("CloseConnect_Label", "GPLabelPrinter");
        }
        UsbPrinter.attach("/dev/bus/usb/001/004", 26728, 512, false);
        call("StartConnect_LabelUSB", "GPLabelPrinter");
        // The USB label connection completes later, so IsConnect_Label is polled, and each poll
        // makes a new host call.
        await(() -> "1".equals(code("IsConnect_Label", "GPLabelPrinter")));
        label("GPLabelPrinter");
        // USB bytes arrive asynchronously; the test waits for the full length before comparing.
        await(() -> UsbPrinter.written().length == LABEL.length);
        assertArrayEquals(LABEL, UsbPrinter.written());
        call("CloseConnect_Label", "GPLabelPrinter");
        assertEquals("-1", code("IsConnect_Label", "GPLabelPrinter"));
    }

    @Test
    public void unknownTagsMissingConnectionsAndEmptyDataAreSkipped() throws Exception {
        // An unknown tag answers "-1" for both receipt and label connection checks.
        call("CyreRelInit", "NoSuchPrinter");
        assertEquals("-1", code("IsConnect", "NoSuchPrinter"));
        assertEquals("-1", code("IsConnect_Label", "NoSuchPrinter"));
        call("CyreRelInit", "HPRTPrinter");
        // Before any connection, print calls send nothing and log nothing.
        call("PrintText", "x", false, 0, 0, 0, 0, "HPRTPrinter");
        call("StartPrint", "HPRTPrinter");
        assertEquals(List.of(), logs());
        try (TcpPrinter printer = new TcpPrinter(0)) {
            call("StartConnectWifi", printer.address(), "HPRTPrinter");
            call("PrintInit", "HPRTPrinter");
            // Empty text, barcode, QR and picture data add no bytes; only PrintInit and
            // AddFeedLine 1 reach the printer, which are the five bytes asserted below.
            call("PrintText", "", false, 0, 0, 0, 0, "HPRTPrinter");
            call("PrintOneCode", "", 2, 80, 2, 1, "HPRTPrinter");
            call("PrintQRCode", "", 4, 1, "HPRTPrinter");
            call("PrintPicture", "", 1, 0, 0, "HPRTPrinter");
            // Makes Robolectric's BitmapFactory return null for non-image bytes, so the next
            // PrintPicture hits the decode-failure path and must add nothing.
            ShadowBitmapFactory.setAllowInvalidImageData(false);
            call("PrintPicture", Base64.encodeToString("not an image".getBytes(GBK), Base64.NO_WRAP), 1, 0, 0, "HPRTPrinter");
            call("AddFeedLine", 1, "HPRTPrinter");
            call("StartPrint", "HPRTPrinter");
            assertArrayEquals(bytes(0x1B, 0x40, 0x1B, 0x64, 1), printer.received(5));
            // A second StartPrint with no new content yields the 打印失败 log.
            call("StartPrint", "HPRTPrinter");
            assertEquals(Arrays.asList("WIFI方式连接成功", "打印失败"), logs());
        }
        // no printer listens on port 1 (a closed port of the ephemeral range may connect to itself)
        call("StartConnectWifi", "127.0.0.1:1", "HPRTPrinter");
        // The failed WiFi connect is the third log, after the earlier connection log and the
        // print-failure log.
        assertEquals("WIFI方式连接失败", logs().get(2));
        assertEquals("-1", code("IsConnect", "HPRTPrinter"));
    }
}
