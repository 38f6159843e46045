package com.sunmi.externalprinterlibrary2;

import com.sunmi.externalprinterlibrary2.style.CloudPrinterStatus;

/**
 * This interface defines callbacks for print data transfer
 *
 */
public interface ResultCallback {
    void onComplete();

    /**
     * Called with the printer status when committed print data fails to transfer.
     */
    void onFailed(CloudPrinterStatus status);
}
