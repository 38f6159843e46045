package com.selderix.rfidSDK;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;

import io.dcloud.host.HostActivity;
import io.dcloud.host.HostEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.Robolectric;

/** A page that calls one RFID module through the host, with the reader's field holding the given tags. */
class Page {
    // EPC, TID, user, reserved (kill + access password)
    static final String TAGS = "E2001111,E28068940000AAAA0000BBBB,00000000,1234567800000000;"
            + "30002222,E2006003AAAA0001,,0000000088888888";
    private final HostActivity activity;
    private final String module;
    private int seen;

    Page(String module, String tags) {
        System.setProperty("rfid.tags", tags);
        this.activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        this.module = module;
    }

    Object call(String method, Object... args) {
        Object ret = activity.host.call(module, method, JSON.toJSONString(args));
        shadowOf(Looper.getMainLooper()).idle();
        return ret;
    }

    /** What the page received since the last look, as "kind method data", maps with sorted keys. */
    List<String> events() {
        List<String> out = new ArrayList<>();
        List<HostEvent> all = activity.host.instance.events;
        for (; seen < all.size(); seen++) {
            HostEvent e = all.get(seen);
            Object data = e.data instanceof Map ? new TreeMap<>((Map<?, ?>) e.data) : e.data;
            out.add(e.kind + " " + e.name.replace(module + ".", "") + " " + data);
        }
        return out;
    }
}
