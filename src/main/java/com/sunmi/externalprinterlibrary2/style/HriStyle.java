package com.sunmi.externalprinterlibrary2.style;

/**
 * HRI显示位置：HIDE 不显示，ABOVE 上方，BELOW 下方，BOTH 上下都显示
 */
public enum HriStyle {
    /**
     * Where the human-readable text prints relative to the barcode.
     */
    HIDE, ABOVE, BELOW, BOTH
}
