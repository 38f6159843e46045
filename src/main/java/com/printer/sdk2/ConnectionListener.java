/*
 * Callbacks for printer connection success, disconnection and failure, each given the Printer.
 */
package com.printer.sdk2;

// 连接监听者
public interface ConnectionListener {
    void onPrinterConnected(Printer printer);

    void onPrinterDisconnect(Printer printer);

    void onPrinterConnectFail(Printer printer);
}
