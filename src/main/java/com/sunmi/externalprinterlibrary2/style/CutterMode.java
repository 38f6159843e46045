/*
 * Four cutter modes; NULL is an ordinary constant, not Java null.
 */
package com.sunmi.externalprinterlibrary2.style;

public enum CutterMode {
    NORMAL,
    HALF,
    ALL,
    NULL
}
