/*
 * Connects to a USB printer in host mode. After checking the device's IDs, connect looks the
 * device up in UsbManager's list, requests permission if needed, then claims a printer-class
 * interface and takes its bulk in and out endpoints. write and read are overridden to use
 * bulkTransfer on those endpoints instead of streams, so the base threads work unchanged. A
 * receiver handles the permission reply, which calls connect again, and the detach of the
 * connected device, which calls disconnect to release the interface and close the handle.
 */
package com.printer.sdk2;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * @description usb printer
 */

public class UsbDevicePrinterConnection extends PrinterConnection {

    /**
     * usb devcie
     */
    public UsbDevice usbDevice;

    /**
     * Set by setupInterface; connect treats the link as up only when both are non-null, and
     * disconnect clears them.
     */
    public UsbEndpoint inEndpoint, outEndpoint;
    public UsbInterface usbInterface;
    public UsbDeviceConnection connection;

    public UsbDevicePrinterConnection(Context context, UsbDevice usbDevice, ConnectionListenerInternal connectionListener) {
        super(context, connectionListener);
        this.usbDevice = usbDevice;
        connectType = ConnectType.USB_DEVICE;
    }

    @Override
    public void connect() {
        if (usbDevice == null) {
            PrinterLog.error("UsbDeviceConnection", "usb device is null");
            notifyConnectFail();
            return;
        }
        if (!PrinterFinder.checkUsbDevicePidVid(usbDevice)) {
            PrinterLog.error("UsbDeviceConnection", "invalid usb device productId or vendorId");
            notifyConnectFail();
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.example.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Registered before any permission request so the reply is caught.
        context.getApplicationContext().registerReceiver(usbReceiver, filter);
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            PrinterLog.error("UsbDeviceConnection", "该设备没有UsbManager功能");
            notifyConnectFail();
            return;
        }
        HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
        Iterator<UsbDevice> iterator = devices.values().iterator();
        if (devices.size() > 0) {
            UsbDevice device;
            while (iterator.hasNext()) {
                device = iterator.next();
                if (device.equals(usbDevice)) {
                    usbDevice = device;
                    // State from an earlier attempt is cleared before setupInterface, so the null
                    // test after it reflects this attempt only.
                    if (usbManager.hasPermission(usbDevice)) {
                        inEndpoint = outEndpoint = null;
                        usbInterface = null;
                        try {
                            setupInterface(usbManager, usbDevice);
                        } catch (Exception e) {
                            PrinterLog.error("UsbDeviceConnection", e);
                        }
                        // setupInterface reports failure only by leaving an endpoint null; an
                        // exception from it is logged and ends the same way.
                        if (inEndpoint != null && outEndpoint != null) {
                            onConnected();
                        } else {
                            notifyConnectFail();
                        }
                    } else {
                        // On Android 12 and later the PendingIntent must declare mutability; the
                        // reply arrives at usbReceiver.
                        int flags = 0;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                            flags |= PendingIntent.FLAG_MUTABLE;
                        }
                        PendingIntent permissionIntent =
                                PendingIntent.getBroadcast(context, 0,
                                        new Intent("com.android.example.USB_PERMISSION").setPackage(context.getPackageName()), flags);
                        usbManager.requestPermission(usbDevice, permissionIntent);
                    }
                    // Every branch returns at the first matching device, so the failure below
                    // means no listed device equals usbDevice.
                    return;
                }
            }
        }
        PrinterLog.error("UsbDeviceConnection", "usb device not found");
        notifyConnectFail();
    }

    /**
     * Find usb Interface
     */
    public final void setupInterface(UsbManager usbManager, UsbDevice device) {
        // The inner break stops at the first printer-class interface of a configuration, but later
        // configurations are still searched and a later match replaces it.
        String errorMsg = "";
        int countConfig = device.getConfigurationCount();
        for (int idxConfig = 0; idxConfig < countConfig; idxConfig++) {
            UsbConfiguration configuration = device.getConfiguration(idxConfig);
            int countInterface = configuration.getInterfaceCount();
            for (int idxInterface = 0; idxInterface < countInterface; idxInterface++) {
                UsbInterface tmpInterface = configuration.getInterface(idxInterface);
                if (tmpInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    usbInterface = tmpInterface;
                    break;
                }
                PrinterLog.debug("UsbDeviceConnection", tmpInterface.toString());
            }
        }
        if (usbInterface == null) {
            errorMsg = "usb interface class(printer) not found";
        } else {
            /**
             * open can only be used after checken permission
             */
            connection = usbManager.openDevice(device);
            if (connection == null) {
                errorMsg = "failed to open usb device";
            } else {
                // Claiming with force true detaches a kernel driver bound to the interface; bulk
                // endpoints are then split by direction, and when one direction has several, the
                // last one is kept.
                if (connection.claimInterface(usbInterface, true)) {
                    for (int idxEndpoint = 0; idxEndpoint < usbInterface.getEndpointCount(); idxEndpoint++) {
                        UsbEndpoint tmpEndpoint = usbInterface.getEndpoint(idxEndpoint);
                        if (tmpEndpoint != null && tmpEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                            if (tmpEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                                outEndpoint = tmpEndpoint;
                            } else {
                                inEndpoint = tmpEndpoint;
                            }
                        }
                    }
                } else {
                    errorMsg = "failed to claim usb interface";
                }
            }
        }
        // Failures are logged and an opened handle is closed. The caller detects them through the
        // null endpoints.
        if (!TextUtils.isEmpty(errorMsg)) {
            PrinterLog.error("UsbDeviceConnection", errorMsg);
        }
        // This also covers a claimed interface lacking a bulk endpoint in either direction: it is
        // released and the handle closed.
        if (connection != null && (inEndpoint == null || outEndpoint == null)) {
            if (usbInterface != null) {
                connection.releaseInterface(usbInterface);
            }
            connection.close();
            connection = null;
        }
    }

    @Override
    public void disconnect() {
        // The handle is closed only when an interface was claimed; the fields are cleared either
        // way so read and write stop using them.
        if (usbInterface != null && connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
        }
        connection = null;
        usbInterface = null;
        inEndpoint = outEndpoint = null;
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is logged so the base teardown still runs.
            context.unregisterReceiver(usbReceiver);
        } catch (IllegalArgumentException e) {
            PrinterLog.error("UsbDeviceConnection", e);
        }
        super.disconnect();
    }

    /**
     * usb permission broadcast
     */
    public final BroadcastReceiver usbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PrinterLog.debug(getClass().getName(), action);
            if ("com.android.example.USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // Only a granted reply for this connection's device reconnects; any other
                    // reply, including one for another device, reports failure.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                            && device != null && device.equals(usbDevice)) {
                        PrinterLog.info(getClass().getName(), "Allow USB Permission");
                        usbDevice = device;
                        try {
                            connect();
                        } catch (Exception e) {
                            PrinterLog.error("UsbDeviceConnection", e);
                            notifyConnectFail();
                        }
                    } else {
                        PrinterLog.debug("UsbDeviceConnection", "permission denied for accessory ");
                        notifyConnectFail();
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Disconnects only for the stored device and only while connected.
                if (usbDevice != null && usbDevice.equals(UsbDevicePrinterConnection.this.usbDevice)) {
                    if (isConnected()) {
                        PrinterLog.debug("UsbDeviceConnection", "USB Device Detached");
                        disconnect();
                    }
                }
            }
        }
    };

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        // An offset at or past the end writes nothing; a length running past the end is cut, e.g.
        // offset 10 and length 20 on a 25-byte array sends 15 bytes.
        if (offset >= bytes.length) {
            // skip
            return;
        }
        PrinterLog.debug("UsbDeviceConnection", "write " + length + " bytes");
        if (offset + length > bytes.length) {
            length = bytes.length - offset;
        }
        // From Android 9 (P), bulkTransfer honours the offset and takes long transfers, so the
        // range goes in one call with no timeout (0); a negative result disconnects.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Returns quietly when disconnected, so the writer thread sees no error.
            if (!isConnected() || connection == null) return;
            if (offset == 0 && length == bytes.length) {
                if (outEndpoint != null && connection.bulkTransfer(outEndpoint, bytes, offset, length, 0) < 0) {
                    disconnect();
                }
            } else {
                if (outEndpoint != null && connection.bulkTransfer(outEndpoint, bytes, offset, length, 0) < 0) {
                    disconnect();
                }
            }
        } else {
            // On older versions the range is copied into its own array first, since the call used
            // below takes no offset.
            byte[] mBytes = bytes;
            if (offset != 0 || length != bytes.length) {
                mBytes = Arrays.copyOfRange(bytes, offset, offset + length);
            }

            length = mBytes.length;

            final int buffer_length = 16 * 1024;
            int read_length = 0;


            // Sends in 16 KB chunks: a 40000-byte array goes as 16384, 16384 and 7232 bytes. The
            // first chunk passes the whole array with read_length as the count; later chunks are
            // copied out.
            for (int i = 0; i < length; i += read_length) {
                read_length = Math.min(buffer_length, length - i);

                byte[] bufferBytes = mBytes;

                if (i != 0) {
                    bufferBytes = Arrays.copyOfRange(mBytes, i, i + read_length);
                }

                if (isConnected() && connection != null) {
                    // A failed chunk disconnects and abandons the rest of the data.
                    if (outEndpoint != null && connection.bulkTransfer(outEndpoint, bufferBytes, read_length, 0) < 0) {
                        disconnect();
                        return;
                    }
                }
            }
        }

    }

    @Override
    public void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Polls the in endpoint with a 200 ms timeout so the base reader loop wakes regularly to
        // check connected; a timeout or error gives a negative count, which that loop ignores, and
        // no IOException is raised.
        if (isConnected() && connection != null && inEndpoint != null) {
            return connection.bulkTransfer(inEndpoint, buffer, buffer.length, 200);
        }
        // -1 when disconnected or without an in endpoint, so the reader loop just retries until
        // connected turns false.
        return -1;
    }
}
