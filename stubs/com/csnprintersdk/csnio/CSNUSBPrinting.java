// Stand-in for the CSN printer SDK's USB port (com.csnprintersdk.csnio, outside code no registry serves):
// opens the printer through Android's USB API and writes to its bulk OUT endpoint.
package com.csnprintersdk.csnio;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class CSNUSBPrinting {
    private UsbDeviceConnection connection;
    private UsbInterface intf;
    private UsbEndpoint out;

    /** Opens the device and claims the first interface with a bulk OUT endpoint. */
    public synchronized boolean Open(UsbManager manager, UsbDevice device, Context context) {
        Close();
        UsbDeviceConnection c = manager.openDevice(device);
        if (c == null) return false;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface f = device.getInterface(i);
            for (int j = 0; j < f.getEndpointCount(); j++) {
                UsbEndpoint e = f.getEndpoint(j);
                if (e.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && e.getDirection() == UsbConstants.USB_DIR_OUT
                        && c.claimInterface(f, true)) {
                    connection = c;
                    intf = f;
                    out = e;
                    return true;
                }
            }
        }
        c.close();
        return false;
    }

    public synchronized boolean IsOpened() {
        return connection != null;
    }

    public synchronized void Close() {
        if (connection == null) return;
        connection.releaseInterface(intf);
        connection.close();
        connection = null;
    }

    /** Sends the bytes to the printer; the count written, or -1 when closed or the transfer failed. */
    public synchronized int Write(byte[] data) {
        if (connection == null) return -1;
        return connection.bulkTransfer(out, data, data.length, 3000);
    }
}
