/*
 * Holds a serial printer's device path and baud rate; the path alone serves as its name.
 */
package com.printer.sdk2.model;

public class SerialPortPrinterDevice extends PrinterDevice {
    public final String path;
    public final int baudrate;

    public SerialPortPrinterDevice(String path, int baudrate) {
        this.path = path;
        this.baudrate = baudrate;
    }

    @Override
    public String getPrinterName() {
        return path;
    }
}
