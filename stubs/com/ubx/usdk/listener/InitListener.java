// Stand-in for the UHF reader SDK's connection listener (vendor AAR, not served): told whether the reader service is ready.
package com.ubx.usdk.listener;

public interface InitListener {
    void onStatus(boolean status);
}
