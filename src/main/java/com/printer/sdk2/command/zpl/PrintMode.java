package com.printer.sdk2.command.zpl;

/**
 * ^MT media type.
 */
public enum PrintMode {
    DIRECT_THERMAL, THERMAL_TRANSFER
}
