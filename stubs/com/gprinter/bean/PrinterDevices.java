// Stand-in for the GPrinter SDK's connection settings and their builder (vendor SDK, not served): a value holder.
package com.gprinter.bean;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.Command;
import com.gprinter.utils.ConnMethod;

public class PrinterDevices {
    private Context context;
    private ConnMethod connMethod;
    private UsbDevice usbDevice;
    private String ip;
    private int port;
    private Command command;
    private CallbackListener callbackListener;

    public Context getContext() { return context; }
    public ConnMethod getConnMethod() { return connMethod; }
    public UsbDevice getUsbDevice() { return usbDevice; }
    public String getIp() { return ip; }
    public int getPort() { return port; }
    public CallbackListener getCallbackListener() { return callbackListener; }

    @Override
    public String toString() {
        return "PrinterDevices{connMethod=" + connMethod
                + (connMethod == ConnMethod.USB ? ", usbDevice=" + (usbDevice == null ? null : usbDevice.getDeviceName())
                : ", ip=" + ip + ", port=" + port) + ", command=" + command + "}";
    }

    public static class Build {
        private final PrinterDevices devices = new PrinterDevices();

        public Build setContext(Context context) { devices.context = context; return this; }
        public Build setConnMethod(ConnMethod connMethod) { devices.connMethod = connMethod; return this; }
        public Build setUsbDevice(UsbDevice usbDevice) { devices.usbDevice = usbDevice; return this; }
        public Build setIp(String ip) { devices.ip = ip; return this; }
        public Build setPort(int port) { devices.port = port; return this; }
        public Build setCommand(Command command) { devices.command = command; return this; }
        public Build setCallbackListener(CallbackListener listener) { devices.callbackListener = listener; return this; }
        public PrinterDevices build() { return devices; }
    }
}
