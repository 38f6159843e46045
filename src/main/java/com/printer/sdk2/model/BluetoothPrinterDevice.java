/*
 * Wraps a discovered Bluetooth device and its signal strength, named by its Bluetooth name when
 * one can be read.
 */
package com.printer.sdk2.model;

import android.bluetooth.BluetoothDevice;

public class BluetoothPrinterDevice extends PrinterDevice {
    public final BluetoothDevice device;
    public final int rssi;

    public BluetoothPrinterDevice(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    @Override
    public String getPrinterName() {
        // A null name also falls back to the hardware address, so the address is returned whenever
        // no name is readable.
        try {
            String name = device.getName();
            return name != null ? name : device.getAddress();
        } catch (SecurityException e) {
            // No BLUETOOTH_CONNECT permission: the address is still readable.
            return device.getAddress();
        }
    }
}
