/*
 * Abstract transport to one printer over Bluetooth, TCP or USB: connect with a ConnectCallback,
 * exchange raw bytes with sendData and recvData, which return -1 when not connected, then release.
 */
package com.sunmi.externalprinterlibrary2.io;

import android.content.Context;

import com.sunmi.externalprinterlibrary2.ConnectCallback;

/**
 * 连接 - 接口
 */
public abstract class DevicePort {

    /**
     * 连接状态
     */
    public abstract boolean isConnected();

    /**
     * 连接设备
     */
    public abstract void connect(Context context, ConnectCallback callback);

    /**
     * 重新连接
     */
    public abstract void reconnect();

    /**
     * 断开连接
     */
    public abstract void release(Context context);

    /**
     * 发送数据
     */
    public abstract int sendData(byte[] data);


    /**
     * 接收数据
     */
    public abstract int recvData(byte[] data);

    public abstract void flushRecv();

    /**
     * Set by connect in each subclass and cleared by release; package-private so the subclasses
     * share it.
     */
    ConnectCallback callback;

    /**
     * Milliseconds; SHORT_TIMEOUT paces polling and flushing, LONG_TIMEOUT bounds one receive.
     */
    public static final int SHORT_TIMEOUT = 50;

    public static final int LONG_TIMEOUT = 2000;
}
