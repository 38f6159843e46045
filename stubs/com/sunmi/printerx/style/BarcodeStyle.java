// Stand-in for the Sunmi PrinterX SDK's barcode style (vendor AAR, not served).
package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.Align;
import com.sunmi.printerx.enums.HumanReadable;

public class BarcodeStyle {
    private int dotWidth = 2;
    private int barHeight = 162;
    private HumanReadable readable = HumanReadable.HIDE;
    private Align align = Align.DEFAULT;

    public static BarcodeStyle getStyle() {
        return new BarcodeStyle();
    }

    public BarcodeStyle setDotWidth(int dotWidth) {
        this.dotWidth = dotWidth;
        return this;
    }

    public BarcodeStyle setBarHeight(int barHeight) {
        this.barHeight = barHeight;
        return this;
    }

    public BarcodeStyle setReadable(HumanReadable readable) {
        this.readable = readable;
        return this;
    }

    public BarcodeStyle setAlign(Align align) {
        this.align = align;
        return this;
    }

    @Override
    public String toString() {
        return "dotWidth=" + dotWidth + " barHeight=" + barHeight + " readable=" + readable + " align=" + align;
    }
}
