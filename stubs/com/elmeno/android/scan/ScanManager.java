// Stand-in for the handheld's platform scanner class: its presence marks the device as the vendor's PDA.
package com.elmeno.android.scan;

public class ScanManager {
}
