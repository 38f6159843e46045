// Stand-in for ML Kit's BarcodeScanning (an AAR, not on Maven's class path): a scanner client that
// decodes the Y plane of a camera image, inside its crop rect, with the served zxing core.
package com.google.mlkit.vision.barcode;

import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * Each client ignores the options and the image's rotation, and yields at most one code per image,
 * unlike ML Kit, which keeps to the chosen formats, applies the rotation and can report several
 * codes.
 */
public class BarcodeScanning {
    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner() {
            private volatile boolean closed;

            @Override
            public Task<List<Barcode>> process(InputImage image) {
                if (closed) return Tasks.forException(new IllegalStateException("scanner closed"));
                try {
                    Image img = image.getMediaImage();
                    Image.Plane y = img.getPlanes()[0];
                    ByteBuffer buf = y.getBuffer();
                    byte[] data = new byte[buf.remaining()];
                    buf.get(data);
                    Rect crop = img.getCropRect();
                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, y.getRowStride(), img.getHeight(),
                            crop.left, crop.top, crop.width(), crop.height(), false);
                    String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
                    return Tasks.forResult(Collections.singletonList(new Barcode(text)));
                } catch (NotFoundException e) {
                    return Tasks.forResult(Collections.emptyList());
                } catch (Exception e) {
                    return Tasks.forException(e);
                }
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }
}
