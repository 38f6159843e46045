/*
 * Exposes device and scanning functions to uni-app JavaScript through UniJSMethod entry points.
 * getAndroidId and getMemoryInfo answer through a callback with a JSON object, and
 * setHaveFocusNoShowSoft turns soft keyboard suppression on the host activity on or off. startScan
 * stores the scan options in fields and asks for camera permission when needed. goToScan then
 * registers a broadcast receiver and launches the chosen scanner activity, and each result
 * broadcast from that activity is forwarded as the global event HKScanEvent. onActivityResult for
 * the scan request unregisters the receiver, so it is registered only from launch until the
 * scanner returns.
 */
package com.hk.welbetra;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoModule extends UniModule {

    private static final int REQUEST_CODE_SCAN = 1001;
    private static final int CAMERA_PERMISSION_REQUEST = 1002;
    /**
     * These four fields carry the startScan arguments across the asynchronous permission request,
     * because onRequestPermissionsResult calls goToScan with no arguments.
     */
    private int scanLib = 1; // 1=zxing-android-embedded,2=mlkit
    private int dfScanMode = 1; // 默认扫描模式 1=单次扫码,2=多次连续扫码
    private int timeInterval = 500; // 扫描间隔时间,默认500ms
    private int isPlayBeep = -1; // 是否播放提示音,-1=不播放,1=播放

    /**
     * This must match the action that BarcodeScannerActivity uses when it broadcasts results.
     */
    public static final String SCAN_RECEIVER = "hk.scan.toUniApp.receiver"; // 扫描结果广播

    /**
     * Created lazily in initScanReceiver and set back to null after it is unregistered in
     * onActivityResult.
     */
    private BroadcastReceiver mReceiver; // 广播接收者:接收扫码结果

    @UniJSMethod(uiThread = true)
    public void getAndroidId(UniJSCallback callback) {
        String android_id;
        try {
            android_id = Settings.Secure.getString(mWXSDKInstance.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            android_id = "";
            Log.e("applog", "获取AndroidId异常:" + e.getMessage());
            Toast.makeText(mWXSDKInstance.getContext(), "本机获取设备ID异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // An exception leaves an empty id, so the user sees both the error toast and this one, and
        // the callback still receives the empty value.
        if (android_id.equals("")) {
            Toast.makeText(mWXSDKInstance.getContext(), "本机获取设备ID异常为空", Toast.LENGTH_SHORT).show();
        }
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("AndroidID", android_id);
            callback.invoke(ret);
        }
        Log.e("applog", "当前AndroidId：" + android_id);
    }

    /**
     * 设置页面获取焦点后 是否弹出软键盘
     */
    @UniJSMethod(uiThread = true)
    public void setHaveFocusNoShowSoft(boolean isTrue) {
        try {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            // true stops the keyboard from appearing on focus while inputs stay editable; false
            // clears the flag and sets the soft input mode back to unspecified.
            if (isTrue) {
                // 获取焦点后不弹出软键盘
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // 强制隐藏软键盘（每次获取焦点后都隐藏，但保持可编辑）
                View view = activity.getCurrentFocus();
                // Dismisses a keyboard already open for the focused view; with no focused view
                // this step is skipped.
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
            }
        } catch (Exception e) {
            L("设置获取焦点不弹出软键盘异常报错：" + e.getMessage());
        }
    }

    /**
     * Runs off the UI thread. A non-null callback gets a JSON object with success, plus either the
     * two memory objects or a message.
     */
    @UniJSMethod(uiThread = false)
    public void getMemoryInfo(UniJSCallback callback) {
        JSONObject result = new JSONObject();

        try {
            ActivityManager activityManager = (ActivityManager) mUniSDKInstance.getContext().getSystemService(Context.ACTIVITY_SERVICE);

            if (activityManager == null) {
                result.put("success", false);
                result.put("message", "无法获取 ActivityManager 服务");
                callback.invoke(result);
                return;
            }

            // 全局内存
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            // 应用内存
            Debug.MemoryInfo[] memInfoArray = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
            // Only this process's pid is queried, so the array has one entry.
            Debug.MemoryInfo appMemoryInfo = memInfoArray[0];

            // 设备内存信息
            JSONObject deviceMemory = new JSONObject();
            // totalMem and availMem are in bytes, and dividing by 1024*1024 gives whole MB; for
            // example, 4294967296 becomes 4096.
            deviceMemory.put("totalMemory", memoryInfo.totalMem / (1024 * 1024));  // 转换为 MB
            deviceMemory.put("availMemory", memoryInfo.availMem / (1024 * 1024));  // 转换为 MB
            deviceMemory.put("lowMemory", memoryInfo.lowMemory);

            // 应用内存信息
            JSONObject appMemory = new JSONObject();
            // Debug.MemoryInfo PSS figures are in KB, so dividing by 1024 gives MB with the
            // fraction dropped; for example, 1536 KB becomes 1.
            appMemory.put("totalPss", appMemoryInfo.getTotalPss()/ 1024);  // 应用总内存
            appMemory.put("dalvikPss", appMemoryInfo.dalvikPss / 1024);       // Dalvik内存
            appMemory.put("nativePss", appMemoryInfo.nativePss / 1024);       // Native内存
            appMemory.put("otherPss", appMemoryInfo.otherPss / 1024);         // 其他内存
            // The javaHeap key is filled from dalvikSharedDirty, in MB like the values above.
            appMemory.put("javaHeap", appMemoryInfo.dalvikSharedDirty / 1024);  // Dalvik 共享脏页内存

            result.put("success", true);
            result.put("deviceMemory", deviceMemory);
            result.put("appMemory", appMemory);

        } catch (Exception e) {
            L("获取内存信息失败" + e.getMessage());
            // A failure becomes a success false result carrying the exception message, instead of
            // reaching the caller.
            try {
                result.put("success", false);
                result.put("message", "获取内存信息时发生异常: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }

        if (callback != null) {
            callback.invoke(result);
        }
    }

    // 开始扫描的方法，支持单次扫码和多次连续扫码
    @UniJSMethod(uiThread = true)
    public void startScan(int scanLib, int dfScanMode, int timeInterval, int isPlayBeep) {
        // The values are stored before the permission check. If permission is missing, the answer
        // comes to onRequestPermissionsResult with CAMERA_PERMISSION_REQUEST, which starts the
        // scan with these stored values only when permission is granted.
        this.scanLib = scanLib;
        this.dfScanMode = dfScanMode;
        // 传递扫描间隔时间
        this.timeInterval = timeInterval;
        // 传递是否播放提示音
        this.isPlayBeep = isPlayBeep;

        // 检查相机权限
        if (ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 请求相机权限
            ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        } else {
            // 权限已授予，启动扫描
            goToScan();
        }
    }

    // 初始化广播接收器（动态注册）
    private void initScanReceiver() {

        // Only one receiver object is kept, and repeated scans reuse it until onActivityResult
        // clears it.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (SCAN_RECEIVER.equals(intent.getAction())) {
                        // Null or empty extras are dropped, so only non-empty codes are forwarded.
                        String scanResult = intent.getStringExtra("SCAN_RESULT");
                        // 扫描结果不为空时，才返回
                        if (!TextUtils.isEmpty(scanResult)) {
                            L("当前扫描：" + scanResult);
                            // 发送事件回调给 uni-app
                            Map<String, Object> eventData = new HashMap<>();
                            eventData.put("code", scanResult);
                            // Sent to the JavaScript side as a global event named HKScanEvent,
                            // with the text under the key code.
                            mUniSDKInstance.fireGlobalEventCallback("HKScanEvent", eventData);
                        }
                    }
                }
            };
        }

        try {
            IntentFilter filter = new IntentFilter(SCAN_RECEIVER);
            // The registration is not exported, so only broadcasts from this app reach it, such as
            // the package-scoped one the scanner sends. A failed registration is only logged, and
            // the scan still launches.
            ContextCompat.registerReceiver(mUniSDKInstance.getContext(), mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            L("初始化广播异常或冗余注册:" + e.getMessage());
        }

    }

    private void goToScan() {

        // 需要接收数据
        initScanReceiver();

        // zxing-android-embedded
        if (scanLib == 1) {
            // scanLib 1 and any value other than 2 open the zxing-based BarcodeScannerActivity;
            // both activities get the same three extras.
            Intent intent = new Intent(mUniSDKInstance.getContext(), BarcodeScannerActivity.class);
            intent.putExtra("dfScanMode", dfScanMode); // 传递扫描模式
            intent.putExtra("timeInterval", timeInterval); // 传递扫描间隔
            intent.putExtra("isPlayBeep", isPlayBeep); // 传递是否播放提示音
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE_SCAN);
        }
        // mlkit
        else if (scanLib == 2) {
            Intent intent = new Intent(mUniSDKInstance.getContext(), HKMlkitActivity.class);
            intent.putExtra("dfScanMode", dfScanMode); // 传递扫描模式
            intent.putExtra("timeInterval", timeInterval); // 传递扫描间隔
            intent.putExtra("isPlayBeep", isPlayBeep); // 传递是否播放提示音
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE_SCAN);
        }
        else { // 默认zxing-android-embedded
            Intent intent = new Intent(mUniSDKInstance.getContext(), BarcodeScannerActivity.class);
            intent.putExtra("dfScanMode", dfScanMode); // 传递扫描模式
            intent.putExtra("timeInterval", timeInterval); // 传递扫描间隔
            intent.putExtra("isPlayBeep", isPlayBeep); // 传递是否播放提示音
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE_SCAN);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty result array counts as denied, as a refusal does, and only shows a toast;
            // Android can return one when the request is interrupted.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goToScan();
            } else {
                Toast.makeText(mUniSDKInstance.getContext(), "需要相机权限才能扫描", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 扫码页面关闭后注销广播
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_CODE_SCAN ties this to the scanner launched in goToScan. Whatever the result
        // code, the receiver is unregistered and nulled, so the next scan registers a fresh one.
        if (requestCode == REQUEST_CODE_SCAN) {
            if (mReceiver != null) {
                try {
                    mUniSDKInstance.getContext().unregisterReceiver(mReceiver);
                    mReceiver = null;
                    L("注销广播完成");
                } catch (Exception e) {
                    L("注销广播异常:" + e.getMessage());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void L(String msg) {
        // Every log line from this module is written at error level under this tag.
        Log.e("applog-DeviceInfo", msg);
    }

}
