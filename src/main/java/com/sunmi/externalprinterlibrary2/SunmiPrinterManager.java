/*
 * Single shared entry point that sends printer search to USB, LAN or Bluetooth helpers and drives
 * Wi-Fi setup of a printer reached by its Bluetooth MAC. The search and stop calls switch on a
 * SearchMethod constant. The Wi-Fi list, set, delete and exit calls share one lazily created
 * SunmiPrinterClient, which reports back through the IPrinterClient methods at the bottom. Those
 * methods forward to the most recently stored WifiResult or SetWifiCallback, so each new list or
 * set call replaces the earlier caller's listener. exitPrinterWifi disconnects and drops the
 * client, so the next Wi-Fi call builds a new one.
 */
package com.sunmi.externalprinterlibrary2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sunmi.cloudprinter.bean.PrinterDevice;
import com.sunmi.cloudprinter.bean.Router;
import com.sunmi.cloudprinter.presenter.SunmiPrinterClient;
import com.sunmi.externalprinterlibrary2.exceptions.IoException;
import com.sunmi.externalprinterlibrary2.exceptions.PrinterException;
import com.sunmi.externalprinterlibrary2.exceptions.SearchException;
import com.sunmi.externalprinterlibrary2.printer.CloudPrinter;
import com.sunmi.externalprinterlibrary2.printer.CloudPrinterBuilder;
import com.sunmi.externalprinterlibrary2.utils.BtHelper;
import com.sunmi.externalprinterlibrary2.utils.BytesUtil;
import com.sunmi.externalprinterlibrary2.utils.LanHelper;
import com.sunmi.externalprinterlibrary2.utils.UsbHelper;

import java.io.IOException;

/**
 * External thermal printing unified management class
 *
 * @see SunmiPrinterManager#getInstance() Access this class through its singleton
 */
public class SunmiPrinterManager implements SunmiPrinterClient.IPrinterClient {

    /**
     * Built by the first Wi-Fi call with that call's context and this manager as listener, then
     * reused until exitPrinterWifi sets it to null.
     */
    private SunmiPrinterClient sunmiPrinterClient;
    /**
     * Listener of the latest searchPrinterWifiList call; the shown code never clears it, so later
     * list events still reach it.
     */
    private WifiResult result;
    /**
     * Listener of the latest setPrinterWifi call, also kept after exitPrinterWifi.
     */
    private SetWifiCallback callback;

    /**
     * Private so that only the enum holder below can create the instance.
     */
    private SunmiPrinterManager() {
    }

    public static SunmiPrinterManager getInstance() {
        // The enum constant is built once, when SingletonEnum is first initialized, and the JVM
        // runs that initialization only once even under concurrent first calls.
        return SingletonEnum.SINGLETON.getInstance();
    }

    /**
     * Search for the cloud printer
     *
     * @param methods  {@link SearchMethod}
     *                USB: search via USB
     *                LAN: Connect to LAN (WLAN) for searching
     *                BT: Connect to Bluetooth for searching
     * @param callback Search results returned in callback function {@link SearchCallback}
     * @throws {@link SearchException}
     */
    public void searchCloudPrinter(Context context,
                                   int methods,
                                   SearchCallback callback) throws SearchException {
        // The callback is checked before the switch, so a null callback with an unknown method
        // reports the null message.
        if (callback == null)
            throw new SearchException("Null parameter is not allowed!");
        // Matches exact constant values: for example, 2000 goes to LanHelper, while any other int,
        // such as 0, throws.
        switch (methods) {
            case SearchMethod.USB:
                UsbHelper.searchPrinter(context, callback);
                break;
            case SearchMethod.LAN:
                LanHelper.searchPrinter(context, callback);
                break;
            case SearchMethod.BT:
                BtHelper.searchPrinter(context, callback);
                break;
            default:
                throw new SearchException("Unknown method not allowed!");
        }
    }

    /**
     * stop search
     *
     * @throws {@link SearchException}
     */
    public void stopSearch(Context context, int methods) throws SearchException {
        // Needs no callback; the same constants as in searchCloudPrinter pick which helper stops.
        switch (methods) {
            case SearchMethod.USB:
                UsbHelper.stopSearchPrinter(context);
                break;
            case SearchMethod.LAN:
                LanHelper.stopSearchPrinter(context);
                break;
            case SearchMethod.BT:
                BtHelper.stopSearchPrinter(context);
                break;
            default:
                throw new SearchException("Unknown method not allowed!");
        }
    }

    /**
     * Send a configuration command to the printer via Bluetooth
     *
     * @param ssid Data appended to the command
     **/
    public void startPrinterWifi(Context context,
                                 CloudPrinter device,
                                 String ssid) {
        // The command goes over a Bluetooth socket, so a printer with no MAC cannot be configured
        // here.
        if (device.getCloudPrinterInfo().mac == null)
            throw new PrinterException("The printer network can only be configured via Bluetooth!");
        // TextUtils.isEmpty rejects both a null ssid and an empty one.
        if (TextUtils.isEmpty(ssid))
            throw new PrinterException("Invalid print param!");
        try {
            // 通过蓝牙连接打印机
            BluetoothDevice bluetoothDevice = BtHelper.getDevice(context, device.getCloudPrinterInfo().mac);
            BluetoothSocket btSocket = BtHelper.getConnectSocket(bluetoothDevice);
            // Fixed command prefix; nameData is this prefix merged with the ssid bytes, which are
            // encoded in the platform default charset.
            byte[] cmdData = new byte[]{0x1D, 0x28, 0x45, 0x03, 0x00, 0x13, 0x0E, 0x0D,
                    0x73, 0x75, 0x6E, 0x6D, 0x69, 0x62, 0x6C, 0x75, 0x65, 0x74, 0x6F, 0x6F, 0x74, 0x68};
            byte[] nameData = BytesUtil.byteMerger(
                    cmdData,
                    ssid.getBytes()
            );
            try {
                // Sent in one write with no reply read back.
                btSocket.getOutputStream().write(nameData);
                // The pause lets the printer take the bytes before the finally block closes the
                // socket, which it does whether or not the write fails.
                SystemClock.sleep(500);
            } finally {
                btSocket.close();
            }
        } catch (IoException | IOException e) {
            // Both the library IoException and java.io.IOException are rethrown as the unchecked
            // PrinterException, keeping only the message.
            throw new PrinterException(e.getMessage());
        }
    }

    /**
     * Query printer wifi list
     */
    public void searchPrinterWifiList(Context context,
                                      CloudPrinter device,
                                      WifiResult callback) {
        if (device.getCloudPrinterInfo().mac == null)
            throw new PrinterException("The printer network can only be configured via Bluetooth!");
        if (callback == null)
            throw new PrinterException("Invalid print param!");

        // Stored before the request, so routerFound, onGetWifiListFinish and onGetWifiListFail
        // reach this caller.
        result = callback;
        // The context is used only when the client is first made; later calls reuse that client
        // and ignore their own context.
        if (sunmiPrinterClient == null) sunmiPrinterClient = new SunmiPrinterClient(context, this);
        // Returns at once; routers and the final result come back asynchronously through the
        // overrides below.
        sunmiPrinterClient.getPrinterWifiList(device.getCloudPrinterInfo().mac);
    }

    /**
     * Setting up the wifi of a printer
     */
    public void setPrinterWifi(Context context,
                               CloudPrinter device,
                               byte[] ssid,
                               String pwd,
                               SetWifiCallback callback) {
        if (device.getCloudPrinterInfo().mac == null)
            throw new PrinterException("The printer network can only be configured via Bluetooth!");
        // Checked before storing, so a rejected call leaves the previous listener in place.
        if (callback == null) throw new PrinterException("Invalid print param!");
        this.callback = callback;
        if (sunmiPrinterClient == null) sunmiPrinterClient = new SunmiPrinterClient(context, this);
        // Unlike startPrinterWifi, the ssid arrives here as raw bytes; outcomes come back through
        // onSetWifiSuccess, wifiConfigSuccess and onWifiConfigFail.
        sunmiPrinterClient.setPrinterWifi(device.getCloudPrinterInfo().mac, ssid, pwd);
    }

    /**
     * Delete wifi from printer
     */
    public void deletePrinterWifi(Context context, CloudPrinter device) {
        if (device.getCloudPrinterInfo().mac == null)
            throw new PrinterException("The printer network can only be configured via Bluetooth!");
        if (sunmiPrinterClient == null) sunmiPrinterClient = new SunmiPrinterClient(context, this);
        // Has no listener, so nothing reports whether the deletion worked.
        sunmiPrinterClient.deleteWifiInfo(device.getCloudPrinterInfo().mac);
    }

    /**
     * Exit wifi setup mode.
     */
    public void exitPrinterWifi(Context context, CloudPrinter device) {
        if (device.getCloudPrinterInfo().mac == null)
            throw new PrinterException("The printer network can only be configured via Bluetooth!");
        if (sunmiPrinterClient == null) sunmiPrinterClient = new SunmiPrinterClient(context, this);
        // quitConfig is sent before disconnect while the connection is still open.
        sunmiPrinterClient.quitConfig(device.getCloudPrinterInfo().mac);
        sunmiPrinterClient.disconnect(device.getCloudPrinterInfo().mac);
        // Dropping the client makes the next Wi-Fi call build a new one with that call's context.
        sunmiPrinterClient = null;
    }

    /**
     * Get SDK version information
     *
     * @return SDK version information
     */
    public String getVersionInfo() {
        // Fixed text held in the class; the printer is not queried.
        return "Version: 1.0.16\nPrint SDK for Android\nCopyright by Example Vendor\n";
    }

    /**
     * Creates a printer for the given connection
     *
     * @param address        The printer's IP address, also used as its name
     * @param port           The printer's network port
     * @return cloudPrinter
     */
    public CloudPrinter createCloudPrinter(String address, int port) {
        // port is handed to the builder unchanged.
        return CloudPrinterBuilder.buildPrinter(address, port);
    }

    /**
     * Empty, so discovery events from the client are dropped; searchCloudPrinter uses the helper
     * classes instead.
     */
    @Override
    public void onPrinterFount(PrinterDevice printerDevice) {
        //method called by SDK
    }

    /**
     * Empty, so the code and text of a send failure are passed to neither listener.
     */
    @Override
    public void sendDataFail(int i, String s) {
        //method called by SDK
    }

    /**
     * Empty, as are the serial-number events below; neither listener receives them.
     */
    @Override
    public void getSnRequestSuccess() {
        //method called by SDK
    }

    @Override
    public void onSnReceived(String s) {
        //method called by SDK
    }

    @Override
    public void onGetWifiListFinish() {
        // The null check covers list events that arrive before any searchPrinterWifiList call.
        if (result != null) result.onFinish();
    }

    @Override
    public void onGetWifiListFail() {
        if (result != null) result.onFailed();
    }

    @Override
    public void onSetWifiSuccess() {
        // The client's Wi-Fi events map to the callback as follows: onSetWifiSuccess goes to
        // onSetWifiSuccess, wifiConfigSuccess to onConnectWifiSuccess and onWifiConfigFail to
        // onConnectWifiFailed.
        if (callback != null) callback.onSetWifiSuccess();
    }

    @Override
    public void wifiConfigSuccess() {
        if (callback != null) callback.onConnectWifiSuccess();
    }

    @Override
    public void onWifiConfigFail() {
        if (callback != null) callback.onConnectWifiFailed();
    }

    @Override
    public void routerFound(Router router) {
        // Each router is forwarded as it is reported, before the list's finish or failure event is
        // handled.
        if (result != null) result.onRouterFound(router);
    }

    /**
     * The holder enum has a single constant, whose field is the one manager instance.
     */
    private enum SingletonEnum {
        SINGLETON;

        private final SunmiPrinterManager instance;

        SingletonEnum() {
            instance = new SunmiPrinterManager();
        }

        private SunmiPrinterManager getInstance() {
            return instance;
        }
    }

}
