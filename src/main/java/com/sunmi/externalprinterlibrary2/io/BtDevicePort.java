/*
 * Bluetooth transport: connect looks up the device by MAC and opens a socket through BtHelper,
 * keeping the device so reconnect can open a fresh socket later. Sends write straight to the
 * socket's output stream, while receives poll the input stream until bytes arrive or a timeout
 * passes. release closes the socket and reports onDisConnect once.
 */
package com.sunmi.externalprinterlibrary2.io;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.SystemClock;

import com.sunmi.externalprinterlibrary2.ConnectCallback;
import com.sunmi.externalprinterlibrary2.exceptions.IoException;
import com.sunmi.externalprinterlibrary2.utils.BtHelper;

import java.io.IOException;

/**
 * Bluetooth Port Realise
 */

public class BtDevicePort extends DevicePort {

    private final String mac;
    private BluetoothSocket bluetoothSocket;
    private BluetoothDevice device;

    public BtDevicePort(String mac) {
        this.mac = mac;
    }

    @Override
    public boolean isConnected() {
        return bluetoothSocket != null && bluetoothSocket.isConnected();
    }

    @Override
    public void connect(Context context, ConnectCallback callback) {
        this.callback = callback;
        try {
            // An already-open socket is kept, so a repeated connect only reports onConnect again.
            if (!isConnected()) {
                device = BtHelper.getDevice(context, mac);
                bluetoothSocket = BtHelper.getConnectSocket(device);
            }
            // onConnect fires only when the new socket reports connected; an IoException from
            // BtHelper becomes onFailed with its message instead.
            if (isConnected() && callback != null) {
                callback.onConnect();
            }
        } catch (IoException e) {
            if (callback != null) {
                callback.onFailed(e.getMessage());
            }
        }
    }

    @Override
    public void reconnect() {
        try {
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
                bluetoothSocket = null;
            }
            // Uses the device saved by connect, so connect must have run first; failures are only
            // printed and leave the socket null.
            bluetoothSocket = BtHelper.getConnectSocket(device);
        } catch (IoException | IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release(Context context) {
        try {
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
            bluetoothSocket = null;
            device = null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs even if close throws; clearing the callback keeps a second release from
            // reporting again.
            if (callback != null) {
                callback.onDisConnect();
                callback = null;
            }
        }
    }

    @Override
    public int sendData(byte[] data) {
        if (isConnected()) {
            try {
                bluetoothSocket.getOutputStream().write(data);
                // A stream write sends the whole array or throws, so the full length is returned;
                // -1 means not connected or a failed write.
                return data.length;
            } catch (IOException e) {
            }
        }
        return -1;
    }

    @Override
    public int recvData(byte[] data) {
        if (isConnected()) {
            try {
                long start = System.currentTimeMillis();
                // Polls every SHORT_TIMEOUT for up to LONG_TIMEOUT, about 40 checks at 50 and 2000
                // ms; one read returns whatever is buffered, possibly fewer bytes than data holds,
                // and -1 follows a timeout.
                while (System.currentTimeMillis() - start < LONG_TIMEOUT) {
                    if (bluetoothSocket.getInputStream().available() > 0) {
                        return bluetoothSocket.getInputStream().read(data);
                    }
                    SystemClock.sleep(SHORT_TIMEOUT);
                }
            } catch (IOException e) {
            }
        }
        return -1;
    }

    @Override
    public void flushRecv() {
        if (isConnected()) {
            try {
                // Discards pending input in 64-byte reads until none is available.
                while (bluetoothSocket.getInputStream().available() > 0) {
                    byte[] buffer = new byte[64];
                    bluetoothSocket.getInputStream().read(buffer);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }



}
