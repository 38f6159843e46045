// Stand-in for a second display (a device): a presentation display of a given size, with the overlay
// permission granted; and for the web view shown on it, which prints each URL it loads
// ("  <- screen <url>", a reload prints its page). The page's own JS isn't run.
package devices;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.display.DisplayManager;
import android.view.Display;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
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

    /** Use with {@code @Config(shadows = SecondDisplay.Screen.class)}. */
    @Implements(WebView.class)
    public static class Screen extends ShadowWebView {
        private String page;

        @Implementation
        protected void loadUrl(String url) {
            super.loadUrl(url);
            if (!url.startsWith("javascript:")) page = url;
            System.out.println("  <- screen " + url);
        }

        @Implementation
        protected void reload() {
            super.reload();
            System.out.println("  <- screen " + page);
        }
    }
}
