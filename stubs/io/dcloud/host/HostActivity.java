// Part of the uni-app host stand-in: the page's activity. It gives plug-ins their context, holds
// the component views, and forwards activity results, permission results and lifecycle calls to
// the plug-ins it loaded.
package io.dcloud.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.taobao.weex.common.WXModule;

import io.dcloud.feature.uniapp.ui.component.UniComponent;

public class HostActivity extends Activity {
    public UniHost host;
    LinearLayout page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Components are added in load order to one vertical LinearLayout, whereas a uni-app page
        // places each component from its template.
        page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        setContentView(page);
        host = new UniHost(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (Object p : host.loaded()) {
            if (p instanceof WXModule) ((WXModule) p).onActivityResume();
            if (p instanceof UniComponent) ((UniComponent<?>) p).onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        for (Object p : host.loaded()) {
            if (p instanceof WXModule) ((WXModule) p).onActivityPause();
            if (p instanceof UniComponent) ((UniComponent<?>) p).onActivityPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (Object p : host.loaded()) {
            if (p instanceof WXModule) ((WXModule) p).onActivityDestroy();
            if (p instanceof UniComponent) ((UniComponent<?>) p).onActivityDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Object p : host.loaded()) {
            if (p instanceof WXModule) ((WXModule) p).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Object p : host.loaded()) {
            if (p instanceof WXModule) ((WXModule) p).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
