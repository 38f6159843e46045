package com.allavio.esc.connect;

/**
 * 打印机连接：USB 或 WiFi
 */
public abstract class BaseOperator {

    /** 打开连接，成功返回 true */
    public abstract boolean open();

    /** 发送数据，全部发出返回 true */
    public abstract boolean writeData(byte[] data);

    /** 读取数据，超时没有数据时返回空数组（不返回 null） */
    public abstract byte[] readData(long timeout);

    public abstract boolean closeOperator();

    public abstract boolean isConnect();
}
