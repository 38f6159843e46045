/*
 * Holds one printer's connection details for one of three transports: USB vendor and product IDs,
 * a Bluetooth MAC or serial, or a network address and port. Each constructor fills only its own
 * transport's fields and leaves the rest null or zero, while toString prints every field.
 */
package com.sunmi.externalprinterlibrary2.printer;

@SuppressWarnings("ALL")
public class CloudPrinterInfo {
    /**
     * Name prefix that InitTask looks for before matching a network printer's SN against its name.
     */
    public static final String CLOUD_PRINTER = "CloudPrint_";

    public String name; // 设备名
    public int vid; // USB VendorId
    public int pid; // USB ProductId
    public String mac; // Mac地址或sn号
    public String address; // IP地址
    public int port; // 端口号

    public CloudPrinterInfo(String name, int vid, int pid) {
        this.name = name;
        this.vid = vid;
        this.pid = pid;
    }

    public CloudPrinterInfo(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public CloudPrinterInfo(String name, String address, int port) {
        this.name = name;
        this.address = address;
        this.port = port;
    }

    @Override
    public String toString() {
        return "CloudPrinterInfo{" +
                "name='" + name + '\'' +
                ", vid=" + vid +
                ", pid=" + pid +
                ", mac='" + mac + '\'' +
                ", address='" + address + '\'' +
                ", port=" + port +
                '}';
    }
}
