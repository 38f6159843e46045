// Stand-in for the Sunmi PrinterX SDK's result callback (vendor AAR, not served).
package com.sunmi.printerx.api;

import android.os.RemoteException;

public abstract class PrintResult {
    public abstract void onResult(int code, String msg) throws RemoteException;
}
