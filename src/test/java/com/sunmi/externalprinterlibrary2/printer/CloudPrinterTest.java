package com.sunmi.externalprinterlibrary2.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.sunmi.externalprinterlibrary2.ConnectCallback;
import com.sunmi.externalprinterlibrary2.ResultCallback;
import com.sunmi.externalprinterlibrary2.SearchMethod;
import com.sunmi.externalprinterlibrary2.SunmiPrinterManager;
import com.sunmi.externalprinterlibrary2.style.AlignStyle;
import com.sunmi.externalprinterlibrary2.style.BarcodeType;
import com.sunmi.externalprinterlibrary2.style.CloudPrinterStatus;
import com.sunmi.externalprinterlibrary2.style.ErrorLevel;
import com.sunmi.externalprinterlibrary2.style.FontType;
import com.sunmi.externalprinterlibrary2.style.HriStyle2;
import com.sunmi.externalprinterlibrary2.style.RotationStyle;
import com.sunmi.externalprinterlibrary2.style.ShapeStyle;
import com.sunmi.externalprinterlibrary2.style.HriStyle;
import com.sunmi.externalprinterlibrary2.style.ImageAlgorithm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import testsupport.CloudPrinterDevice;
import testsupport.UsbPrinter;

@RunWith(RobolectricTestRunner.class)
public class CloudPrinterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final CloudPrinterDevice device = new CloudPrinterDevice();

    @After
    public void close() throws Exception {
        device.close();
    }

    private CloudPrinter connect() throws Exception {
        device.listen(0);
        CloudPrinter printer = CloudPrinterBuilder.buildPrinter("127.0.0.1", "127.0.0.1", device.port());
        printer.connect(context, new ConnectCallback() {
            @Override public void onConnect() { results.add("connect"); }
            @Override public void onFailed(String message) { results.add("failed " + message); }
            @Override public void onDisConnect() { results.add("disconnect"); }
        });
        return printer;
    }

    private String print(CloudPrinter printer) throws Exception {
        printer.commitTransBuffer(new ResultCallback() {
            @Override public void onComplete() { results.add("complete"); }
            @Override public void onFailed(CloudPrinterStatus status) { results.add("failed " + status); }
        });
        return results.poll(30, TimeUnit.SECONDS);
    }

    @Test
    public void receiptIsSentAsEscPos() throws Exception {
        CloudPrinter printer = connect();
        assertEquals("connect", results.poll(10, TimeUnit.SECONDS));
        Bitmap black = Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        printer.initStyle();
        printer.setBoldMode(true);
        printer.setAlignment(AlignStyle.CENTER);
        printer.setCharacterSize(2, 3);
        printer.appendText("A票");
        printer.printBarcode("12", BarcodeType.CODE128, 2, 80, HriStyle.BELOW);
        printer.printQrcode("Q", 4, ErrorLevel.H);
        printer.printImage(black, ImageAlgorithm.DITHERING);
        printer.lineFeed(3);
        printer.postCutPaper(true, 10);
        assertEquals("complete", print(printer));

        ByteArrayOutputStream want = new ByteArrayOutputStream();
        want.write(new byte[]{0x1B, 0x61, 0, 0x1B, 0x47, 0, 0x1B, 0x2D, 0, 0x1D, 0x42, 0, 0x1B, 0x7B, 0, 0x1B, 0x32,
                0x1B, 0x47, 1, 0x1B, 0x61, 1,
                0x1D, 0x28, 0x45, 3, 0, 6, 0, 2, 0x1D, 0x28, 0x45, 3, 0, 6, 1, 3,
                'A', (byte) 0xC6, (byte) 0xB1,
                0x1D, 0x77, 2, 0x1D, 0x68, 80, 0x1D, 0x48, 2, 0x1D, 0x6B, 73, 4, '{', 'B', '1', '2',
                0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 4, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 51,
                0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x50, 0x30, 'Q', 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30,
                0x1D, 0x76, 0x30, 0, 1, 0, 1, 0, (byte) 0xFF,
                0x1B, 0x64, 3, 0x1D, 0x56, 65, 10});
        assertArrayEquals(want.toByteArray(), device.data());
    }

    @Test
    public void labelIsSentAsTspl() throws Exception {
        CloudPrinter printer = connect();
        assertEquals("connect", results.poll(10, TimeUnit.SECONDS));
        Bitmap black = Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        printer.sendTSPLData("SOUND 1,100\r\n");
        printer.initLabelStyle(40, 30, 2, 0, true, false);
        printer.renderText("AB", 10, 20, FontType.ASCII_12x24, RotationStyle.ROTATION_0, 1, 1, AlignStyle.LEFT, true);
        printer.renderBarCode("123", 10, 60, BarcodeType.CODE128, 2, 50, HriStyle2.MID, RotationStyle.ROTATION_90);
        printer.renderQrCode("Q", 200, 20, ErrorLevel.M, 4, RotationStyle.ROTATION_0);
        printer.renderBitmap(black, 5, 5, 0);
        printer.renderArea(ShapeStyle.RECT_WHITE, 0, 0, 100, 50, 2);
        printer.printLabel(2, false);
        assertEquals("complete", print(printer));

        String want = "SOUND 1,100\r\nSIZE 40 mm,30 mm\r\nGAP 2 mm,0 mm\r\nREFERENCE 0,0\r\nDIRECTION 0\r\n"
                + "SET CUTTER OFF\r\nCLS\r\nTEXT 10,20,\"TSS24.BF2\",0,1,1,1,\"AB\"\r\nREVERSE 10,20,24,24\r\n"
                + "BARCODE 10,60,\"128\",50,2,90,2,4,\"123\"\r\nQRCODE 200,20,M,4,A,0,\"Q\"\r\n"
                + "BITMAP 5,5,1,1,0,\0\r\nBOX 0,0,100,50,2\r\nSET PEEL OFF\r\nPRINT 2\r\n";
        assertEquals(want, new String(device.data(), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void printerReachedByIpMustAnswerA13CharSerial() throws Exception {
        device.sn = "N411P0001";
        connect();
        assertEquals("failed Invalid printer!", results.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void stableFirmwareRepliesAndPaperOut() throws Exception {
        device.stable = true;
        device.jobState = 1;
        device.status = 0x02;
        CloudPrinter printer = connect();
        assertEquals("connect", results.poll(10, TimeUnit.SECONDS));
        printer.appendText("x");
        assertEquals("failed OUT_PAPER", print(printer));
    }

    private final BlockingQueue<CloudPrinter> found = new LinkedBlockingQueue<>();

    /** Connects the printer found first and waits for the result, running the main looper. */
    private CloudPrinter connectFound() throws Exception {
        CloudPrinter printer = found.poll(10, TimeUnit.SECONDS);
        printer.connect(context, new ConnectCallback() {
            @Override public void onConnect() { results.add("connect"); }
            @Override public void onFailed(String message) { results.add("failed " + message); }
            @Override public void onDisConnect() { results.add("disconnect"); }
        });
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return printer;
    }

    @Test
    @Config(shadows = {UsbPrinter.Connection.class, UsbPrinter.Manager.class})
    public void usbPrinterConnectsOnceAllowed() throws Exception {
        UsbPrinter.attach("/dev/bus/usb/001/002", 0x324F, 0x5501, false);
        SunmiPrinterManager.getInstance().searchCloudPrinter(context, SearchMethod.USB, found::add);
        CloudPrinter printer = connectFound();
        assertEquals("CloudPrint_21761", printer.getCloudPrinterInfo().name);
        assertEquals("connect", results.poll());
        printer.release(context);
        assertEquals("[disconnect]", results.toString());
    }

    @Test
    public void bluetoothPrinterFoundByDiscoveryConnects() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice bt = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(bt).setName("CloudPrint_0001");
        shadowOf(bt).setBondState(BluetoothDevice.BOND_BONDED);
        ShadowBluetoothSocket socket = shadowOf(bt.createRfcommSocketToServiceRecord(null));
        Thread serving = new Thread(() -> {
            try {
                device.serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
            } catch (IOException ignored) {
            }
        });
        serving.setDaemon(true);
        serving.start();
        SunmiPrinterManager.getInstance().searchCloudPrinter(context, SearchMethod.BT, found::add);
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, bt));
        shadowOf(Looper.getMainLooper()).idle();
        CloudPrinter printer = connectFound();
        assertEquals("00:11:22:33:44:55", printer.getCloudPrinterInfo().mac);
        assertEquals("connect", results.poll());
        assertTrue(printer.isConnected());
        printer.appendText("x");
        assertEquals("complete", print(printer));
        assertArrayEquals(new byte[]{'x'}, device.data());
    }
}
