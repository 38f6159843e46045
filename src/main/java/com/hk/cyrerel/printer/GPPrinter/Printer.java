/*
 * Keeps at most one open printer port. connect() runs as a task on the shared pool: it closes the
 * old port, builds a USB or WiFi operator from the device settings, opens it, stores it as the
 * PortManager and reports the outcome to the device's listener. When USB permission is missing,
 * the task ends and the permission broadcast starts connect() again. Reads and changes of
 * portManager hold the instance lock.
 */
package com.hk.cyrerel.printer.GPPrinter;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.allavio.esc.connect.BaseOperator;
import com.allavio.esc.connect.UsbOperator;
import com.allavio.esc.connect.WifiOperator;
import com.gprinter.bean.PrinterDevices;
import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.ConnMethod;

/**
 * 标签打印机（单例）：按 PrinterDevices 在后台打开 USB 或网络端口，结果通过 CallbackListener 回调
 */
public class Printer {
    /**
     * The same action is used for the registered receiver and for the permission broadcast, which
     * is sent to this app's package only.
     */
    private static final String ACTION_USB_PERMISSION = "com.hk.gp_printer";
    private static Printer instance;
    private PortManager portManager;

    public static synchronized Printer getInstance() {
        if (instance == null) instance = new Printer();
        return instance;
    }

    /**
     * 关闭旧端口后连接；USB 没有权限时先申请，授权后再连接
     */
    public void connect(final PrinterDevices devices) {
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                // The old port is closed before any new attempt, so a failed attempt also leaves
                // no port open.
                close();
                CallbackListener listener = devices.getCallbackListener();
                if (listener != null) listener.onConnecting();
                BaseOperator operator = null;
                // A method other than USB or WIFI, or a missing device or IP, leaves the operator
                // null and ends in onFailure.
                if (devices.getConnMethod() == ConnMethod.USB && devices.getUsbDevice() != null) {
                    // Without permission the task ends with no callback. If the user grants
                    // permission, the retry calls onConnecting again; if permission is refused,
                    // the receiver reports onFailure.
                    if (!askUsbPermission(devices)) return;
                    operator = new UsbOperator(devices.getContext(), devices.getUsbDevice());
                } else if (devices.getConnMethod() == ConnMethod.WIFI && devices.getIp() != null) {
                    operator = new WifiOperator(devices.getIp(), devices.getPort());
                }
                if (operator != null && operator.open()) {
                    // Closes again under the lock, because another connect task may have stored a
                    // port while this one was opening.
                    synchronized (Printer.this) {
                        close();
                        portManager = new PortManager(operator);
                    }
                    if (listener != null) listener.onSuccess(devices);
                } else {
                    // Releases an operator that was built but could not be opened.
                    if (operator != null) operator.closeOperator();
                    if (listener != null) listener.onFailure();
                }
            }
        });
    }

    /**
     * 已有权限返回 true；否则申请权限，用户同意后重新 connect，返回 false
     */
    private boolean askUsbPermission(final PrinterDevices devices) {
        Context context = devices.getContext();
        UsbDevice device = devices.getUsbDevice();
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager.hasPermission(device)) return true;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The receiver unregisters before anything else, so each receiver handles one
                // permission result.
                c.unregisterReceiver(this);
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    connect(devices);
                } else if (devices.getCallbackListener() != null) {
                    devices.getCallbackListener().onFailure();
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        // FLAG_MUTABLE lets the system add EXTRA_PERMISSION_GRANTED to the intent. From Android S
        // on, a mutability flag must be given.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, flags));
        return false;
    }

    public synchronized boolean getConnectState() {
        // True only while a port is stored and its operator still reports a connection.
        return portManager != null && portManager.getConnectStatus();
    }

    public synchronized PortManager getPortManager() {
        return portManager;
    }

    /**
     * Does nothing when no port is open. Otherwise it closes the port and clears it, so
     * getPortManager then returns null.
     */
    public synchronized void close() {
        if (portManager != null) {
            portManager.closePort();
            portManager = null;
        }
    }
}
