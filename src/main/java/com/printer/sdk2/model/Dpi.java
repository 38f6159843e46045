package com.printer.sdk2.model;

/**
 * Print resolution; 203 dpi is 8 dots per mm, 300 dpi is 12.
 */
public enum Dpi {
    DPI_203, DPI_300
}
