// Stand-in for the Sunmi PrinterX SDK's cash drawer API (vendor AAR, not served): records the call and reports
// the drawer's result (code 0) to the caller.
package com.sunmi.printerx.api;

import android.os.RemoteException;

import java.util.List;

public class CashDrawerApi {
    private final List<String> calls;

    public CashDrawerApi(List<String> calls) {
        this.calls = calls;
    }

    public void open(PrintResult result) throws RemoteException {
        calls.add("open");
        if (result != null) result.onResult(0, "drawer opened");
    }
}
