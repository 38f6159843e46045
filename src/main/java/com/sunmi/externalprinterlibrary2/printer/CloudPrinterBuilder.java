package com.sunmi.externalprinterlibrary2.printer;

import android.text.TextUtils;

import com.sunmi.externalprinterlibrary2.exceptions.PrinterException;

/**
 * Factory for CloudPrinter. USB and Bluetooth names must carry the CLOUD_PRINTER prefix. Network
 * names need not.
 */
public class CloudPrinterBuilder {
    /**
     * <p>构造函数-USB</p>
     * @param name USB设备名
     * @param vid USB VendorId
     * @param pid USB ProductId
     * @return CloudPrinter
     */
    public static CloudPrinter buildPrinter(String name, int vid, int pid) {
        if (!TextUtils.isEmpty(name) && name.startsWith(CloudPrinterInfo.CLOUD_PRINTER)) {
            return new CloudPrinter(name, vid, pid);
        } else {
            // PrinterException is thrown with no throws clause, so it is unchecked; null or empty
            // names land here.
            throw new PrinterException("Invalid printer build!");
        }
    }
    /**
     * <p>构造函数-蓝牙</p>
     * @param name 蓝牙设备名
     * @param mac 蓝牙MacAddress
     * @return CloudPrinter
     */
    public static CloudPrinter buildPrinter(String name, String mac) {
        if (!TextUtils.isEmpty(name) && name.startsWith(CloudPrinterInfo.CLOUD_PRINTER)) {
            return new CloudPrinter(name, mac);
        } else {
            throw new PrinterException("Invalid printer build!");
        }
    }
    /**
     * <p>构造函数-网口</p>
     * @param name 网口设备名（同时作为IP地址）
     * @param port 网口端口号
     * @return CloudPrinter
     */
    public static CloudPrinter buildPrinter(String name, int port) {
        // No name check here: the name is also passed as the IP address.
        return new CloudPrinter(name,name,port);
    }
    /**
     * <p>构造函数-网口</p>
     * @param name 网口设备名
     * @param ip 网口IP地址
     * @param port 网口端口号
     * @return CloudPrinter
     */
    public static CloudPrinter buildPrinter(String name, String ip, int port) {
        // Only emptiness is checked, so any non-empty name is accepted.
        if (!TextUtils.isEmpty(name)) {
            return new CloudPrinter(name, ip, port);
        } else {
            throw new PrinterException("Invalid printer build!");
        }
    }
}
