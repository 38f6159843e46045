// Part of the uni-app host stand-in: one thing delivered to the page (a callback, a global event
// or a component event).
package io.dcloud.host;

import com.alibaba.fastjson.JSON;

public class HostEvent {
    /** "callback", "keepAlive", "global" or "event". */
    public final String kind;
    public final String name;
    public final Object data;

    public HostEvent(String kind, String name, Object data) {
        this.kind = kind;
        this.name = name;
        this.data = data;
    }

    @Override
    public String toString() {
        return kind + " " + name + " " + JSON.toJSONString(data);
    }
}
