// Stand-in for the outside Wi-Fi provisioning SDK's Bluetooth client (AAR only): no printer is
// reached, so a Wi-Fi list or setting request reports failure and the rest does nothing.
package com.sunmi.cloudprinter.presenter;

import android.content.Context;

import com.sunmi.cloudprinter.bean.PrinterDevice;
import com.sunmi.cloudprinter.bean.Router;

public class SunmiPrinterClient {
    private final IPrinterClient listener;

    public SunmiPrinterClient(Context context, IPrinterClient listener) {
        this.listener = listener;
    }

    public void getPrinterWifiList(String mac) {
        listener.onGetWifiListFail();
    }

    public void setPrinterWifi(String mac, byte[] ssid, String pwd) {
        listener.onWifiConfigFail();
    }

    public void deleteWifiInfo(String mac) {
    }

    public void quitConfig(String mac) {
    }

    public void disconnect(String mac) {
    }

    public interface IPrinterClient {
        void onPrinterFount(PrinterDevice printerDevice);

        void sendDataFail(int code, String msg);

        void getSnRequestSuccess();

        void onSnReceived(String sn);

        void onGetWifiListFinish();

        void onGetWifiListFail();

        void onSetWifiSuccess();

        void wifiConfigSuccess();

        void onWifiConfigFail();

        void routerFound(Router router);
    }
}
