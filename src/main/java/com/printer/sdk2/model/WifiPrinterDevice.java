/*
 * Holds a network printer's address, port and display name, as built from a search reply; the
 * stored name is returned unchanged.
 */
package com.printer.sdk2.model;

public class WifiPrinterDevice extends PrinterDevice {
    public final String ip;
    public final int port;
    public final String name;

    public WifiPrinterDevice(String ip, int port, String name) {
        this.ip = ip;
        this.port = port;
        this.name = name;
    }

    @Override
    public String getPrinterName() {
        return name;
    }
}
