/*
 * Finds and opens Bluetooth printers. A discovery search registers a receiver on the application
 * context. The receiver reports each newly seen device named with the "CloudPrint_" prefix to a
 * SearchCallback, once per address. The receiver and the list of found printers are static, so
 * only one search is tracked at a time; each new search first stops the previous one. To print,
 * getDevice resolves a MAC address to a device and starts bonding if needed, and getConnectSocket
 * then opens a serial RFCOMM socket to it.
 */
package com.sunmi.externalprinterlibrary2.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.sunmi.externalprinterlibrary2.SearchCallback;
import com.sunmi.externalprinterlibrary2.exceptions.IoException;
import com.sunmi.externalprinterlibrary2.exceptions.SearchException;
import com.sunmi.externalprinterlibrary2.printer.CloudPrinter;
import com.sunmi.externalprinterlibrary2.printer.CloudPrinterBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BtHelper {
    /**
     * The standard Serial Port Profile service UUID used for the RFCOMM connection.
     */
    private static final UUID PRINTER_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * The receiver of the current search, or null when none is registered; stopSearchPrinter uses
     * it to avoid unregistering twice.
     */
    private static BtBroadcastReceiver bluetoothReceiver;
    /**
     * Printers already reported in the current search, used by isNewPrinter to filter repeated
     * broadcasts for the same address.
     */
    private static List<CloudPrinter> cloudPrinters = new ArrayList<>();

    public static void searchPrinter(Context context, SearchCallback callback) throws SearchException {
        // From API 28 fine location is required, and below that coarse location; without it a
        // SearchException is thrown before any Bluetooth call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SearchException("Need to request for permission: access fine location!");
            }
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SearchException("Need to request for permission: access fine location!");
            }
        }
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            throw new SearchException("Need to open the bluetooth!");
        }
        // Cancels any earlier discovery and unregisters its receiver, so repeated calls do not
        // stack receivers.
        stopSearchPrinter(context);
        cloudPrinters = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        bluetoothReceiver = new BtBroadcastReceiver(callback);
        // The flag-taking registerReceiver overload exists only from API 33; older versions use
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(bluetoothReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(bluetoothReceiver, filter);
        }
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }

    /**
     * Applies the same permission check as searchPrinter. Discovery is cancelled even if none is
     * running. The receiver is unregistered from the application context it was registered on.
     */
    public static void stopSearchPrinter(Context context) throws SearchException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SearchException("Need to request for permission: access fine location!");
            }
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SearchException("Need to request for permission: access fine location!");
            }
        }
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        if (bluetoothReceiver != null) {
            context.getApplicationContext().unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }
        // Clearing the list means the next search reports the same printers again.
        cloudPrinters.clear();
    }

    /**
     * The checks run in order: hardware feature, location permission, BluetoothManager, then
     * adapter enabled. Each failure throws IoException with its own message.
     */
    public static BluetoothDevice getDevice(Context context, String mac) throws IoException {
        PackageManager pm = context.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            throw new IoException("Bluetooth hardware not support!");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new IoException("Bluetooth permission is not granted");
            }
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new IoException("Bluetooth permission is not granted");
            }
        }
        BluetoothManager manager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) {
            throw new IoException("BluetoothManager get failed!");
        }
        BluetoothAdapter adapter = manager.getAdapter();
        if (!adapter.isEnabled()) {
            throw new IoException("Bluetooth is closed!");
        }
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // createBond only starts pairing, so an unbonded device is returned while bonding may
        // still be in progress; only a refused start throws.
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            if (!device.createBond()) {
                throw new IoException("Bluetooth is not bonded!");
            }
        }
        return device;
    }

    /**
     * connect blocks until the link is made or fails. On failure the socket is closed and the
     * IOException message is rethrown as the library's IoException.
     */
    public static BluetoothSocket getConnectSocket(BluetoothDevice device) throws IoException {
        BluetoothSocket socket = null;
        try {
            socket = device.createRfcommSocketToServiceRecord(PRINTER_UUID);
            socket.connect();
            return socket;
        } catch (IOException e) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            throw new IoException(e.getMessage());
        }
    }

    private static boolean isCloudPrinter(BluetoothDevice device) {
        // Devices with no name, or a name without the prefix, are skipped; this also covers a null
        // device from the broadcast.
        return device != null && !TextUtils.isEmpty(device.getName()) && device.getName().startsWith("CloudPrint_");
    }

    /**
     * Linear scan comparing each stored printer's MAC with the device address.
     */
    private static boolean isNewPrinter(BluetoothDevice device) {
        for (CloudPrinter printer : cloudPrinters) {
            if (printer.getCloudPrinterInfo().mac.equals(device.getAddress())) {
                return false;
            }
        }
        return true;
    }

    private static class BtBroadcastReceiver extends BroadcastReceiver {
        private final SearchCallback searchCallback;

        public BtBroadcastReceiver(SearchCallback searchCallback) {
            this.searchCallback = searchCallback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The callback is notified before the printer is added to the list, so a later
                // broadcast for the same address is filtered out.
                if (isCloudPrinter(device) && isNewPrinter(device)) {
                    CloudPrinter printer = CloudPrinterBuilder.buildPrinter(device.getName(),
                            device.getAddress());
                    searchCallback.onFound(printer);
                    cloudPrinters.add(printer);
                }
            }
        }
    }
}
