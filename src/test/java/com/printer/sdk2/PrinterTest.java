/*
 * Robolectric tests for the printer SDK's connection layer. Printer.connect hands back one shared
 * Printer per device and reports the result to registered ConnectionListeners on the main looper.
 * The first test records those callbacks in heard and checks the connected-printers list. The
 * second builds a PrinterConnection over piped streams to check that a reply which a
 * read-until-timeout command has already collected stays with that command after another command
 * is sent. tearDown removes the listener and disconnects the printer, so listener state and
 * connections do not carry over between tests.
 */
package com.printer.sdk2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbDevice;
import android.os.Looper;

import com.printer.sdk2.command.Cmd;
import com.printer.sdk2.model.UsbPrinterDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import devices.UsbPrinter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbPrinter.Connection.class, UsbPrinter.Manager.class})
public class PrinterTest {
    private final List<String> heard = new ArrayList<>();
    // Records each callback by name in arrival order, so tests can assert both which callbacks
    // fired and how many times.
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
        // Registers the SDK's content provider under its authority before any connection is made,
        // and attaches a printer without permission granted.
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
            // Connecting finishes on another thread, so the loop sleeps between looper drains, for
            // up to about ten seconds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(printer.isConnected());
        // One more drain delivers listener callbacks posted after the connected state became
        // visible.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDeviceIsConnectedOnceAndTheResultReachesAListenerAddedAfterConnect() throws Exception {
        printer = Printer.connect(new UsbPrinterDevice(device));
        // A second connect for the same device returns the same Printer instead of opening another
        // connection.
        assertSame(printer, Printer.connect(new UsbPrinterDevice(device)));
        Printer.addConnectionListener(listener);
        // The listener is added twice and only after connecting, yet heard holds "connected"
        // exactly once: the result still reaches a late listener, and a duplicate registration
        // does not double it.
        Printer.addConnectionListener(listener);
        awaitConnected();
        assertEquals(List.of("connected"), heard);
        assertEquals(List.of(printer), Printer.getConnectedPrinters());
    }

    /** A command that reads until its timeout keeps the reply it collected when another is written meanwhile. */
    @Test
    public void aCollectedReplyStaysWithItsCommandWhenAnotherIsWritten() throws Exception {
        PipedOutputStream printerSide = new PipedOutputStream();
        PipedInputStream replies = new PipedInputStream(printerSide);
        // The overridden connect skips the device: it wires the piped input and a byte buffer as
        // the streams, then calls onConnected so the read thread starts on the pipe.
        PrinterConnection connection = new PrinterConnection(RuntimeEnvironment.getApplication(), null) {
            @Override
            public void connect() {
                inputStream = replies;
                outputStream = new ByteArrayOutputStream();
                onConnected();
            }
        };
        connection.connect();
        CompletableFuture<byte[]> first = new CompletableFuture<>();
        Cmd query = new Cmd() {
            @Override
            public boolean isReadUntilTimeout() {
                return true;
            }
        };
        query.addData("?");
        connection.send(query, first::complete);
        while (query.getWriteTimeStamp() == 0) Thread.sleep(5);
        printerSide.write("ok".getBytes());
        while (connection.readThread.bufferedLength < 2) Thread.sleep(5);
        Cmd second = new Cmd() {
            @Override
            public boolean isReadUntilTimeout() {
                return true;
            }
        };
        second.addData("?");
        connection.send(second, response -> { });
        // The first command's callback must still receive "ok" within ten seconds, rather than
        // losing the reply to the second command.
        assertArrayEquals("ok".getBytes(), first.get(10, TimeUnit.SECONDS));
        connection.disconnect();
        printerSide.close();
    }
}
