// Stand-in for the Sunmi PrinterX SDK entry (vendor AAR, not served): the device's built-in printer service,
// which hands the app its one printer; that printer records each line and drawer call in `calls` and
// prints it ("  <- printer <call>").
package com.sunmi.printerx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sunmi.printerx.api.CashDrawerApi;
import com.sunmi.printerx.api.LineApi;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrinterSdk {
    private static PrinterSdk instance;
    /** The built-in printer. */
    public final Printer builtIn = new Printer("built-in printer");

    public static synchronized PrinterSdk getInstance() {
        if (instance == null) instance = new PrinterSdk();
        return instance;
    }

    /** Binds the printer service; the listener hears of the printers on the main thread. */
    public void getPrinter(Context context, PrinterListen listen) throws SdkException {
        if (context == null || listen == null) throw new SdkException("context and listener are required");
        new Handler(Looper.getMainLooper()).post(() -> {
            listen.onDefPrinter(builtIn);
            listen.onPrinters(Collections.singletonList(builtIn));
        });
    }

    public interface PrinterListen {
        void onDefPrinter(Printer printer);

        void onPrinters(List<Printer> printers);
    }

    public static class Printer {
        private final String name;
        /** What the printer was told, one entry a call, printed as it comes. */
        public final List<String> calls = new CopyOnWriteArrayList<>() {
            @Override
            public boolean add(String call) {
                System.out.println("  <- printer " + call);
                return super.add(call);
            }
        };
        private final LineApi lineApi = new LineApi(calls);
        private final CashDrawerApi cashDrawerApi = new CashDrawerApi(calls);

        Printer(String name) {
            this.name = name;
        }

        public LineApi lineApi() {
            return lineApi;
        }

        public CashDrawerApi cashDrawerApi() {
            return cashDrawerApi;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
