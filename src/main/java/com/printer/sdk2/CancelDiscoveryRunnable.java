/*
 * Stops a classic Bluetooth discovery on the given adapter when run, but only if the adapter
 * reports that discovery is in progress.
 */
package com.printer.sdk2;

import android.bluetooth.BluetoothAdapter;

class CancelDiscoveryRunnable implements Runnable {
    final PrinterFinder printerFinder;
    final BluetoothAdapter bluetoothAdapter;

    public CancelDiscoveryRunnable(PrinterFinder printerFinder, BluetoothAdapter bluetoothAdapter) {
        this.printerFinder = printerFinder;
        this.bluetoothAdapter = bluetoothAdapter;
    }

    @Override
    public void run() {
        if (bluetoothAdapter.isDiscovering())
            bluetoothAdapter.cancelDiscovery();
    }
}
