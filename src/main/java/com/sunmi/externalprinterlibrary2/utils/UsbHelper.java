/*
 * Finds Sunmi cloud printers on USB and reports each one to a SearchCallback as a CloudPrinter. A
 * search first reports matching devices that are already attached. It then registers a broadcast
 * receiver so that devices attached later are reported with the same callback. Shared static
 * state, the receiver and the list of reported printers, lets stopSearchPrinter undo the
 * registration and lets isNewPrinter skip vendor and product id pairs that were already reported.
 * A device counts as a printer only if its vendor id is 0x324F and its product id is one of three
 * listed values.
 */
package com.sunmi.externalprinterlibrary2.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.sunmi.externalprinterlibrary2.SearchCallback;
import com.sunmi.externalprinterlibrary2.printer.CloudPrinter;
import com.sunmi.externalprinterlibrary2.printer.CloudPrinterBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UsbHelper {

    private static UsbBroadcastReceiver br;
    /**
     * Filled by both the initial scan and the receiver, and cleared only by stopSearchPrinter.
     */
    private static final List<CloudPrinter> cloudPrinters = new ArrayList<>();

    public static void searchPrinter(Context context, SearchCallback callback) {
        // Unregisters any earlier receiver and clears the list, so devices that are already
        // attached are reported again.
        stopSearchPrinter(context);
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager != null) {
            HashMap<String, UsbDevice> mDeviceList = usbManager.getDeviceList();
            for (UsbDevice uDevice : mDeviceList.values()) {
                if (isCloudPrinter(uDevice) && isNewPrinter(uDevice)) {
                    // The name uses the decimal product id. For example, product 0xD2 becomes
                    // "CloudPrint_210", and 0x5501 becomes "CloudPrint_21761".
                    CloudPrinter cloudPrinter = CloudPrinterBuilder.buildPrinter("CloudPrint_" + String.valueOf(uDevice.getProductId()), uDevice.getVendorId(), uDevice.getProductId());
                    callback.onFound(cloudPrinter);
                    cloudPrinters.add(cloudPrinter);
                }
            }
        }
        // Registered on the application context, which is where stopSearchPrinter unregisters it.
        if (br == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            br = new UsbBroadcastReceiver(callback);
            // From API 33 on, registering needs an export flag. The receiver is exported so the
            // system's attach broadcast can reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(br, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(br, intentFilter);
            }
        }
    }

    public static void stopSearchPrinter(Context context) {
        if (br != null) {
            context.getApplicationContext().unregisterReceiver(br);
            br = null;
        }
        cloudPrinters.clear();
    }

    private static boolean isCloudPrinter (UsbDevice device) {
        if (device == null) return false;
        // Returns false for a null device and for any vendor or product id outside this set.
        if (device.getVendorId() == 0x324F) {
            return device.getProductId() == 0x02
                    || device.getProductId() == 0xD2
                    || device.getProductId() == 0x5501;
        } else {
            return false;
        }
    }

    /**
     * Matches on the vendor and product id pair, so a second device of the same model counts as
     * already found.
     */
    private static boolean isNewPrinter(UsbDevice device) {
        boolean result = true;
        for (CloudPrinter cloudPrinter: cloudPrinters) {
            if (device.getVendorId() == cloudPrinter.getCloudPrinterInfo().vid
                    && device.getProductId() == cloudPrinter.getCloudPrinterInfo().pid) {
                result = false;
                break;
            }
        }
        return result;
    }

    private static class UsbBroadcastReceiver extends BroadcastReceiver {

        private final SearchCallback searchCallback;
        public UsbBroadcastReceiver (SearchCallback searchCallback) {
            this.searchCallback = searchCallback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                // The extra can be null, and isCloudPrinter returns false for null, so no printer
                // is built in that case.
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (isCloudPrinter(usbDevice) && isNewPrinter(usbDevice)) {
                    CloudPrinter cloudPrinter = CloudPrinterBuilder.buildPrinter("CloudPrint_" + String.valueOf(usbDevice.getProductId()), usbDevice.getVendorId(), usbDevice.getProductId());
                    searchCallback.onFound(cloudPrinter);
                    cloudPrinters.add(cloudPrinter);
                }
            }
        }
    }
}
