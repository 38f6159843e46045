/*
 * Talks to a USB printer through the Android USB host API. open checks permission, takes a
 * printer-class interface with a bulk OUT endpoint, opens the device and claims that interface.
 * writeData and readData then use the stored connection and bulk endpoints until closeOperator
 * releases the interface and nulls the connection. A non-null connection is also what isConnect
 * reports.
 */
package com.allavio.esc.connect;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.allavio.esc.log.Log;

import java.util.Arrays;

/**
 * USB 连接：打开设备，占用打印机接口，用 bulk 端点收发。需要已有 USB 权限。
 */
public class UsbOperator extends BaseOperator {
    /**
     * Largest chunk handed to one bulkTransfer call in writeData.
     */
    private static final int PACKET = 16384;
    private final Context context;
    private final UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint out;
    private UsbEndpoint in;

    public UsbOperator(Context context, UsbDevice device) {
        this.context = context;
        this.device = device;
    }

    @Override
    public boolean open() {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null || !manager.hasPermission(device)) {
            Log.e("UsbOperator: no permission for " + device.getDeviceName());
            return false;
        }
        // The outer loop ends once an OUT bulk endpoint is found. Non-bulk endpoints are skipped,
        // and a bulk endpoint that is not OUT is taken as the IN one.
        for (int i = 0; i < device.getInterfaceCount() && out == null; i++) {
            UsbInterface intf = device.getInterface(i);
            if (intf.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER) continue;
            usbInterface = intf;
            for (int j = 0; j < intf.getEndpointCount(); j++) {
                UsbEndpoint ep = intf.getEndpoint(j);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (ep.getDirection() == UsbConstants.USB_DIR_OUT) out = ep;
                else in = ep;
            }
        }
        // Without a bulk OUT endpoint there is nothing to write to, so open fails before the
        // device is opened.
        if (out == null) return false;
        connection = manager.openDevice(device);
        // claimInterface with force true detaches a kernel driver that holds the interface. When
        // claiming fails, closeOperator closes the connection that was just opened.
        if (connection == null || !connection.claimInterface(usbInterface, true)) {
            closeOperator();
            return false;
        }
        return true;
    }

    @Override
    public boolean writeData(byte[] data) {
        if (connection == null || data == null) return false;
        for (int pos = 0; pos < data.length; ) {
            // 40000 bytes go out as 16384, 16384 and 7232, with pos advancing by the count the
            // transfer actually reports.
            int len = Math.min(PACKET, data.length - pos);
            // the form with an offset needs API 28; minSdk is 21
            int n = connection.bulkTransfer(out, Arrays.copyOfRange(data, pos, pos + len), len, 5000);
            // A zero or negative count (error, or the 5 s timeout) ends the write as failed; bytes
            // already sent stay sent.
            if (n <= 0) return false;
            pos += n;
        }
        return true;
    }

    @Override
    public byte[] readData(long timeout) {
        if (connection == null || in == null) return new byte[0];
        // One call returns at most one packet of the endpoint's max size, so longer replies need
        // more calls.
        byte[] buf = new byte[in.getMaxPacketSize()];
        // The timeout is cast to int milliseconds, and a negative transfer result gives an empty
        // array, as BaseOperator's contract asks.
        int n = connection.bulkTransfer(in, buf, buf.length, (int) timeout);
        return n > 0 ? Arrays.copyOf(buf, n) : new byte[0];
    }

    @Override
    public boolean closeOperator() {
        if (connection == null) return false;
        connection.releaseInterface(usbInterface);
        connection.close();
        connection = null;
        return true;
    }

    @Override
    public boolean isConnect() {
        return connection != null;
    }
}
