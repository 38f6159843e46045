package com.sunmi.externalprinterlibrary2.style;

/**
 *
 * 打印条码时，HRI可见性说明：TwoDimension=true时，HIDE 不打印  LEFT MID RIGHT 都是显示在右边
 * int 0 1 2 3 对应二维码式样
 */
public enum HriStyle2 {
    /**
     * Per the doc, when TwoDimension=true every value except HIDE prints on the right.
     */
    HIDE, LEFT, MID, RIGHT
}
