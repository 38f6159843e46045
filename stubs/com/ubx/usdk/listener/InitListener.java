// Stand-in for the ubx RFID SDK's connection listener (vendor AAR, not served): told whether the reader service is ready.
package com.ubx.usdk.listener;

public interface InitListener {
    void onStatus(boolean status);
}
