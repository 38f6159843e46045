/*
 * Robolectric tests for MultiScreenModule, which shows a WebView on a second display and passes
 * JSON both ways between the app and that page. SecondDisplay attaches an extra display and can
 * send resource requests to the WebView's client. openWithUrl creates the WebView, and the other
 * calls act on it; closeScreen clears both the WebView and the presentation. The tests also cover
 * serving a local page from its own folder only, the case with no second display, and refusing to
 * open without overlay permission.
 */
package com.hk.selberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import devices.SecondDisplay;
import io.dcloud.host.HostActivity;
import io.dcloud.host.HostEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MultiScreenModuleTest {
    HostActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Overlay permission is granted by default; the refusal test turns it off again.
        ShadowSettings.setCanDrawOverlays(true);
    }

    Object call(String method, String args) {
        Object r = activity.host.call("MultiScreenModule", method, args);
        shadowOf(Looper.getMainLooper()).idle();
        return r;
    }

    MultiScreenModule module() {
        return (MultiScreenModule) activity.host.plugin("MultiScreenModule");
    }

    @Test
    public void pageOnSecondDisplayTalksBothWays() throws Exception {
        // The qualifier string sets the new display's size, and the returned id is checked against
        // the display the WebView ends up on.
        int id = SecondDisplay.attach("w800dp-h480dp");
        call("openWithUrl", "[\"http://127.0.0.1/page.html\"]");
        WebView web = module().webView;
        assertEquals("http://127.0.0.1/page.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.isAttachedToWindow());
        assertEquals(id, web.getDisplay().getDisplayId());

        call("sendToScreen", "[{\"a\":\"it's\"}]");
        assertTrue(shadowOf(web).wasClearCacheCalled());
        // Data sent to the screen becomes a javascript: URL calling receiveUniData. The single
        // quote inside the value is escaped, so the JSON cannot break out of the quoted JavaScript
        // string.
        assertEquals("javascript:receiveUniData('{\"a\":\"it\\'s\"}')", shadowOf(web).getLastLoadedUrl());

        Object hkObj = shadowOf(web).getJavascriptInterface("hkObj");
        Method send = hkObj.getClass().getMethod("sendToUniApp", String.class);
        // The method is looked up on the interface object's own class, and setAccessible lets
        // reflection call it whatever that class's access level is.
        send.setAccessible(true);
        send.invoke(hkObj, "{\"b\":2}");
        send.invoke(hkObj, "");
        // Only the valid JSON produces an event: the empty string and the invalid text leave the
        // list at one, and the failure shows a toast instead.
        send.invoke(hkObj, "not json");
        HostEvent e = activity.host.instance.events.get(0);
        assertEquals("receiveFromScreen", e.name);
        assertEquals(2, ((JSONObject) e.data).getIntValue("b"));
        assertEquals(1, activity.host.instance.events.size());
        assertNotNull(ShadowToast.getTextOfLatestToast());

        call("reloadUrl", "[]");
        assertEquals(1, shadowOf(web).getReloadInvocations());
        call("closeScreen", "[]");
        assertNull(module().webView);
        assertNull(module().helpHandPresentation);
        assertFalse(web.isAttachedToWindow());
    }

    @Test
    public void localPageIsServedFromItsFolderOnly() throws Exception {
        SecondDisplay.attach("w800dp-h480dp");
        File dir = new File(activity.getFilesDir(), "page");
        dir.mkdirs();
        Files.write(new File(dir, "index.html").toPath(), "<p>hi</p>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "app.js").toPath(), "x=1".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(activity.getFilesDir(), "secret.txt").toPath(), "s".getBytes(StandardCharsets.UTF_8));
        call("openWithUrl", "[\"" + new File(dir, "index.html").getPath() + "\"]");
        WebView web = module().webView;
        // A local file path is loaded through the appassets host under /hkprivate/ followed by the
        // file name, rather than as a file URL.
        assertEquals("https://appassets.androidplatform.net/hkprivate/index.html", shadowOf(web).getLastLoadedUrl());

        WebResourceResponse page = SecondDisplay.request(web, "https://appassets.androidplatform.net/hkprivate/index.html");
        assertEquals("text/html", page.getMimeType());
        assertEquals("<p>hi</p>", new String(page.getData().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("application/javascript", SecondDisplay.request(web, "https://appassets.androidplatform.net/hkprivate/app.js").getMimeType());
        // Requests that climb out of the page folder, name a missing file or use another host all
        // get null, so nothing outside the page's folder is served.
        assertNull(SecondDisplay.request(web, "https://appassets.androidplatform.net/hkprivate/../secret.txt"));
        assertNull(SecondDisplay.request(web, "https://appassets.androidplatform.net/hkprivate/missing.css"));
        assertNull(SecondDisplay.request(web, "https://example.com/hkprivate/index.html"));
    }

    @Test
    public void withoutSecondDisplayNothingIsShown() {
        call("openWithUrl", "[\"http://127.0.0.1/page.html\"]");
        // With no second display, the WebView is still created but never attached to a window.
        assertFalse(module().webView.isAttachedToWindow());
        call("closeScreen", "[]");
        assertNull(module().webView);
    }

    @Test
    public void refusesWithoutOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(false);
        call("openWithUrl", "[\"http://127.0.0.1/\"]");
        assertEquals("未开启悬浮窗权限", ShadowToast.getTextOfLatestToast());
        // Without permission the module shows a toast and opens the overlay-permission settings
        // screen, and it creates no WebView.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(module().webView);
        // before a page is open, the other calls do nothing
        call("sendToScreen", "[{\"a\":1}]");
        // A null payload is included as well: like the other calls, it must do nothing while no
        // page is open.
        call("sendToScreen", "[null]");
        call("reloadUrl", "[]");
        call("closeScreen", "[]");
        assertNull(module().webView);
    }
}
