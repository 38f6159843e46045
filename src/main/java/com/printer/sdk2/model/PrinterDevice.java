package com.printer.sdk2.model;

/**
 * A printer found by a search, on one of the transports.
 */
public abstract class PrinterDevice {
    public abstract String getPrinterName();
}
