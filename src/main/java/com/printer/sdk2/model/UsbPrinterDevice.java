/*
 * Wraps an Android USB host device as a printer device and names it by its product name.
 */
package com.printer.sdk2.model;

import android.hardware.usb.UsbDevice;

public class UsbPrinterDevice extends PrinterDevice {
    private final UsbDevice usbDevice;

    public UsbPrinterDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    @Override
    public String getPrinterName() {
        // When the device reports no product name, the system-assigned device name is returned
        // instead.
        String name = usbDevice.getProductName();
        return name != null ? name : usbDevice.getDeviceName();
    }
}
