// Stand-in for the Sunmi PrinterX SDK's bitmap style (vendor AAR, not served).
package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.Align;
import com.sunmi.printerx.enums.ImageAlgorithm;

public class BitmapStyle {
    private ImageAlgorithm algorithm = ImageAlgorithm.BINARIZATION;
    private int value = 128;
    private Align align = Align.DEFAULT;

    public static BitmapStyle getStyle() {
        return new BitmapStyle();
    }

    public BitmapStyle setAlgorithm(ImageAlgorithm algorithm) {
        this.algorithm = algorithm;
        return this;
    }

    public BitmapStyle setValue(int value) {
        this.value = value;
        return this;
    }

    public BitmapStyle setAlign(Align align) {
        this.align = align;
        return this;
    }

    @Override
    public String toString() {
        return "algorithm=" + algorithm + " value=" + value + " align=" + align;
    }
}
