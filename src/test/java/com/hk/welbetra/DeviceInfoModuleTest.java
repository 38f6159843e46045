/*
 * Robolectric tests for DeviceInfoModule: the Android ID, memory figures, the soft-input window
 * flag, and barcode scanning through two camera screens. Calls go through the host bridge and then
 * drain the main looper, and results are read back from the host's event list. Scanning needs
 * camera permission before startScan opens a scan activity. Each decoded code is delivered as an
 * HKScanEvent through the SCAN_RECEIVER broadcast, and that delivery stops once the scan activity
 * returns a result. cameraSees sets the frame that the scan screens decode, and idleFor advances
 * virtual time so scan intervals can be checked.
 */
package com.hk.welbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.camera.core.CameraFrame;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import devices.ProcessMemory;
import io.dcloud.host.HostActivity;
import io.dcloud.host.HostEvent;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoModuleTest {
    private HostActivity host;

    @Before
    public void start() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    private Object call(String method, String args) {
        Object ret = host.host.call("DeviceInfoModule", method, args);
        shadowOf(Looper.getMainLooper()).idle();
        return ret;
    }

    private Map<?, ?> lastCallback() {
        List<HostEvent> events = host.host.instance.events;
        HostEvent e = events.get(events.size() - 1);
        assertEquals("callback", e.kind);
        // Asserts that the newest event is a callback before returning its data, so a missing
        // callback fails here instead of giving a wrong map.
        return (Map<?, ?>) e.data;
    }

    private List<Object> scans() {
        // Scanned codes in arrival order, taken from HKScanEvent events only.
        return host.host.instance.events.stream().filter(e -> e.name.equals("HKScanEvent"))
                .map(e -> ((Map<?, ?>) e.data).get("code")).collect(Collectors.toList());
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Points the camera at a QR code of the text. */
    private static void cameraSees(String text) throws Exception {
        // A 240x240 QR matrix is drawn with set modules black (0) and the rest white (0xffffff),
        // then written to a temporary PNG; its path goes into CameraFrame.IMAGE_PROPERTY so the
        // scan screens decode this image.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        File f = File.createTempFile("frame", ".png");
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        System.setProperty(CameraFrame.IMAGE_PROPERTY, f.getPath());
    }

    private void grantCamera() {
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private void broadcast(String text) {
        // The broadcast is limited to this package and carries the code in SCAN_RESULT, the same
        // route a real scan takes to reach the module's receiver.
        host.sendBroadcast(new Intent(DeviceInfoModule.SCAN_RECEIVER).setPackage(host.getPackageName())
                .putExtra("SCAN_RESULT", text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getAndroidIdGivesTheStoredIdOrEmptyWithAToast() {
        // An empty stored ID is passed back as "" and also raises the "device ID is empty" toast.
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        call("getAndroidId", "[\"cb\"]");
        assertEquals("", lastCallback().get("AndroidID"));
        assertEquals("本机获取设备ID异常为空", ShadowToast.getTextOfLatestToast());

        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        call("getAndroidId", "[\"cb\"]");
        assertEquals("9774d56d682e549c", lastCallback().get("AndroidID"));
    }

    @Test
    @Config(shadows = ProcessMemory.class)
    public void getMemoryInfoGivesDeviceAndAppMemoryInMb() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        host.getSystemService(ActivityManager.class).getMemoryInfo(mi);
        call("getMemoryInfo", "[\"cb\"]");
        Map<?, ?> r = lastCallback();
        assertEquals(true, r.get("success"));
        Map<?, ?> device = (Map<?, ?>) r.get("deviceMemory");
        // Memory figures are in MiB, so each one is bytes shifted right by 20; for example,
        // 2147483648 bytes gives 2048.
        assertEquals(mi.totalMem >> 20, device.get("totalMemory"));
        assertTrue((Long) device.get("availMemory") <= mi.totalMem >> 20);
        Map<?, ?> app = (Map<?, ?>) r.get("appMemory");
        int parts = (Integer) app.get("dalvikPss") + (Integer) app.get("nativePss") + (Integer) app.get("otherPss");
        // totalPss may be up to 2 above the sum of its three parts, but never below that sum.
        assertTrue(app + "", (Integer) app.get("totalPss") >= parts && (Integer) app.get("totalPss") <= parts + 2);
    }

    @Test
    public void getMemoryInfoFailureGivesTheMessage() {
        // Without the ProcessMemory shadow the call fails, and the callback carries success false
        // and a message with the fixed exception prefix.
        call("getMemoryInfo", "[\"cb\"]"); // Robolectric's ActivityManager gives no process memory
        assertEquals(false, lastCallback().get("success"));
        assertTrue(lastCallback().get("message").toString().startsWith("获取内存信息时发生异常: "));
    }

    @Test
    public void setHaveFocusNoShowSoftTogglesTheHostWindow() {
        call("setHaveFocusNoShowSoft", "[true]");
        WindowManager.LayoutParams lp = host.getWindow().getAttributes();
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM) != 0);
        // Turning it on also sets the soft input mode to always hidden; turning it off clears only
        // the flag, which is all the test checks.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN, lp.softInputMode);

        call("setHaveFocusNoShowSoft", "[false]");
        assertEquals(0, host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Test
    public void startScanZxingAsksForTheCameraThenSendsEachCodeInContinuousMode() throws Exception {
        // Arguments: engine 1 (the zxing screen), scan mode 2, a 1000 ms interval and a final 1.
        // Without camera permission the first activity started is the permission dialog, with
        // request code 1002; once permission is granted, the scan screen starts with code 1001.
        call("startScan", "[1, 2, 1000, 1]");
        assertEquals(1002, shadowOf(host).getNextStartedActivityForResult().requestCode); // the permission dialog
        grantCamera();
        host.onRequestPermissionsResult(1002, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        assertEquals(BarcodeScannerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.intent.getIntExtra("dfScanMode", 0));
        assertEquals(1000, started.intent.getIntExtra("timeInterval", 0));

        cameraSees("HK-0001");
        BarcodeScannerActivity screen = Robolectric.buildActivity(BarcodeScannerActivity.class, started.intent).setup().get();
        // At 100 ms the first code has arrived and the success sound has played.
        idleFor(100);
        assertEquals(List.of("HK-0001"), scans());
        SoundPool pool = ReflectionHelpers.getField(screen, "soundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.scan_success));
        // By 700 ms the same code is still in view but is not sent again, since the 1000 ms
        // interval has not passed; by 1200 ms it has, and a second event arrives.
        idleFor(600); // the same code stays in view: no repeat within timeInterval
        assertEquals(1, scans().size());
        idleFor(500);
        assertEquals(2, scans().size());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.btn_light).performClick();
        assertTrue(CameraFrame.torch);
        // Switching to single mode makes the next decoded code the last one: a third event arrives
        // and the screen finishes.
        screen.findViewById(R.id.single_scan_tv).performClick(); // the next code closes the screen
        idleFor(1000);
        assertEquals(3, scans().size());
        assertTrue(screen.isFinishing());

        // Once the scan activity's result comes back, even a cancelled one, later broadcasts no
        // longer produce scan events.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        broadcast("HK-0002");
        assertEquals(3, scans().size());
    }

    @Test
    public void startScanMlkitSendsOneCodeAndClosesInSingleMode() throws Exception {
        grantCamera();
        // Camera permission is already granted, so the first activity started is the ML Kit scan
        // screen itself, in single mode 1.
        call("startScan", "[2, 1, 300, -1]");
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(HKMlkitActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.intent.getIntExtra("dfScanMode", 0));

        cameraSees("HK-0003");
        HKMlkitActivity screen = Robolectric.buildActivity(HKMlkitActivity.class, started.intent).setup().get();
        // Polls up to 500 rounds of real sleep plus virtual time, because decoding here only
        // completes if real time passes.
        for (int i = 0; i < 500 && scans().isEmpty(); i++) {
            Thread.sleep(10);
            idleFor(10);
        }
        assertEquals(List.of("HK-0003"), scans());
        assertTrue(screen.isFinishing());

        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, null);
        broadcast("HK-0004");
        assertEquals(1, scans().size());
    }

    @Test
    public void startScanChecks() {
        call("startScan", "[1, 1, 500, -1]");
        // Denying camera permission shows a toast and starts no scan activity.
        assertEquals(1002, shadowOf(host).getNextStartedActivityForResult().requestCode);
        host.onRequestPermissionsResult(1002, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要相机权限才能扫描", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivityForResult());

        grantCamera();
        // Engine 7 is not one of the two handled values and falls back to the zxing screen.
        call("startScan", "[7, 1, 500, -1]");
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(BarcodeScannerActivity.class.getName(), started.intent.getComponent().getClassName());
        // An empty scan result produces no event.
        broadcast("");
        assertTrue(scans().isEmpty());
    }
}
