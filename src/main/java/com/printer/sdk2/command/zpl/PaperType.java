package com.printer.sdk2.command.zpl;

/**
 * ^MN media tracking.
 */
public enum PaperType {
    CONTINUOUS, GAP, BLACKLINE, AUTO
}
