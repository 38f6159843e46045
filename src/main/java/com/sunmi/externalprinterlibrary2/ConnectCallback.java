package com.sunmi.externalprinterlibrary2;

/**
 * This interface defines callbacks for connection related events
 *
 */
public interface ConnectCallback {
    /**
     * Called when the connection to the printer is established.
     */
    void onConnect();

    /**
     * Receives only a text message; unlike ResultCallback, no status object is passed.
     */
    void onFailed(String message);

    void onDisConnect();
}
