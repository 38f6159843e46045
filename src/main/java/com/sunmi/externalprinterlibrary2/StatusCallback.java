package com.sunmi.externalprinterlibrary2;

import com.sunmi.externalprinterlibrary2.style.CloudPrinterStatus;

/**
 * This interface defines callbacks for print status related events
 *
 */
public interface StatusCallback {
    /**
     * Delivers the status requested through Print.getDeviceState.
     */
    void onResult(CloudPrinterStatus cloudPrinterStatus);
}
