// Stand-in for zxing-android-embedded's BarcodeCallback (an AAR, not on Maven's class path).
package com.journeyapps.barcodescanner;

public interface BarcodeCallback {
    void barcodeResult(BarcodeResult result);
}
