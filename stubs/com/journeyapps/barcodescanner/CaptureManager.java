// Stand-in for zxing-android-embedded's CaptureManager (an AAR, not on Maven's class path): the
// intent's scan settings are left at their defaults, so it does nothing.
package com.journeyapps.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureManager {
    public CaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {}

    public void initializeFromIntent(Intent intent, Bundle savedInstanceState) {}
}
