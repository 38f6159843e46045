// Stand-in for androidx.webkit's WebViewAssetLoader (an AAR, not on Maven's class path): serves
// https://appassets.androidplatform.net/<prefix>... requests through the registered path handlers.
package androidx.webkit;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.util.ArrayList;
import java.util.List;

public final class WebViewAssetLoader {
    public static final String DEFAULT_DOMAIN = "appassets.androidplatform.net";

    public interface PathHandler {
        WebResourceResponse handle(String path);
    }

    private final List<String> prefixes;
    private final List<PathHandler> handlers;

    private WebViewAssetLoader(List<String> prefixes, List<PathHandler> handlers) {
        this.prefixes = prefixes;
        this.handlers = handlers;
    }

    /** The first handler whose prefix matches and that answers; null when none does. */
    public WebResourceResponse shouldInterceptRequest(Uri url) {
        // Only https requests to the default domain match here; unlike the library, whose Builder
        // has setDomain and setHttpAllowed, this stub gives no way to serve another domain or
        // plain http.
        if (!"https".equals(url.getScheme()) || !DEFAULT_DOMAIN.equals(url.getAuthority())) return null;
        String path = url.getPath();
        if (path == null) return null;
        for (int i = 0; i < prefixes.size(); i++) {
            if (!path.startsWith(prefixes.get(i))) continue;
            WebResourceResponse response = handlers.get(i).handle(path.substring(prefixes.get(i).length()));
            if (response != null) return response;
        }
        return null;
    }

    public static final class Builder {
        private final List<String> prefixes = new ArrayList<>();
        private final List<PathHandler> handlers = new ArrayList<>();

        public Builder addPathHandler(String path, PathHandler handler) {
            if (path.isEmpty() || !path.startsWith("/") || !path.endsWith("/")) {
                throw new IllegalArgumentException("Path should start and end with a slash: " + path);
            }
            prefixes.add(path);
            handlers.add(handler);
            return this;
        }

        public WebViewAssetLoader build() {
            return new WebViewAssetLoader(prefixes, handlers);
        }
    }
}
