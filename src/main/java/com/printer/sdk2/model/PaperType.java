package com.printer.sdk2.model;

/**
 * Label paper: continuous, gap between labels, or black marks.
 */
public enum PaperType {
    PAPER_TYPE_CONTINUOUS, PAPER_TYPE_INTERVAL, PAPER_TYPE_BLACK_LINE
}
