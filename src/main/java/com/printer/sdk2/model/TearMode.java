package com.printer.sdk2.model;

/**
 * What happens to the paper after a label: tear off, cut each, cut at the end of the batch, peel.
 */
public enum TearMode {
    TEAR, CUT, CUT_END, PEEL
}
