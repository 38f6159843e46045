// Stand-in for the UHF reader SDK's frequency-region bean (vendor AAR, not served): the three values setFrequencyRegion took.
package com.ubx.usdk.rfid.aidl;

public class RfidDate {
    public int k;
    public int l;
    public int band;
}
