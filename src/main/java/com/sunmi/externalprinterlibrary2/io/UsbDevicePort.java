/*
 * USB transport to the first attached device whose vendor and product IDs match. connect registers
 * a broadcast receiver once, then either requests USB permission for the matching device or fails;
 * permission, already held or granted through the receiver, leads to initUsbEndpoint, which opens
 * the device and reports onConnect. The receiver also requests permission when a matching device
 * is attached and closes the connection when one is detached. Data moves by bulk transfers on the
 * endpoints of interface 0, and release unregisters the receiver and closes everything.
 */
package com.sunmi.externalprinterlibrary2.io;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.sunmi.externalprinterlibrary2.ConnectCallback;
import com.sunmi.externalprinterlibrary2.exceptions.IoException;

import java.util.HashMap;
import java.util.Iterator;

/**
 * USB Port Realise
 */

public class UsbDevicePort extends DevicePort {

    /**
     * Matched against each device's IDs in isLocalPrinter.
     */
    private final int pid, vid;

    public static final String ACTION_USB_PERMISSION = "com.sunmi.cloudprinter.USB_PERMISSION";
    /**
     * Registered on the application context by the first connect and unregistered by release; null
     * means not registered.
     */
    private UsbBroadcastReceiver br;

    private UsbEndpoint outEndpoint, inEndPoint;
    private UsbDeviceConnection connection;

    public UsbDevicePort(int vid, int pid) {
        this.pid = pid;
        this.vid = vid;
    }

    @Override
    public boolean isConnected() {
        // Only a non-null connection counts; it is cleared on detach and on release.
        return connection != null;
    }

    @Override
    public void connect(Context context, ConnectCallback callback) {
        this.callback = callback;
        if (br == null) {
            IntentFilter filter = new IntentFilter();
            // The permission action carries the pid, so ports for different products listen for
            // their own permission results.
            filter.addAction(getLocalPermission());
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            br = new UsbBroadcastReceiver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(br, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(br, filter);
            }
        }
        if (isConnected()) {
            if (callback != null) {
                callback.onConnect();
            }
        } else {
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (usbManager != null) {
                HashMap<String, UsbDevice> deviceHashMap = usbManager.getDeviceList();
                Iterator<UsbDevice> iterator = deviceHashMap.values().iterator();
                while (iterator.hasNext()) {
                    UsbDevice device = iterator.next();
                    // Stops at the first match; the permission result arrives later through the
                    // receiver.
                    if (isLocalPrinter(device)) {
                        requestUsbPermission(context, device);
                        return;
                    }
                }
                // No attached device matched the vid and pid.
                if (callback != null) {
                    callback.onFailed(IoException.USB_LOSS);
                }
            } else if (callback != null) {
                callback.onFailed(IoException.USB_SERVICE_LOSS);
            }
        }
    }

    /**
     * Does nothing for USB; after a detach, the receiver's attach handling reopens the device.
     */
    @Override
    public void reconnect() {

    }

    @Override
    public void release(Context context) {
        if (br != null) {
            context.getApplicationContext().unregisterReceiver(br);
            br = null;
        }
        // The callback is dropped first, so deInitUsbEndpoint does not report as well.
        ConnectCallback cb = callback;
        callback = null;
        deInitUsbEndpoint();
        if (cb != null) {
            // Reports once, after the connection is closed.
            cb.onDisConnect();
        }
    }

    @Override
    public int sendData(byte[] data) {
        if (isConnected()) {
            // A timeout of 0 blocks until the transfer completes; the result is the byte count
            // sent or a negative value on failure.
            return connection.bulkTransfer(outEndpoint, data, data.length, 0);
        }
        return -1;
    }

    @Override
    public int recvData(byte[] data) {
        if (isConnected()) {
            // Waits up to LONG_TIMEOUT (2000 ms) and returns the bytes read, or a negative value
            // on timeout or error.
            return connection.bulkTransfer(inEndPoint, data, data.length, LONG_TIMEOUT);
        }
        return -1;
    }

    @Override
    public void flushRecv() {
        if (isConnected()) {
            byte[] buffer = new byte[64];
            // Keeps reading 64-byte chunks until a transfer fails, which includes the 50 ms
            // timeout once the device goes quiet.
            while (connection.bulkTransfer(inEndPoint, buffer, buffer.length, SHORT_TIMEOUT) >= 0) {
            }
        }
    }

    private boolean isLocalPrinter(UsbDevice usbDevice) {
        return usbDevice.getProductId() == pid && usbDevice.getVendorId() == vid;
    }

    private String getLocalPermission() {
        // For example, pid 4660 gives ACTION_USB_PERMISSION + "_4660".
        return ACTION_USB_PERMISSION + "_" + pid;
    }

    private void requestUsbPermission(Context context, UsbDevice usbDevice) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager != null) {
            if (usbManager.hasPermission(usbDevice)) {
                initUsbEndpoint(context, usbDevice);
            } else {
                // From Android 12 a PendingIntent must state its mutability; it is mutable so the
                // system can add the device and grant result as extras.
                int intentFlag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE : 0;
                Intent intent = new Intent(getLocalPermission());
                // Targets this app's package, so only this app's receivers get the permission
                // result.
                intent.setPackage(context.getPackageName());
                PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, intent, intentFlag);
                usbManager.requestPermission(usbDevice, mPermissionIntent);
            }
        } else {
            if (callback != null) {
                callback.onFailed(IoException.USB_SERVICE_LOSS);
            }
        }
    }

    private void initUsbEndpoint(Context context, UsbDevice usbDevice) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager != null) {
            // Only interface 0 is used; if it has several endpoints of one direction, the last one
            // found wins.
            UsbInterface usbInterface = usbDevice.getInterface(0);
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                if (usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
                    inEndPoint = usbInterface.getEndpoint(i);
                }
                if (usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_OUT) {
                    outEndpoint = usbInterface.getEndpoint(i);
                }
            }
            connection = usbManager.openDevice(usbDevice);
            if (connection != null) {
                // Passing true detaches any kernel driver bound to the interface so this
                // connection can use it.
                connection.claimInterface(usbInterface, true);
                if (callback != null) {
                    callback.onConnect();
                }
            } else {
                if (callback != null) {
                    callback.onFailed(IoException.USB_INIT_FAILED);
                }
            }
        }
    }

    private void deInitUsbEndpoint() {
        if (connection != null) {
            connection.close();
            outEndpoint = null;
            inEndPoint = null;
            connection = null;
        }
        // Also reports on detach, keeping the callback so a later attach can reopen the device and
        // report onConnect again.
        if (callback != null) {
            callback.onDisConnect();
        }
    }


    private final class UsbBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A denied permission is ignored here; only a granted result for a matching device
            // opens it.
            if (getLocalPermission().equals(action)) {
                //接收用户选择信息
                boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (permission) {
                    UsbDevice usbDevice = (UsbDevice) intent.getExtras().get(UsbManager.EXTRA_DEVICE);
                    if (usbDevice != null && isLocalPrinter(usbDevice)) {
                        initUsbEndpoint(context, usbDevice);
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                //接收插入事件
                UsbDevice usbDevice = (UsbDevice) intent.getExtras().get(UsbManager.EXTRA_DEVICE);
                // A newly attached matching device goes through the same permission path as
                // connect.
                if (usbDevice != null && isLocalPrinter(usbDevice)) {
                    requestUsbPermission(context, usbDevice);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                //接收断开事件
                UsbDevice usbDevice = (UsbDevice) intent.getExtras().get(UsbManager.EXTRA_DEVICE);
                if (usbDevice != null && isLocalPrinter(usbDevice)) {
                    deInitUsbEndpoint();
                }
            }
        }
    }
}
