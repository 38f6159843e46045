// Stand-in for the Sunmi PrinterX SDK's line printing API (vendor AAR, not served): records each call with
// its content and style, in order.
package com.sunmi.printerx.api;

import android.graphics.Bitmap;

import com.sunmi.printerx.SdkException;
import com.sunmi.printerx.enums.DividingLine;
import com.sunmi.printerx.style.BarcodeStyle;
import com.sunmi.printerx.style.BaseStyle;
import com.sunmi.printerx.style.BitmapStyle;
import com.sunmi.printerx.style.QrStyle;
import com.sunmi.printerx.style.TextStyle;

import java.util.List;

public class LineApi {
    private final List<String> calls;

    public LineApi(List<String> calls) {
        this.calls = calls;
    }

    public void initLine(BaseStyle style) throws SdkException {
        calls.add("initLine " + style);
    }

    public void addText(String text, TextStyle style) throws SdkException {
        calls.add("addText " + text + " " + style);
    }

    public void printBarCode(String code, BarcodeStyle style) throws SdkException {
        calls.add("printBarCode " + code + " " + style);
    }

    public void printQrCode(String code, QrStyle style) throws SdkException {
        calls.add("printQrCode " + code + " " + style);
    }

    public void printBitmap(Bitmap bitmap, BitmapStyle style) throws SdkException {
        calls.add("printBitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + style);
    }

    public void printDividingLine(DividingLine line, int height) throws SdkException {
        calls.add("printDividingLine " + line + " " + height);
    }

    public void autoOut() throws SdkException {
        calls.add("autoOut");
    }
}
