package com.printer.sdk2.command.zpl;

/**
 * Unit of ^MU.
 */
public enum LengthUnit {
    DOT
}
