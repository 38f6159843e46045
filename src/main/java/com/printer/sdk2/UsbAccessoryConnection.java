/*
 * Opens a printer attached in USB accessory mode through UsbManager and uses the accessory's file
 * descriptor for the base class's input and output streams. connect registers a receiver for
 * permission replies and detach events. It then either opens the accessory, writes a serial-port
 * setup command and calls onConnected, or requests permission. A granted permission reply for the
 * same accessory calls connect again. Detaching the connected accessory, or calling disconnect,
 * closes the descriptor, unregisters the receiver and runs the base teardown.
 */
package com.printer.sdk2;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class UsbAccessoryConnection extends PrinterConnection {

    public static final String TAG = UsbAccessoryConnection.class.getName();
    public UsbAccessory accessory;
    /**
     * Owns the descriptor that both streams wrap; closed and cleared in disconnect.
     */
    public ParcelFileDescriptor pfd;

    public UsbAccessoryConnection(Context context, UsbAccessory accessory, ConnectionListenerInternal connectionListener) {
        super(context, connectionListener);
        this.accessory = accessory;
        connectType = ConnectType.USB_ACCESSORY;
    }

    @Override
    public void connect() {
        if (accessory == null) {
            PrinterLog.error(TAG, "usbAccessory is null");
            notifyConnectFail();
            return;
        }
        // The receiver is registered on every connect call, including the call made from its own
        // permission reply.
        IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        context.registerReceiver(accessoryReceiver, filter);
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        if(!checkAccessory(usbManager,accessory)){
            PrinterLog.error(getClass().getName(), "Usb accessory not matches or not attach");
            notifyConnectFail();
            return;
        }

        // null when no accessory is attached
        UsbAccessory[] accessoryList = usbManager.getAccessoryList();
        if (accessoryList != null) {
            for (UsbAccessory tmpAccessory : accessoryList) {
                // The entry from the system list replaces the stored object before the permission
                // check and opening.
                if (tmpAccessory.equals(accessory)) {
                    accessory = tmpAccessory;
                    // Without permission, a request is made and connect returns without reporting
                    // failure; the outcome arrives later at accessoryReceiver.
                    if (usbManager.hasPermission(accessory)) {
                        try {
                            // An exception here leaves pfd as it was, which is null on a first
                            // attempt, so the failure is reported below.
                            pfd = usbManager.openAccessory(accessory);
                        } catch (Exception e) {
                            PrinterLog.error(TAG, e);
                        }
                        if (pfd != null) {
                            FileDescriptor fileDescriptor = pfd.getFileDescriptor();
                            // Both streams wrap one descriptor, so reads and writes go through the
                            // accessory's single channel.
                            inputStream = new FileInputStream(fileDescriptor);
                            outputStream = new FileOutputStream(fileDescriptor);
                            if (inputStream != null) {
                                // Written before onConnected starts the threads, so the setup
                                // reaches the printer ahead of any queued data: 115200 baud, 8
                                // data bits, 1 stop bit, no parity, no flow control.
                                configureSerial(115200, (byte) 8, (byte) 1, (byte) 0, (byte) 0);
                                onConnected();
                            } else {
                                PrinterLog.error(getClass().getName(), "inputstream or ouputstream is null");
                                disconnect();
                            }
                        } else {
                            PrinterLog.error(getClass().getName(), "ParcelFileDescriptor is null");
                            notifyConnectFail();
                        }
                    } else {
                        // On Android 12 (S) and later a PendingIntent must state its mutability,
                        // and mutable lets the system add the permission extras; the package is
                        // set so the broadcast goes only to this app.
                        int flags = 0;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                            flags |= PendingIntent.FLAG_MUTABLE;
                        }
                        PendingIntent permissionIntent = PendingIntent.getBroadcast(
                                context,
                                0,
                                new Intent("com.android.example.USB_PERMISSION").setPackage(context.getPackageName()),
                                flags);
                        usbManager.requestPermission(accessory, permissionIntent);
                    }
                    // Returns after the first matching entry whatever happened, so the not-found
                    // report below is reached only when no entry matches.
                    return;
                }
            }
        }
        PrinterLog.error(TAG, "usb accessory not found");
        notifyConnectFail();
    }

    public final boolean checkAccessory(UsbManager usbManager, UsbAccessory accessory){
        return true;
    }

    public final BroadcastReceiver accessoryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.android.example.USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                    // Only a granted reply for the accessory this connection holds leads to
                    // connect; any other reply, including one for a different accessory, reports
                    // failure.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                            && accessory != null && accessory.equals(UsbAccessoryConnection.this.accessory)) {
                        PrinterLog.info(TAG, "Allow USB Permission" + accessory);
                        UsbAccessoryConnection.this.accessory = accessory;
                        try {
                            connect();
                        } catch (Exception e) {
                            PrinterLog.error(TAG, e);
                            notifyConnectFail();
                        }
                    } else {
                        PrinterLog.info(TAG, "permission denied for accessory " + accessory);
                        notifyConnectFail();
                    }
                }
            } else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                UsbAccessory _accessory = intent
                        .getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                // Disconnects only for this connection's accessory and only while connected.
                if (_accessory != null && _accessory.equals(accessory)) {
                    if (isConnected()) {
                        PrinterLog.info(getClass().getName(), "USB Device Detached");
                        disconnect();
                    }
                }
            }
        }
    };

    @Override
    public void disconnect() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // that and a close failure are logged so the base teardown still runs.
        try {
            if (pfd != null) {
                pfd.close();
            }
            pfd = null;
            context.unregisterReceiver(accessoryReceiver);
        } catch (IllegalArgumentException | IOException e) {
            PrinterLog.error(TAG, e);
        }
        super.disconnect();
    }

    /**
     * set serial port parameter of printer
     *
     * @param baud        0(300),1(600),2(1200),3(2400),4(4800),5(9600),6(19200),7(38400),8(57600),9(115200),
     *                    10(230400),11(460800),12(921600); other values use 5(9600)
     * @param dataBits    5 | 6 | 7 | 8
     * @param stopBits    1 | 2
     * @param parity      0 -> none, 1 -> odd, 2 -> even, 3 -> mark, 4 -> space
     * @param flowControl 0 -> none, 1 -> hardware-flowControl
     */
    public void configureSerial(int baud, byte dataBits, byte stopBits, byte parity, byte flowControl) {
        //set baud rate
        byte baudRate;
        // Maps the rate to the printer's index code, e.g. 115200 gives 9; any rate not listed
        // falls back to 9600, index 5.
        switch (baud) {
            case 300:
                baudRate = 0;
                break;
            case 600:
                baudRate = 1;
                break;
            case 1200:
                baudRate = 2;
                break;
            case 2400:
                baudRate = 3;
                break;
            case 4800:
                baudRate = 4;
                break;
            case 9600:
                baudRate = 5;
                break;
            case 19200:
                baudRate = 6;
                break;
            case 38400:
                baudRate = 7;
                break;
            case 57600:
                baudRate = 8;
                break;
            case 115200:
                baudRate = 9;
                break;

            case 230400:
                baudRate = 10;
                break;
            case 460800:
                baudRate = 11;
                break;
            case 921600:
                baudRate = 12;
                break;

            default:
                baudRate = 5;
                break;
        }

        // data bits
        byte data = 0;
        // The low two bits of the settings byte hold the data size as 0 to 3 for 5 to 8 bits; any
        // other value counts as 8.
        switch (dataBits) {
            case 5:
                data = 0;
                break;
            case 6:
                data = 1;
                break;
            case 7:
                data = 2;
                break;
            case 8:
            default:
                data = 3;
                break;

        }

        // stop bits
        if (stopBits != 1 && stopBits == 2)
            data |= 1 << 2;
        else
            data &= ~(1 << 2);

        // parity

        if (parity == 1)
            data = (byte) (data | (1 << 3));
        else if (parity == 2)
            data = (byte) (data | (3 << 3));
        else if (parity == 3)
            data = (byte) (data | (5 << 3));
        else if (parity == 4)
            data = (byte) (data | (7 << 3));
        else
            data &= ~(7 << 3);

        // flow control
        if (flowControl != 0 && flowControl == 1)
            data |= (1 << 6);
        else
            data &= ~(1 << 6);
        // Command layout: 0x30, the baud index, the settings byte and two zero bytes. The settings
        // byte packs the data size in bits 0-1, two stop bits as bit 2, parity in bits 3-5 (odd
        // 001, even 011, mark 101, space 111) and hardware flow control as bit 6; the call from
        // connect gives index 9 and settings 0x03.
        byte[] serialPort_parameter = {0x30, baudRate, data, 0x0, 0x0};
        try {
            // Written straight to the output stream, not through the writer queue; a failure is
            // only logged, so connect goes on to onConnected.
            write(serialPort_parameter);
        } catch (IOException e) {
            PrinterLog.error(TAG, e);
        }
    }
}
