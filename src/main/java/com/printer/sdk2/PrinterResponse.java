package com.printer.sdk2;

/**
 * Receives data read back from a printer; null means no reply arrived in time.
 */
public interface PrinterResponse<T> {
    void onPrinterResponse(T response);
}
