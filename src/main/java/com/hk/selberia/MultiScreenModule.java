/*
 * A uni-app module that shows a WebView on a secondary display and passes JSON between the JS host
 * and the page. openWithUrl checks overlay permission, then creates and configures the WebView. It
 * loads either an http address directly or a local folder through a WebViewAssetLoader, and on the
 * first call puts the WebView in a HelpHandPresentation window. sendToScreen calls the page's
 * receiveUniData with escaped JSON, and the page answers through the hkObj bridge, which fires a
 * global receiveFromScreen event. closeScreen removes the window and destroys the WebView, so the
 * next openWithUrl builds both again.
 */
package com.hk.selberia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.webkit.WebViewAssetLoader;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MultiScreenModule extends UniModule {

    /**
     * Both fields are null until openWithUrl creates them and are set to null again by
     * closeScreen.
     */
    public HelpHandPresentation helpHandPresentation;
    public WebView webView;

    /**
     * Serves files from the folder that holds the given local file, for requests under the
     * loader's path prefix.
     */
    private static class InternalStoragePathHandler implements WebViewAssetLoader.PathHandler {
        private String baseDir;
        private Context context;

        InternalStoragePathHandler(Context context, String path) {
            this.context = context;

            // The base is the parent folder: for "/data/web/page.html" baseDir becomes
            // "/data/web/".
            File file = new File(path);
            String parentDir = file.getParent();
            this.baseDir = parentDir + "/";
        }

        @Override
        public WebResourceResponse handle(String path) {
            try {
                // 使用 baseDir 来拼接完整路径
                File base = new File(baseDir).getCanonicalFile();
                File file = new File(baseDir, path).getCanonicalFile();
                String basePath = base.getPath();
                // The trailing separator stops a sibling such as "/data/webx/a.js" from matching
                // the prefix "/data/web".
                if (!basePath.endsWith(File.separator)) {
                    basePath = basePath + File.separator;
                }
                if (!file.getPath().startsWith(basePath)) {
                    // Null means this handler does not serve the request.
                    return null;
                }
                // The open stream is handed to the response; a missing file throws an IOException,
                // which returns null.
                FileInputStream in = new FileInputStream(file);
                String mimeType = getMimeType(file.getName());
                return new WebResourceResponse(mimeType, "UTF-8", in);
            } catch (IOException e) {
                return null;
            }
        }

    }



    @UniJSMethod(uiThread = true)
    public void openWithUrl(String urlOrPath) {
        Log.e("jying", "传过来的地址：" + urlOrPath);
        Context context = mUniSDKInstance.getContext();
        // The overlay permission check runs only from Android M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                toast("未开启悬浮窗权限");
                //打开悬浮窗的Activity界面
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // Returns after opening the settings screen, so the caller must call openWithUrl
                // again once permission is granted.
                context.startActivity(intent);
                return;
            }

        }

        // The WebView is reused across calls until closeScreen destroys it.
        if (webView == null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            webView = new WebView(context);
            webView.setLayoutParams(layoutParams);
        }

        // Settings are applied again on every call, and initWebView installs a plain client, so it
        // must run before loadHtmlInWebView sets the asset-loader client.
        initWebView();

        if (urlOrPath.toLowerCase().trim().startsWith("http")) {
            webView.loadUrl(urlOrPath);
        } else {
            loadHtmlInWebView(context, urlOrPath);
        }
        // The window is added only once; later calls just change what the same WebView shows.
        if (helpHandPresentation == null) {
            helpHandPresentation = new HelpHandPresentation();
            helpHandPresentation.addPresentation(context);
            // When no display was found this adds nothing, but the presentation object is kept, so
            // the display is not looked up again until closeScreen.
            helpHandPresentation.addView(webView);
        }
    }

    public void loadHtmlInWebView(Context context, String urlOrPath) {
        // Under this prefix, "/hkprivate/index.html" becomes "index.html" and is resolved against
        // the file's folder.
        final WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder()
                .addPathHandler("/hkprivate/", new InternalStoragePathHandler(context, urlOrPath))
                .build();

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                final Uri url = request.getUrl();
                String stringUrl = url.toString();
                // Only requests to the asset loader's default domain are served locally; any other
                // request returns null and loads as usual.
                if (stringUrl.startsWith("https://appassets.androidplatform.net")) {
                    return assetLoader.shouldInterceptRequest(url);
                }

                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        // Always opens index.html in the folder of the given file: "/sd/app/page.html" shows
        // "/sd/app/index.html".
        webView.loadUrl("https://appassets.androidplatform.net/hkprivate/index.html");
    }




    /**
     * Takes the text after the last dot: "logo.PNG" gives "png" and image/png. A name without a
     * dot uses the whole name, which falls to text/html.
     */
    private static String getMimeType(String fileName) {
        if (fileName == null) {
            return "text/html";
        }

        String extension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
        switch (extension) {
            case "css":
                return "text/css";
            case "js":
                return "application/javascript";
            case "json":
                return "application/json";
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            default:
                return "text/html";
        }
    }
    @UniJSMethod(uiThread = true)
    public void closeScreen() {
        // Runs only when both exist; afterwards both are null.
        if (webView != null && helpHandPresentation != null) {
            helpHandPresentation.removeLayoutView();
            helpHandPresentation = null;

            // Blanks the page before the WebView is destroyed.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @UniJSMethod(uiThread = true)
    public void sendToScreen(JSONObject data) {
        // The cache is cleared on every call, even when the checks below return early.
        clearCache();
        if (data == null || data.toJSONString().equals("") || webView == null || helpHandPresentation == null) {
            return;
        }
        // 转义后放入单引号包裹的JS字符串
        String json = data.toJSONString().replace("\\", "\\\\").replace("'", "\\'");
        String script = "javascript:receiveUniData('" + json + "')";
        Log.e("jying", "调用js:" + script);

        // The javascript: URL runs in the current page, which must define receiveUniData.
        webView.loadUrl(script);
    }

    @UniJSMethod(uiThread = true)
    public void clearCache() {
        try {
            if (webView != null) {
                webView.clearCache(true);
                webView.clearFormData();
                webView.clearHistory();
            }
        } catch (Exception e) {
            toast("副屏缓存清除异常:" + e.getMessage());
        }
    }


    /**
     * Exposed to the page as hkObj; the page passes a JSON string that is forwarded to the uni-app
     * host.
     */
    class JsToAndroid {
        @JavascriptInterface
        public void sendToUniApp(String data) {
            try {
                Log.e("jying", "js传到uniapp：" + data);
                if (TextUtils.isEmpty(data))
                    return;
                // Parse errors are caught and their message is shown in a toast.
                JSONObject jsonObject = JSONObject.parseObject(data);
                mUniSDKInstance.fireGlobalEventCallback("receiveFromScreen", jsonObject);
            } catch (Exception e) {
                toast(e.getMessage());
            }
        }
    }


    private void initWebView() {
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        //设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小


        //缩放操作
        webSettings.setSupportZoom(false); //不支持缩放
        webSettings.setBuiltInZoomControls(false); //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(true); //显示原生的缩放控件

        //其他细节操作
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        //允许无需用户操作自动播放媒体
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // The bridge name must match the one re-registered in reloadUrl and used by the page.
        webView.addJavascriptInterface(new JsToAndroid(), "hkObj");

        //支持DOM Storage
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //允许混合内容
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setEnableSmoothTransition(true);

        //允许访问content provider
        webSettings.setAllowContentAccess(true);

        //移除系统默认注入的JS接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // Replaces any client set before, which is why loadHtmlInWebView must set its client after
        // this call.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
    }




    @UniJSMethod(uiThread = true)
    public void toast(String content) {
        Toast.makeText(mUniSDKInstance.getContext(), content, Toast.LENGTH_SHORT).show();
    }

    @UniJSMethod(uiThread = true)
    public void reloadUrl() {
        if (webView != null) {
            // Registers the bridge again before reloading so the reloaded page can reach hkObj.
            webView.addJavascriptInterface(new JsToAndroid(), "hkObj");
            webView.reload();
        }
    }


}
