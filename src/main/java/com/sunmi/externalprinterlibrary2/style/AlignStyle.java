package com.sunmi.externalprinterlibrary2.style;

/**
 * 文字对齐方式:左、居中、右
 * Text alignment:LEFT,CENTER,RIGHT
 */
public enum AlignStyle {
    /**
     * Constant order fixes ordinal(); reordering changes any ordinal-based mapping.
     */
    LEFT, CENTER, RIGHT
}
