package com.printer.sdk2;

/**
 * The transports a printer can be searched for and connected over.
 */
public enum ConnectType {
    BLUETOOTH, WIFI, USB_DEVICE, USB_ACCESSORY, SERIAL_PORT
}
