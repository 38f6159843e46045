package com.sunmi.externalprinterlibrary2.style;

/**
 * 下划线式样：空白、一点线、二点线。
 * Underline style:EMPTY、ONE、TWO
 */
public enum UnderlineStyle {
    /**
     * EMPTY means no underline. ONE and TWO are one-dot and two-dot lines.
     */
    EMPTY, ONE, TWO
}
