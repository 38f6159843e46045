// Stand-in for CameraX's ImageAnalysis use case (an AAR, not on Maven's class path): hands each frame
// of the bound camera to the analyzer on the analyzer's executor, the next one only after the last
// was closed (keep only latest).
package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private Executor executor;
    private Analyzer analyzer;

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /** Called by the bound camera with a frame; false when no analyzer is set. */
    boolean offer(ImageProxy frame) {
        if (analyzer == null) return false;
        Analyzer a = analyzer;
        executor.execute(() -> a.analyze(frame));
        return true;
    }

    public static final class Builder {
        public Builder setTargetResolution(Size size) {
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
