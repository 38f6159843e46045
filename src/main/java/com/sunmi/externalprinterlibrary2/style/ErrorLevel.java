package com.sunmi.externalprinterlibrary2.style;

/**
 * @param  L 7%
 * @param  M 15%
 * @param  Q 25%
 * @param  H 30%
 */
public enum ErrorLevel {
    /**
     * Declared from lowest to highest error correction, matching the percentages documented above.
     */
    L,M,Q,H;
}
