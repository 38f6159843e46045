package com.sunmi.externalprinterlibrary2.style;

/**
 * @param   RECT_FILL 实心矩形
 * @param   RECT_WHITE 空心矩形
 * @param   RECT_REVERSE 反白色矩形-悬浮
 * @param   CIRCLE 实心圆
 * @param   BOX 默认不要用，只是打印一个点
 */
public enum ShapeStyle {
    /**
     * BOX prints only a single dot, as documented; it is not an outline.
     */
    RECT_FILL, RECT_WHITE, RECT_REVERSE,CIRCLE,BOX
}
