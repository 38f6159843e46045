/*
 * Wraps an operator that is already open and passes writes to it. Only Printer uses the status and
 * close methods, which are package-private.
 */
package com.hk.cyrerel.printer.GPPrinter;

import com.allavio.esc.connect.BaseOperator;

import java.util.Vector;

/**
 * 打开的打印机端口（USB 或网络），发送标签数据
 */
public class PortManager {
    private final BaseOperator operator;

    PortManager(BaseOperator operator) {
        this.operator = operator;
    }

    public boolean writeDataImmediately(Vector<Byte> data) {
        byte[] bytes = new byte[data.size()];
        // Each Byte is unboxed in order. An empty vector sends an empty array.
        for (int i = 0; i < bytes.length; i++) bytes[i] = data.get(i);
        return operator.writeData(bytes);
    }

    boolean getConnectStatus() {
        return operator.isConnect();
    }

    void closePort() {
        operator.closeOperator();
    }
}
