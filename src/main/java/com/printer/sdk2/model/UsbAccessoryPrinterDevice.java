/*
 * Wraps an Android USB accessory as a printer device, named by the model string the accessory
 * reports; the getter hands the accessory back unchanged.
 */
package com.printer.sdk2.model;

import android.hardware.usb.UsbAccessory;

public class UsbAccessoryPrinterDevice extends PrinterDevice {
    private final UsbAccessory usbAccessory;

    public UsbAccessoryPrinterDevice(UsbAccessory usbAccessory) {
        this.usbAccessory = usbAccessory;
    }

    public UsbAccessory getUsbAccessory() {
        return usbAccessory;
    }

    @Override
    public String getPrinterName() {
        return usbAccessory.getModel();
    }
}
