/*
 * Robolectric tests that drive the CysaTixModule printer plugin through the host's call bridge,
 * using a shadowed USB printer whose written bytes can be read back. Each call goes through the
 * call helper, which drains the main looper so posted work and toasts finish before the test
 * asserts. Connect results arrive as a host event rather than a return value, so connect reads the
 * code from the newest event. One test covers permission, printing and reopening after Close. The
 * other covers the failures: no printer, a bad printer status and an empty picture.
 */
package com.hk.cysatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;

import io.dcloud.host.HostActivity;
import io.dcloud.host.HostEvent;
import devices.UsbPrinter;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbPrinter.Connection.class, UsbPrinter.Manager.class})
public class CysaTixModuleTest {
    // Base64 image handed to POS_PrintPicture; the command text the module writes reports it as
    // 1x1.
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    final HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

    // Draining the main looper after the call lets work the module posts, such as toasts and
    // permission handling, finish before the test checks anything.
    Object call(String method, String args) {
        Object ret = activity.host.call("CysaTixModule", method, args);
        shadowOf(Looper.getMainLooper()).idle();
        return ret;
    }

    String connect() {
        call("Connect", "[{}, \"cb\"]");
        // Connect answers with a CysaTixModule.Connect host event, so the newest event carries the
        // result code: "1" when connected and "-1" otherwise.
        HostEvent last = activity.host.instance.events.get(activity.host.instance.events.size() - 1);
        assertEquals("CysaTixModule.Connect", last.name);
        return ((JSONObject) last.data).getString("code");
    }

    @Test
    public void connectAsksPermissionOpensPrintsAndCloses() {
        // The printer is attached with its final flag false, so the first Connect has to ask for
        // permission and reports -1 with the permission toast.
        UsbPrinter.attach("/dev/bus/usb/001/002", 0x0483, 0x5720, false);
        assertEquals("-1", connect());
        assertEquals("请允许授权使用打印设备", ShadowToast.getTextOfLatestToast());
        CysaTixModule module = (CysaTixModule) activity.host.plugin("CysaTixModule");
        // Android 12+ refuses a PendingIntent that names no mutability (the manifest targets 33).
        int flags = shadowOf(module.mPermissionIntent).getFlags();
        assertTrue((flags & (PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_IMMUTABLE)) != 0);
        // A second Connect on the same module reports "1", so the permission request made by the
        // first call has taken effect.
        assertEquals("1", connect());

        assertEquals(true, call("POS_S_TextOut", "[\"你好\", 0, 0, 0, 0, 0]"));
        assertEquals(true, call("POS_PrintPicture", "[\"" + PNG + "\", 0, 0, 384]"));
        // The written bytes are decoded as GBK, the charset in which the Chinese text must
        // round-trip for the contains checks to match.
        String sent = new String(UsbPrinter.written(), Charset.forName("GBK"));
        assertTrue(sent, sent.contains("POS_S_TextOut 你好 0 0 0 0 0\n") && sent.contains("POS_PrintPicture 1x1 0 0 384\n"));

        call("Close", "[]");
        assertFalse(module.mUsb.IsOpened());
        // The next print call opens the port again.
        assertEquals(true, call("POS_FeedLine", "[]"));
        assertTrue(module.mUsb.IsOpened());
    }

    @Test
    public void printCallsFailWithoutPrinterOrOnBadStatusOrEmptyPicture() {
        // No USB printer is attached yet, so Connect fails with the "no USB device found" toast,
        // and the print call that follows returns false.
        assertEquals("-1", connect());
        assertEquals("没有检索到USB设备", ShadowToast.getTextOfLatestToast());
        assertEquals(false, call("POS_FeedLine", "[]"));

        UsbPrinter.attach("/dev/bus/usb/001/003", 0x0483, 0x5720, true);
        CysaTixModule module = (CysaTixModule) activity.host.plugin("CysaTixModule");
        // Each status value the test sets on module.pos gives its own refusal: 0x04 gives the
        // cover-open toast and 0x20 the paper-out toast, and the print call returns false both
        // times.
        module.pos.status = 0x04;
        assertEquals(false, call("POS_FeedLine", "[]"));
        assertEquals("打印盒未关闭", ShadowToast.getTextOfLatestToast());
        module.pos.status = 0x20;
        assertEquals(false, call("POS_Beep", "[1, 2]"));
        assertEquals("打印机缺纸", ShadowToast.getTextOfLatestToast());

        // With the status cleared, an empty picture string still fails, and nothing at all reaches
        // the printer.
        module.pos.status = 0;
        assertEquals(false, call("POS_PrintPicture", "[\"\", 0, 0, 384]"));
        assertEquals(0, UsbPrinter.written().length);
    }
}
