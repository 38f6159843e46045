// Stand-in for the Sunmi PrinterX SDK's text style (vendor AAR, not served).
package com.sunmi.printerx.style;

public class TextStyle {
    private int textSize = 24;
    private boolean bold;

    public static TextStyle getStyle() {
        return new TextStyle();
    }

    public TextStyle setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public TextStyle enableBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    @Override
    public String toString() {
        return "size=" + textSize + " bold=" + bold;
    }
}
