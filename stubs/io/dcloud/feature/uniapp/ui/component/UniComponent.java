// Stand-in for the uni-app native component base class (host program, not rebuilt): the host
// creates the view with the instance's context and delivers fired events to the page.
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import java.util.Map;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.host.HostEvent;

public abstract class UniComponent<T extends View> {
    private final UniSDKInstance instance;
    private T hostView;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData data) {
        this.instance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    /** Called by the host once, before any prop is applied. */
    public T createView() {
        if (hostView == null) hostView = initComponentHostView(instance.getContext());
        return hostView;
    }

    public T getHostView() {
        return hostView;
    }

    public void fireEvent(String type) {
        fireEvent(type, null);
    }

    public void fireEvent(String type, Map<String, Object> params) {
        instance.deliver(new HostEvent("event", type, params));
    }

    public void onActivityResume() {}

    public void onActivityPause() {}

    public void onActivityDestroy() {}
}
