package com.sunmi.externalprinterlibrary2;

import com.sunmi.externalprinterlibrary2.printer.CloudPrinter;

/**
 * This interface defines callbacks for search related events
 *
 */
public interface SearchCallback {
    /**
     * Receives each found printer; the search is ended through SunmiPrinterManager.stopSearch.
     */
    void onFound(CloudPrinter cloudPrinter);
}
