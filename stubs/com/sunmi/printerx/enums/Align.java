// Stand-in for the Sunmi PrinterX SDK enum Align (vendor AAR, not served).
package com.sunmi.printerx.enums;

public enum Align {
    LEFT, CENTER, RIGHT, DEFAULT
}
