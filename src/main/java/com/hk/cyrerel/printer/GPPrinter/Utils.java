/*
 * Finds an attached USB device by its system device name, using UsbManager's device map.
 */
package com.hk.cyrerel.printer.GPPrinter;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class Utils {

    /**
     * 按设备名取当前接入的 USB 设备，没有时返回 null
     */
    public static UsbDevice getUsbDeviceFromName(Context context, String name) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Both a missing UsbManager and an unknown name give null.
        return manager == null ? null : manager.getDeviceList().get(name);
    }
}
