// Stand-in for the weex module base class (host program, not rebuilt): the instance field and the
// lifecycle calls that the host stand-in forwards.
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    protected WXSDKInstance mWXSDKInstance;

    /** Called by the host when it loads the module. */
    public void attach(WXSDKInstance instance) {
        mWXSDKInstance = instance;
    }

    public void onActivityCreate() {}

    public void onActivityResume() {}

    public void onActivityPause() {}

    public void onActivityDestroy() {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
}
