package com.printer.sdk2.model;

/**
 * The printer's command language.
 */
public enum Instruction {
    ESC, TSC, ZPL, CPCL
}
