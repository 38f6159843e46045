/*
 * Holds the application Context and turns a connection request into a Printer. connectWifi reads
 * an optional port from the address, and connectUSB needs init to have run first. Both hand their
 * operator to open, which closes it again and returns null when it cannot connect.
 */
package com.allavio.esc;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.allavio.esc.connect.BaseOperator;
import com.allavio.esc.connect.UsbOperator;
import com.allavio.esc.connect.WifiOperator;
import com.allavio.esc.printer.Printer;

/**
 * 打印机入口：保存应用的 Context，按连接方式创建 Printer。连接失败返回 null。
 */
public class PrinterHelper {
    /** 打印机的网络端口（RAW） */
    public static final int PORT = 9100;
    private static Context mContext;

    public static void init(Context context) {
        // The application Context is stored when there is one, else the given Context itself.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Function: WiFi 连接
     * @param ip 打印机地址，可带端口 "ip:port"，不带时用 9100
     */
    public static Printer connectWifi(String ip) {
        if (ip == null || ip.trim().isEmpty()) return null;
        String host = ip.trim();
        int port = PORT;
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            try {
                port = Integer.parseInt(host.substring(colon + 1));
                host = host.substring(0, colon);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return open(new WifiOperator(host, port), "WIFI");
    }

    /**
     * Function: USB 连接，需要先 init 并已有该设备的权限
     */
    public static Printer connectUSB(UsbDevice device) {
        if (device == null || mContext == null) return null;
        return open(new UsbOperator(mContext, device), "USB");
    }

    private static Printer open(BaseOperator operator, String tag) {
        // A failed open is still closed, so the operator can release whatever it did acquire.
        if (!operator.open()) {
            operator.closeOperator();
            return null;
        }
        return new Printer(operator, tag);
    }
}
