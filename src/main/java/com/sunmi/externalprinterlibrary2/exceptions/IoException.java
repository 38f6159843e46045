/*
 * Checked exception that carries only a message, plus the message strings for USB, network-address
 * and Bluetooth link failures; the port classes hand such strings to ConnectCallback.onFailed,
 * either directly or from a caught instance's getMessage.
 */
package com.sunmi.externalprinterlibrary2.exceptions;

public class IoException extends Exception {

    public IoException(String message) {
        super(message);
    }

    public static final String USB_LOSS = "Cloud printer (Usb) not found!";
    public static final String USB_SERVICE_LOSS = "UsbManager get failed!";
    public static final String USB_INIT_FAILED = "UsbDevice open failed!";

    public static final String IP_ERROR = "Invalid printer!";
    public static final String IP_DHCP = "Ip change!";

    public static final String BT_PERM = "Bluetooth permission is not granted";
    public static final String BT_ENABLE = "Bluetooth is closed!";
    public static final String BT_SERVICE_LOSS = "BluetoothManager get failed!";
    public static final String BT_LOSS = "Bluetooth hardware not support!";
    public static final String BT_BOND = "Bluetooth is not bonded!";
}
