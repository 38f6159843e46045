// Stand-in for the Sunmi PrinterX SDK's line style (vendor AAR, not served).
package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.Align;

public class BaseStyle {
    private Align align = Align.DEFAULT;

    public static BaseStyle getStyle() {
        return new BaseStyle();
    }

    public BaseStyle setAlign(Align align) {
        this.align = align;
        return this;
    }

    @Override
    public String toString() {
        return "align=" + align;
    }
}
