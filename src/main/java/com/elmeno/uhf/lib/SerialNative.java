/*
 * Java front for a native serial-port library that is loaded once when the class is first
 * initialised; one lazily created instance opens a port by path, baud rate and flags and closes it
 * by integer descriptor.
 */
package com.elmeno.uhf.lib;

import android.util.Log;

import java.io.FileDescriptor;

public class SerialNative {

    private final static String TAG = "SerialNative";

    static {
        System.loadLibrary("zw_serial_native");
    }

    private static SerialNative mInstance;

    public static SerialNative getInstance() {
        if (mInstance == null) {
            mInstance = new SerialNative();
        }
        return mInstance;
    }
    private SerialNative() {}

    private native FileDescriptor open(String path, int baudrate, int flags);
    private native int upgrade(int fd, int flag);
    private native void close(int fd);

    public FileDescriptor openSerial(String path, int baudrate, int flags) {
        FileDescriptor fd = open(path, baudrate, flags);
        if (null == fd) {
            Log.e(TAG, "native open returns null");
        }
        return fd;
    }

    /**
     * A descriptor of -1 is skipped, and the result is true whether or not a close was attempted.
     */
    public boolean closeSerial(int fd) {
        if (-1 != fd) {
            close(fd);
        }
        return true;
    }
}
