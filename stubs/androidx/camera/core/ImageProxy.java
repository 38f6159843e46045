// Stand-in for CameraX's ImageProxy (an AAR, not on Maven's class path): one camera frame handed to
// an analyzer; closing it lets the next frame through.
package androidx.camera.core;

import android.graphics.Rect;
import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    int getWidth();

    int getHeight();

    void setCropRect(Rect rect);

    Image getImage();

    ImageInfo getImageInfo();

    @Override
    void close();
}
