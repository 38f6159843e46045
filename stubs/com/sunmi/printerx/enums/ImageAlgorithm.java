// Stand-in for the Sunmi PrinterX SDK enum ImageAlgorithm (vendor AAR, not served).
package com.sunmi.printerx.enums;

public enum ImageAlgorithm {
    BINARIZATION
}
