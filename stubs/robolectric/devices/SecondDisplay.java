// Stand-in for a second display (a device): a presentation display of a given size, with the overlay
// permission granted; and for the web view shown on it, which prints each URL it loads
// ("  <- screen <url>", a reload prints its page). As a WebView does, it asks its WebViewClient for
// each page (not javascript: URLs); what the client serves is added to the line as its mime type and
// size ("text/html 39 bytes"). The page's own JS isn't run.
package devices;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.view.Display;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;

public class SecondDisplay {
    /** Adds the display, sized by qualifiers such as w800dp-h480dp, and returns its id. */
    public static int attach(String qualifiers) {
        int id = ShadowDisplayManager.addDisplay(qualifiers, Display.TYPE_EXTERNAL);
        DisplayManager dm = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
        shadowOf(dm.getDisplay(id)).setFlags(Display.FLAG_PRESENTATION);
        ShadowSettings.setCanDrawOverlays(true);
        return id;
    }

    /** Asks the web view's WebViewClient for a page, as a WebView does when it loads one. */
    public static WebResourceResponse request(WebView view, String url) {
        WebResourceRequest r = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        return shadowOf(view).getWebViewClient().shouldInterceptRequest(view, r);
    }

    /** Use with {@code @Config(shadows = SecondDisplay.Screen.class)}. */
    @Implements(WebView.class)
    public static class Screen extends ShadowWebView {
        @RealObject private WebView web;
        private String page;

        @Implementation
        protected void loadUrl(String url) {
            super.loadUrl(url);
            String line = url;
            if (!url.startsWith("javascript:")) {
                page = url;
                line += served(url);
            }
            System.out.println("  <- screen " + line);
        }

        /** What the WebViewClient serves for the page, " <mime type> <n> bytes", or "" for nothing. */
        private String served(String url) {
            WebResourceResponse served = getWebViewClient() == null ? null : request(web, url);
            if (served == null || served.getData() == null) return "";
            try (InputStream in = served.getData()) {
                return " " + served.getMimeType() + " " + in.readAllBytes().length + " bytes";
            } catch (IOException e) {
                return " " + served.getMimeType() + " ! " + e;
            }
        }

        @Implementation
        protected void reload() {
            super.reload();
            System.out.println("  <- screen " + page);
        }
    }
}
