/*
 * Shows a camera barcode scanner that gets its settings as Intent extras and sends each decoded
 * text back as a package-scoped broadcast, using the action that DeviceInfoModule's receiver
 * filters on. onCreate reads the scan mode, the throttle interval and the beep flag, colours the
 * two mode labels, then starts continuous decoding. returnResult is the one exit point for every
 * accepted result. In single mode the activity finishes after the first result. In continuous mode
 * it stays open, and isScanning drops further results until timeInterval ms have passed. While the
 * screen is open, the mode labels can switch between the two behaviours.
 */
package com.hk.welbetra;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class BarcodeScannerActivity extends BaseActivity {

    private DecoratedBarcodeView barcodeView;

    private TextView singleScanTv, moreScanTv; // 单次扫描和多次扫描文案

    private ImageButton closeBtn, lightBtn; // 关闭和闪光灯按钮

    /**
     * returnResult reads this after every accepted scan, so a change made with the mode labels
     * applies from the next result on.
     */
    private boolean isContinuous = false; // true=多次扫描，false=单次扫描

    /**
     * This is set when a result is accepted and cleared timeInterval ms later by a Handler post,
     * so any result arriving in between is dropped.
     */
    private boolean isScanning = false; // 限制频繁扫描,防重复扫描
    /**
     * This tracks the torch state locally and is flipped only after the matching setTorch call
     * returns without throwing.
     */
    private boolean isLight = false; // 闪光灯开关状态

    private int timeInterval = 500; // 扫描间隔时间，默认500ms
    /**
     * Only the value 1 makes returnResult play the beep; -1 and any other value stay silent.
     */
    private int isPlayBeep = -1; // 是否播放音效

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        barcodeView = findViewById(R.id.zxing_barcode_scanner);
        singleScanTv = findViewById(R.id.single_scan_tv);
        moreScanTv = findViewById(R.id.more_scan_tv);
        closeBtn = findViewById(R.id.btn_close);
        lightBtn = findViewById(R.id.btn_light);

        // 从 Intent 获取扫描模式
        Intent intent = getIntent();
        int dfScanMode = intent.getIntExtra("dfScanMode", 1); // 默认为单次扫码
        // Any value other than 1 or 2 leaves isContinuous at its field default of false, which
        // means single scan.
        if(dfScanMode == 1){
            // 单次扫码
            isContinuous = false;
        }else if(dfScanMode == 2){
            // 多次连续扫码
            isContinuous = true;
        }

        // 根据 dfScanMode 更新 UI 颜色
        if (isContinuous) {
            singleScanTv.setBackgroundColor(getResources().getColor(R.color.no_color));
            moreScanTv.setBackgroundColor(getResources().getColor(R.color.blue1));
        } else {
            singleScanTv.setBackgroundColor(getResources().getColor(R.color.blue1));
            moreScanTv.setBackgroundColor(getResources().getColor(R.color.no_color));
        }

        // A missing extra falls back to the same default as the field; for example, a missing
        // timeInterval gives a 500 ms gap between accepted results.
        timeInterval = intent.getIntExtra("timeInterval", 500); // 默认500ms
        isPlayBeep = intent.getIntExtra("isPlayBeep", -1); // 默认不播放声音

        setupScanner(savedInstanceState);

        // 关闭按钮点击事件
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); // 关闭当前 Activity 返回上一页面
            }
        });

        // 单次扫描点击事件
        singleScanTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinuous = false; // 设置为单次扫描
                singleScanTv.setBackgroundColor(getResources().getColor(R.color.blue1));
                moreScanTv.setBackgroundColor(getResources().getColor(R.color.no_color));
            }
        });

        // 多次扫描点击事件
        moreScanTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinuous = true; // 设置为多次扫描
                singleScanTv.setBackgroundColor(getResources().getColor(R.color.no_color));
                moreScanTv.setBackgroundColor(getResources().getColor(R.color.blue1));
            }
        });

        // 闪光灯点击事件
        lightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (barcodeView != null) {
                        if (isLight) {
                            // 如果闪光灯已开启，则关闭
                            barcodeView.setTorchOff();
                            isLight = false;
                        } else {
                            // 如果闪光灯未开启，则打开
                            barcodeView.setTorchOn();
                            isLight = true;
                        }
                    }
                } catch (Exception e) {
                    Log.e("applog", "操作闪光灯异常：" + e.getMessage());
                }
            }
        });
    }

    private void setupScanner(Bundle savedInstanceState) {

        // 初始化 CaptureManager
        CaptureManager captureManager = new CaptureManager(this, barcodeView);
        // Passes the launching Intent and the saved state to the library's capture manager, so its
        // scan settings apply to barcodeView.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);

        // 自定义提示文本
        barcodeView.setStatusText(getResources().getString(R.string.s3)); // 设置自定义提示

        // 持续解码，触发扫码回调
        barcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // 防止频繁扫描
                if (!isScanning) {
                    // The flag is raised before returnResult runs. With timeInterval 500, a second
                    // barcode seen 200 ms later is ignored and one seen 600 ms later is accepted.
                    isScanning = true;
                    // 扫描到内容，回传结果到uni-app
                    returnResult(result.getText());
                    // 重置扫描标志
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isScanning = false;
                        }
                    }, timeInterval); // 设置时间间隔
                }
            }
        });

    }

    private void returnResult(String resultText) {

        if (isPlayBeep == 1) {
            playBeep(); // 播放声音
        }

        Toast.makeText(this, resultText, Toast.LENGTH_SHORT).show();

        // 回传结果到 uni-app
        Intent intent = new Intent("hk.scan.toUniApp.receiver");
        // Limiting the broadcast to this app's package matches the not-exported registration in
        // DeviceInfoModule.
        intent.setPackage(getPackageName());
        intent.putExtra("SCAN_RESULT", resultText);  // 将扫描结果添加到 Intent
        sendBroadcast(intent);  // 发送广播

        // 如果是单次扫描，扫描到结果后立即返回
        if (!isContinuous) {
            // Continuous mode skips this, so the screen keeps decoding until the close button or
            // back navigation ends it.
            finish(); // 关闭页面
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera preview and decoding follow the visible lifecycle: they start here and stop in
        // onPause.
        barcodeView.resume(); // 恢复扫描
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause(); // 暂停扫描
    }

    @Override
    protected void onDestroy() {
        Log.e("applog", "扫描结束");
        // The superclass onDestroy releases the beep SoundPool.
        super.onDestroy();
    }

}
