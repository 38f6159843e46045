// Stand-in for the Sunmi PrinterX SDK's QR code style (vendor AAR, not served).
package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.Align;

public class QrStyle {
    private int dot = 4;
    private Align align = Align.DEFAULT;

    public static QrStyle getStyle() {
        return new QrStyle();
    }

    public QrStyle setDot(int dot) {
        this.dot = dot;
        return this;
    }

    public QrStyle setAlign(Align align) {
        this.align = align;
        return this;
    }

    @Override
    public String toString() {
        return "dot=" + dot + " align=" + align;
    }
}
