package com.printer.sdk2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbDevice;
import android.os.Looper;

import com.printer.sdk2.model.UsbPrinterDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import devices.UsbPrinter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbPrinter.Connection.class, UsbPrinter.Manager.class})
public class PrinterTest {
    private final List<String> heard = new ArrayList<>();
    private final ConnectionListener listener = new ConnectionListener() {
        @Override
        public void onPrinterConnected(Printer printer) {
            heard.add("connected");
        }

        @Override
        public void onPrinterDisconnect(Printer printer) {
            heard.add("disconnect");
        }

        @Override
        public void onPrinterConnectFail(Printer printer) {
            heard.add("fail");
        }
    };
    private Printer printer;
    private UsbDevice device;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PrinterContentProvider.class, "dalranix.liansuo.psdk");
        device = UsbPrinter.attach("/dev/bus/usb/001/003", 0x0483, 0x5720, false);
    }

    @After
    public void tearDown() {
        Printer.removeConnectionListener(listener);
        if (printer != null) printer.disconnect();
    }

    private void awaitConnected() throws InterruptedException {
        for (int i = 0; i < 1000 && !printer.isConnected(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(printer.isConnected());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDeviceIsConnectedOnceAndTheResultReachesAListenerAddedAfterConnect() throws Exception {
        printer = Printer.connect(new UsbPrinterDevice(device));
        assertSame(printer, Printer.connect(new UsbPrinterDevice(device)));
        Printer.addConnectionListener(listener);
        Printer.addConnectionListener(listener);
        awaitConnected();
        assertEquals(List.of("connected"), heard);
        assertEquals(List.of(printer), Printer.getConnectedPrinters());
    }
}
