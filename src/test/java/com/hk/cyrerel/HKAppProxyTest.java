/*
 * Checks that after the Robolectric application starts, PrinterHelper.connectUSB on a USB device
 * attached through the UsbPrinter shadows returns a Printer without the test calling
 * PrinterHelper.init. A two-line feed then prints and must write exactly the three bytes asserted.
 */
package com.hk.cyrerel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.hardware.usb.UsbDevice;

import com.allavio.esc.PrinterHelper;
import com.allavio.esc.printer.Printer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devices.UsbPrinter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbPrinter.Connection.class, UsbPrinter.Manager.class})
public class HKAppProxyTest {

    /** The host application runs the hook at start; without PrinterHelper.init connectUSB has no Context. */
    @Test
    public void appStartGivesTheEscLibraryItsContext() {
        UsbDevice device = UsbPrinter.attach("/dev/bus/usb/001/002", 0x0FE6, 0x811E, true);
        // No init call is made here; the Context must already have been set at application start.
        Printer printer = PrinterHelper.connectUSB(device);
        assertNotNull(printer);
        printer.addFeedLine(2);
        assertTrue(printer.print());
        assertArrayEquals(new byte[]{27, 100, 2}, UsbPrinter.written());
    }
}
