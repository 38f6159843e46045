package com.elmeno.uhf.lib.services;

import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;

/**
 * Told by an adapter when its device changes state on its own (1 reconnected, 17 link lost).
 */
public interface IOnUHFDeviceStateChangeListener {
    void onUHFStateChanged(UHFBaseAdapter adapter, int state);
}
