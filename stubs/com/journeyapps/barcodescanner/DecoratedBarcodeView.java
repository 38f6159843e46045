// Stand-in for zxing-android-embedded's DecoratedBarcodeView (an AAR, not on Maven's class path):
// while resumed, it reads a frame of the camera device (CameraFrame) every FRAME_MS on the main
// thread, decodes it with the served zxing core and hands each code to the continuous callback.
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.camera.core.CameraFrame;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class DecoratedBarcodeView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::frame;
    private final TextView statusView;
    private BarcodeCallback callback;

    public DecoratedBarcodeView(Context context) {
        this(context, null);
    }

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        statusView = new TextView(context);
        addView(statusView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setStatusText(String text) {
        statusView.setText(text);
    }

    public void decodeContinuous(BarcodeCallback callback) {
        this.callback = callback;
    }

    public void resume() {
        handler.removeCallbacks(frame);
        handler.postDelayed(frame, CameraFrame.FRAME_MS);
    }

    public void pause() {
        handler.removeCallbacks(frame);
    }

    public void setTorchOn() {
        CameraFrame.setTorch(true);
    }

    public void setTorchOff() {
        CameraFrame.setTorch(false);
    }

    private void frame() {
        CameraFrame f = CameraFrame.read();
        if (f != null && callback != null) {
            try {
                Result r = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new PlanarYUVLuminanceSource(f.y, f.width, f.height, 0, 0, f.width, f.height, false))));
                callback.barcodeResult(new BarcodeResult(r));
            } catch (NotFoundException e) {
                // no code in this frame
            }
        }
        handler.postDelayed(frame, CameraFrame.FRAME_MS);
    }
}
