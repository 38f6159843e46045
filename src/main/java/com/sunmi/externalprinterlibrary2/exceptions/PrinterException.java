/*
 * Unchecked exception carrying only a message, with message strings for print-time failures such
 * as no connection, invalid data, parameters or commands, and a full data buffer; as a
 * RuntimeException, callers are not forced to catch it.
 */
package com.sunmi.externalprinterlibrary2.exceptions;

public class PrinterException extends RuntimeException {

    public PrinterException(String message) {
        super(message);
    }

    public static final String RT_DIS = "The printer is not connected yet!";
    public static final String RT_DATA = "Invalid print data!";
    public static final String RT_PARAM = "Invalid print param!";
    public static final String RT_API = "Invalid print command!";
    public static final String RT_INVALID = "Invalid printer build!";
    public static final String RT_SET_WIFI = "The printer network can only be configured via Bluetooth!";
    public static final String RT_OOM = "Data buffer exceeded, please wait!";
}
