/*
 * Same three connection callbacks as ConnectionListener, but without a Printer argument.
 */
package com.printer.sdk2;

public interface ConnectionListenerInternal {
    // 连接成功
    void onPrinterConnected();

    // 连接断开
    void onPrinterDisconnect();

    // 连接失败
    void onPrinterConnectFail();
}
