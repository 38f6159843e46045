// Stand-in for the Sunmi PrinterX SDK enum HumanReadable (vendor AAR, not served).
package com.sunmi.printerx.enums;

public enum HumanReadable {
    HIDE, POS_ONE, POS_TWO, POS_THREE
}
