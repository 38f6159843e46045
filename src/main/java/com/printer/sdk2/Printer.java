/*
 * Maps each device to a single Printer while the device is connecting or connected: a USB device
 * by its device name, any other device by its string form. connect() registers the Printer, builds
 * a USB device or accessory connection and runs that connection's connect on a helper thread. The
 * connection then calls back into the three listener methods below. These update the connected
 * list and, on disconnect or failure, drop the key so that a later connect builds a new Printer.
 * Each event is then posted to the static listeners.
 */
package com.printer.sdk2;

import com.printer.sdk2.model.PrinterDevice;
import com.printer.sdk2.model.UsbAccessoryPrinterDevice;
import com.printer.sdk2.model.UsbPrinterDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A printer device with its connection. It relays the connection's events to the registered
 * ConnectionListeners, passing itself, always by a post to the main thread, so a listener added
 * right after connect() still hears the result.
 */
public class Printer implements ConnectionListenerInternal {

    private static final CopyOnWriteArrayList<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Holds Printers between their connected and disconnected callbacks. Callers get copies of it
     * through getConnectedPrinters.
     */
    private static final List<Printer> connectedPrinters = new CopyOnWriteArrayList<>();
    /**
     * One Printer per device while it is connecting or connected, so repeated searches do not open
     * the same device twice.
     */
    private static final Map<String, Printer> printers = new HashMap<>();

    private final PrinterDevice printerDevice;
    private final String key;
    private PrinterConnection connection;

    private Printer(PrinterDevice printerDevice, String key) {
        this.printerDevice = printerDevice;
        this.key = key;
    }

    /**
     * Starts connecting to the device in the background and returns its Printer. A device that
     * is already connecting or connected gives the Printer it has.
     */
    public static Printer connect(PrinterDevice device) {
        // Two UsbPrinterDevice objects for the same device get the same key through the device
        // name. For other types the key depends on their toString.
        String key = device instanceof UsbPrinterDevice ? ((UsbPrinterDevice) device).getUsbDevice().getDeviceName()
                : String.valueOf(device);
        final Printer printer;
        // The check and the put happen under one lock, so two callers for the same key get the
        // same Printer.
        synchronized (printers) {
            Printer existing = printers.get(key);
            if (existing != null) {
                return existing;
            }
            printer = new Printer(device, key);
            printers.put(key, printer);
        }
        // The connection is assigned after the Printer is already in the map. isConnected and
        // disconnect both check it for null.
        if (device instanceof UsbPrinterDevice) {
            printer.connection = new UsbDevicePrinterConnection(PrinterContentProvider.context,
                    ((UsbPrinterDevice) device).getUsbDevice(), printer);
        } else if (device instanceof UsbAccessoryPrinterDevice) {
            printer.connection = new UsbAccessoryConnection(PrinterContentProvider.context,
                    ((UsbAccessoryPrinterDevice) device).getUsbAccessory(), printer);
        } else {
            // Any other device type gets no connection. The failure is reported at once, which
            // also removes the map entry.
            PrinterLog.error("Printer", "no connection for " + device.getPrinterName());
            printer.onPrinterConnectFail();
            return printer;
        }
        // The blocking connect runs off the caller's thread. Its result arrives only through the
        // callbacks.
        ThreadHelper.submitRunnable(new Runnable() {
            @Override
            public void run() {
                printer.connection.connect();
            }
        });
        return printer;
    }

    public static void addConnectionListener(ConnectionListener listener) {
        if (listener != null) {
            // addIfAbsent keeps each listener once, so no listener hears an event twice.
            listeners.addIfAbsent(listener);
        }
    }

    public static void removeConnectionListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    public static List<Printer> getConnectedPrinters() {
        return new ArrayList<>(connectedPrinters);
    }

    public PrinterDevice getPrinterDevice() {
        return printerDevice;
    }

    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Queues the data for the printer.
     */
    public void print(byte[] data) throws IOException {
        if (!isConnected()) {
            throw new IOException("printer not connected");
        }
        // sendAsync only queues the data. True means accepted for sending, not printed, and false
        // is turned into an exception.
        if (!connection.sendAsync(data)) {
            throw new IOException("print data not queued");
        }
    }

    /**
     * Removes the entry only if it still points to this Printer, so a newer Printer under the same
     * key stays.
     */
    private void forget() {
        synchronized (printers) {
            if (printers.get(key) == this) {
                printers.remove(key);
            }
        }
    }

    @Override
    public void onPrinterConnected() {
        // The Printer is added before the post, so a listener already finds it in
        // getConnectedPrinters.
        connectedPrinters.add(this);
        ThreadHelper.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Listeners are read when the post runs on the main thread. The copy-on-write list
                // lets listeners be added or removed in the meantime.
                for (ConnectionListener listener : listeners) {
                    listener.onPrinterConnected(Printer.this);
                }
            }
        });
    }

    @Override
    public void onPrinterDisconnect() {
        connectedPrinters.remove(this);
        // Dropped from the map on disconnect, so the next connect for this device builds a new
        // Printer with a new connection.
        forget();
        ThreadHelper.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionListener listener : listeners) {
                    listener.onPrinterDisconnect(Printer.this);
                }
            }
        });
    }

    @Override
    public void onPrinterConnectFail() {
        forget();
        ThreadHelper.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionListener listener : listeners) {
                    listener.onPrinterConnectFail(Printer.this);
                }
            }
        });
    }
}
