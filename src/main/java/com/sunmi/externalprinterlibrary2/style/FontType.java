/*
 * Four font cell sizes, each named as width by height.
 */
package com.sunmi.externalprinterlibrary2.style;

/**
 * 字符型号：24×24、16×16、12×24、8×16。默认是12×24
 * 国标：24×24 16×16
 * 其他：12×24 8×16
 */
public enum FontType {
    ASCII_12x24,
    GBK_24x24,
    ASCII_8x16,
    GBK_16x16
}
