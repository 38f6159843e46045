// Stand-in for the uni-app module base class (host program, not rebuilt): mUniSDKInstance and
// mWXSDKInstance are the same object.
package io.dcloud.feature.uniapp.common;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXModule;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule extends WXModule {
    protected UniSDKInstance mUniSDKInstance;

    @Override
    public void attach(WXSDKInstance instance) {
        super.attach(instance);
        mUniSDKInstance = (UniSDKInstance) instance;
    }
}
