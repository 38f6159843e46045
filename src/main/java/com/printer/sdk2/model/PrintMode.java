package com.printer.sdk2.model;

/**
 * Thermal paper or ribbon.
 */
public enum PrintMode {
    DIRECT_THERMAL, THERMAL_TRANSFER
}
