// Stand-in for the UHF reader SDK's tag callback (vendor AAR, not served): one call a tag read, one at the end of an inventory.
package com.ubx.usdk.rfid.aidl;

public interface IRfidCallback {
    void onInventoryTag(String epc, String data, String rssi);

    void onInventoryTagEnd();
}
