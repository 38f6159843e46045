/*
 * Full-screen barcode scanner: it shows the back camera preview, feeds frames to ML Kit on one
 * background thread, and hands each decoded value to the rest of the app through a package-local
 * broadcast. onCreate reads the launch extras (mode, cooldown, beep), wires the mode and torch
 * buttons, and builds the scanner and executor. initScanAnimation must run before startCamera
 * because the camera callback starts the animator. Successful scans go through returnResult,
 * guarded by the isScanning flag and a timeInterval cooldown. In single mode the activity finishes
 * after the first hit, while continuous mode keeps scanning until the user leaves.
 */
package com.hk.welbetra;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HKMlkitActivity extends BaseActivity {

    private ImageView scanLine;
    private PreviewView previewView;
    private BarcodeScanner barcodeScanner;
    private ExecutorService cameraExecutor;
    private ValueAnimator scanLineAnimator;
    private ImageButton lightBtn;
    /**
     * Set when a result is delivered and cleared timeInterval ms later; while true, further
     * decoded frames are ignored.
     */
    private boolean isScanning = false;
    /**
     * Cooldown in milliseconds between delivered results, read from the timeInterval extra with a
     * default of 500.
     */
    private int timeInterval = 500;
    /**
     * False means finish after the first result; the mode buttons can change it while the camera
     * is running.
     */
    private boolean isContinuous = false;
    private boolean isLight = false;
    /**
     * Null until the camera is bound in startCamera, so torch clicks before then do nothing.
     */
    private Camera curCamera = null;
    /**
     * Only the value 1 enables the beep; -1 is the default when the extra is absent.
     */
    private int isPlayBeep = -1;
    private TextView tipTv;

    private TextView singleScanTv;
    private TextView moreScanTv;

    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mlkit);
        previewView = findViewById(R.id.preview_view);
        backButton = findViewById(R.id.back_button);
        tipTv = findViewById(R.id.title_text);
        singleScanTv = findViewById(R.id.single_scan_tv);
        moreScanTv = findViewById(R.id.more_scan_tv);
        tipTv.setText(getResources().getString(R.string.s4));
        lightBtn = findViewById(R.id.btn_light);
        scanLine = findViewById(R.id.scanLine);

        Intent intent = getIntent();
        // Mode 1 is single scan and 2 is continuous; any other value leaves isContinuous at its
        // false default.
        int mode = intent.getIntExtra("dfScanMode", 1);
        if (mode == 1) {
            isContinuous = false;
        } else if (mode == 2) {
            isContinuous = true;
        }

        if (!isContinuous) {
            singleScanTv.setBackgroundColor(getResources().getColor(R.color.blue1));
            moreScanTv.setBackgroundColor(getResources().getColor(R.color.no_color));
        } else {
            singleScanTv.setBackgroundColor(getResources().getColor(R.color.no_color));
            moreScanTv.setBackgroundColor(getResources().getColor(R.color.blue1));
        }

        singleScanTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinuous = false;
                singleScanTv.setBackgroundColor(getResources().getColor(R.color.blue1));
                moreScanTv.setBackgroundColor(getResources().getColor(R.color.no_color));
            }
        });

        moreScanTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinuous = true;
                singleScanTv.setBackgroundColor(getResources().getColor(R.color.no_color));
                moreScanTv.setBackgroundColor(getResources().getColor(R.color.blue1));
            }
        });

        timeInterval = intent.getIntExtra("timeInterval", 500);
        isPlayBeep = intent.getIntExtra("isPlayBeep", -1);

        backButton.setOnClickListener(view -> finish());

        BarcodeScannerOptions options = new BarcodeScannerOptions.Builder()
                // 识别所有码制格式
                .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
                .build();

        barcodeScanner = BarcodeScanning.getClient(options);
        cameraExecutor = Executors.newSingleThreadExecutor();

        // The animator must exist before startCamera, whose provider callback calls
        // scanLineAnimator.start().
        initScanAnimation();
        startCamera();

        lightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (curCamera != null) {
                        CameraControl cameraControl = curCamera.getCameraControl();
                        // isLight records the last requested torch state, so each click inverts
                        // it.
                        if (isLight) {
                            cameraControl.enableTorch(false); // 关闭手电筒
                            isLight = false;
                        } else {
                            cameraControl.enableTorch(true); // 打开手电筒
                            isLight = true;
                        }
                    }
                } catch (Exception e) {
                    Log.e("jying", "操作闪光灯异常：" + e.getMessage());
                }
            }
        });
    }

    private void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);

        // Runs on the main executor once the provider is ready, so view and lifecycle calls here
        // happen on the UI thread.
        cameraProviderFuture.addListener(() -> {
            try {
                scanLineAnimator.start();
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();

                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(previewView.getSurfaceProvider());

                // Keep-only-latest drops frames that arrive while one is still being analysed, so
                // the scanner always gets the newest frame.
                ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                        .setTargetResolution(new Size(1280, 720))
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();

                // Analysis runs on the single-thread cameraExecutor, one frame at a time.
                imageAnalysis.setAnalyzer(cameraExecutor, new ImageAnalysis.Analyzer() {
                    @Override
                    public void analyze(ImageProxy imageProxy) {
                        int width = imageProxy.getWidth();
                        int height = imageProxy.getHeight();
                        // For a 1280x720 frame, cropHeight is 120 and the rect spans rows 120 to
                        // 600, keeping the middle two thirds.
                        int cropHeight = height / 6;  // 上下各裁掉1/6
                        Rect cropRect = new Rect(0, cropHeight, width, height * 5 / 6);

                        imageProxy.setCropRect(cropRect);

                        InputImage image = InputImage.fromMediaImage(
                                imageProxy.getImage(),
                                imageProxy.getImageInfo().getRotationDegrees()
                        );

                        // These Task listeners are added without an executor, so they run on the
                        // main thread, where isScanning and the Handler are used.
                        barcodeScanner.process(image)
                                .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                                    @Override
                                    public void onSuccess(List<Barcode> barcodes) {
                                        // The flag acts as a cooldown: with timeInterval 500, a
                                        // hit at t=0 blocks further hits until the posted reset
                                        // runs at about t=500 ms.
                                        if (!isScanning && !barcodes.isEmpty()) {
                                            isScanning = true;
                                            returnResult(barcodes);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    isScanning = false;
                                                }
                                            }, timeInterval);
                                        }
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Log.e("jying", "mlkit扫描异常：" + e.getMessage());
                                    }
                                })
                                .addOnCompleteListener(new OnCompleteListener<List<Barcode>>() {
                                    @Override
                                    public void onComplete(Task<List<Barcode>> task) {
                                        // Closing in onComplete releases the frame after both
                                        // success and failure; without it the analyzer would
                                        // receive no further frames.
                                        imageProxy.close();
                                    }
                                });
                    }
                });

                // 后置摄像头
                CameraSelector cameraSelector = new CameraSelector.Builder()
                        .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                        .build();

                // Clears any earlier bindings so binding preview and analysis again does not
                // conflict with them.
                cameraProvider.unbindAll();
                // Binding to this activity's lifecycle lets CameraX start and stop the camera with
                // it; the returned Camera is kept for torch control.
                curCamera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
                Toast.makeText(this, "相机启动失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void initScanAnimation() {
        // Animates a fraction from 0 to 1 every 2 seconds, repeating forever and easing at both
        // ends.
        scanLineAnimator = ValueAnimator.ofFloat(0, 1);
        scanLineAnimator.setDuration(2000);
        scanLineAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanLineAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        scanLineAnimator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            // The line moves from the top of the preview (fraction 0) down to its full height
            // (fraction 1).
            scanLine.setTranslationY(previewView.getHeight() * fraction);
            // power peaks mid-sweep: fraction 0 or 1 gives 0 and height 28, 0.25 gives 1.5 and
            // height 29 after truncation, and 0.5 gives 3 and height 31.
            float power = (1 - Math.abs(fraction - 0.5f) * 2) * 3;
            ViewGroup.LayoutParams layoutParams = scanLine.getLayoutParams();
            layoutParams.height = (int) (28 + power);
            scanLine.setLayoutParams(layoutParams);
        });

        scanLineAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                scanLine.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // With infinite repeats the end only comes from cancel in onDestroy; the
                // animator's start and end listeners are then removed.
                scanLineAnimator.removeAllListeners();
            }
        });
    }

    /**
     * Delivers every barcode of one frame: each raw value is toasted and broadcast separately
     * under SCAN_RESULT, and the joined string only feeds the log.
     */
    private void returnResult(List<Barcode> barcodes) {
        if (isPlayBeep == 1) {
            playBeep();
        }
        StringBuilder result = new StringBuilder();
        for (Barcode barcode : barcodes) {
            String value = barcode.getRawValue();
            result.append(value).append(";");
            Toast.makeText(this, value, Toast.LENGTH_SHORT).show();

            Intent intent = new Intent("hk.scan.toUniApp.receiver");
            // setPackage limits the broadcast to receivers in this app's own package.
            intent.setPackage(getPackageName());
            intent.putExtra("SCAN_RESULT", value);
            sendBroadcast(intent);
        }
        // Logs only when one frame held several codes; two codes A and B give the joined string
        // "A;B;".
        if (barcodes.size() > 1) {
            Log.e("jying", "数量：" + barcodes.size() + " 当前一次扫描有多个码返回：" + result);
        }
        // Single mode closes the scanner after the first delivered frame; continuous mode relies
        // on the isScanning cooldown to space results.
        if (!isContinuous) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the analysis thread and releases the scanner and animation when the activity is
        // destroyed.
        super.onDestroy();
        cameraExecutor.shutdown();
        barcodeScanner.close();
        if (scanLineAnimator != null) {
            scanLineAnimator.cancel();
        }
    }
}
