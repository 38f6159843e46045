// Stand-in for the UHF reader SDK's entry point (vendor AAR, not served): connects to the reader and hands out its manager.
package com.ubx.usdk;

import com.ubx.usdk.listener.InitListener;
import com.ubx.usdk.rfid.RfidManager;

public class USDKManager {
    private static final USDKManager INSTANCE = new USDKManager();
    private RfidManager rfidManager;

    public static USDKManager getInstance() {
        return INSTANCE;
    }

    /** Connects to the reader (a new connection each time) and reports that it is ready. */
    public void init(InitListener listener) {
        rfidManager = new RfidManager();
        listener.onStatus(true);
    }

    public RfidManager getRfidManager() {
        return rfidManager;
    }
}
