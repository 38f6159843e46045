/*
 * Pairs each rotation constant with its angle in degrees, which getValue returns unchanged.
 */
package com.sunmi.externalprinterlibrary2.style;

/**
 * 旋转枚举
 */
public enum RotationStyle {
    ROTATION_0(0),
    ROTATION_90(90),
    ROTATION_180(180),
    ROTATION_270(270);

    private final int value;

    RotationStyle(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
