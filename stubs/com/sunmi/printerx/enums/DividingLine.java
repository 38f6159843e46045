// Stand-in for the Sunmi PrinterX SDK enum DividingLine (vendor AAR, not served).
package com.sunmi.printerx.enums;

public enum DividingLine {
    SOLID, DOTTED, EMPTY
}
