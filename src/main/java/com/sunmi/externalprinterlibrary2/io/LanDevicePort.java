/*
 * TCP transport to a printer at a fixed address and port: connect and reconnect open a plain
 * blocking Socket, sends write to its output stream, and receives and flushes bound each read with
 * the socket timeout. connect reports only failures through the callback; release closes the
 * socket and reports onDisConnect.
 */
package com.sunmi.externalprinterlibrary2.io;

import android.content.Context;
import android.os.NetworkOnMainThreadException;

import com.sunmi.externalprinterlibrary2.ConnectCallback;

import java.io.IOException;
import java.net.Socket;

/**
 * LAN Port Realise
 */

public class LanDevicePort extends DevicePort {

    private final String address;
    private final int port;
    private Socket client;

    public LanDevicePort(String address, int port) {
        this.port = port;
        this.address = address;
    }

    @Override
    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    @Override
    public void connect(Context context, ConnectCallback callback) {
        this.callback = callback;
        try {
            if (!isConnected()) {
                // The Socket constructor connects before returning, blocking the calling thread;
                // no onConnect call follows success.
                client = new Socket(address, port);
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.onFailed(e.getMessage());
            }
        }
    }

    @Override
    public void reconnect() {
        if (client != null){
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The old socket is dropped even if close fails, so the check below opens a new one;
            // errors are only printed.
            client = null;
        }
        try {
            if (!isConnected()) {
                client = new Socket(address, port);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release(Context context) {
        if (client != null) {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            client = null;
        }
        if (callback != null) {
            callback.onDisConnect();
            // Cleared so a later release does not report onDisConnect twice.
            callback = null;
        }
    }

    @Override
    public int sendData(byte[] data) {
        if (isConnected()) {
            try {
                client.getOutputStream().write(data);
                return data.length;
            } catch (IOException | NetworkOnMainThreadException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    public int recvData(byte[] data) {
        if (isConnected()) {
            try {
                // Each read waits at most LONG_TIMEOUT (2000 ms); a timeout throws and yields -1,
                // and read also returns -1 at end of stream.
                client.setSoTimeout(LONG_TIMEOUT);
                return client.getInputStream().read(data);
            } catch (IOException | NetworkOnMainThreadException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    public void flushRecv() {
        if (isConnected()) {
            try {
                // Drops the timeout to 50 ms so the flush ends soon after input stops; the
                // resulting timeout exception ends the loop and is ignored, and recvData sets the
                // longer timeout again.
                client.setSoTimeout(SHORT_TIMEOUT);
                byte[] buffer = new byte[64];
                // read until the stream ends or the short timeout fires
                while (client.getInputStream().read(buffer)>= 0){}
            } catch (IOException e) {
            }
        }
    }
}
