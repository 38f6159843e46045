// Stand-in for the Sunmi PrinterX SDK's error type (vendor AAR, not served).
package com.sunmi.printerx;

public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
