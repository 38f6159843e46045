package com.sunmi.externalprinterlibrary2.style;

/**
 * @param UPCA 12个默认自动添加校验位
 * @param UPCE 6到12个
 * @param EAN13 12个默认自动添加校验位，13个必须传入检验位正确
 * @param EAN8 7个默认自动添加校验位，8个必须传入检验位正确
 * @param CODE39 1到255个 / ASCII 0-127  不支持中文 1D值除了(*)都支持。
 * @param ITF 2n 偶数
 * @param CODABAR 1到255个
 * @param CODE93 1到255个 不支持(*)
 */
public enum BarcodeType {
    /**
     * getType returns the short code, not the constant name; for example CODE39 gives "39" and ITF
     * gives "25".
     */
    UPCA("UPCA"),
    UPCE("UPCE"),
    EAN13("EAN13"),
    EAN8("EAN8"),
    CODE39("39"),
    ITF("25"),
    CODABAR("CODA"),
    CODE93("93"),
    CODE128("128");

    private final String type;
    BarcodeType(final String text) {
        this.type = text;
    }

    public String getType() {
        return type;
    }
}
