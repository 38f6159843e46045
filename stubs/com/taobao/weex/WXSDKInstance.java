// Stand-in for the weex runtime's page instance (host program, not rebuilt): gives modules their
// context and records each global event that they fire, for the host stand-in to deliver.
package com.taobao.weex;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import io.dcloud.host.HostEvent;

public class WXSDKInstance {
    private final Context context;
    /** Everything delivered to the page: callbacks, global events and component events. */
    public final List<HostEvent> events = new CopyOnWriteArrayList<>();
    /** Told of each event as it is delivered (the example prints them). */
    public volatile Consumer<HostEvent> listener;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        deliver(new HostEvent("global", eventName, params));
    }

    public void deliver(HostEvent event) {
        events.add(event);
        Consumer<HostEvent> l = listener;
        if (l != null) l.accept(event);
    }
}
