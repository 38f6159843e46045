/*
 * Listener that setPrinterWifi stores to receive printer Wi-Fi setup outcomes.
 */
package com.sunmi.externalprinterlibrary2;

public interface SetWifiCallback {
    void onSetWifiSuccess();

    void onConnectWifiSuccess();

    void onConnectWifiFailed();
}
