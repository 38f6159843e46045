/*
 * Finds printers over USB accessory, USB device, serial port, a UDP broadcast on the local network
 * and classic Bluetooth, and reports each find and the end of each search to a
 * SearchPrinterResultListener. The per-type searchPrinters lists USB and serial devices
 * synchronously. The network search runs on a ThreadHelper worker, and the Bluetooth search is
 * driven by a BroadcastReceiver that reacts to discovery and adapter-state broadcasts. The
 * Bluetooth state sits in shared fields, namely the current listener, two search flags and a
 * cached LE scan callback, and stopSearchDevice resets them. The all-types searchPrinters runs
 * every type on a worker, posts results to the main thread and reports overall completion once all
 * five types have finished.
 */
package com.printer.sdk2;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.serialport.SerialPortFinder;

import com.printer.sdk2.model.BluetoothPrinterDevice;
import com.printer.sdk2.model.SerialPortPrinterDevice;
import com.printer.sdk2.model.UsbAccessoryPrinterDevice;
import com.printer.sdk2.model.UsbPrinterDevice;
import com.printer.sdk2.model.WifiPrinterDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PrinterFinder {
    private static final String TAG = "PrinterFinder";
    private ScanCallback scanCallback;
    /**
     * True only while a classic discovery started by startScanBluetooth is active. It gates
     * forwarding of ACTION_FOUND results, the handler's completion path and the cancelDiscovery
     * call in stopSearchDevice.
     */
    private boolean isSearchingBluetooth = false;
    /**
     * Set when the adapter broadcasts that discovery started, so that a finished broadcast is
     * acted on only after this search's own start was seen.
     */
    private boolean discoveryStarted = false;
    /**
     * Single listener shared by the receiver, the LE scan callback and the handler. Each new
     * Bluetooth search overwrites it, and stopSearchDevice sets it to null, after which no
     * Bluetooth callbacks are delivered.
     */
    private SearchPrinterResultListener bluetoothListener;
    /**
     * Message code the handler reacts to. stopSearchDevice removes any pending message with this
     * code.
     */
    private final int MSG_SEARCH_COMPLETE = 1020;

    /**
     * 使用该类完成打印机的搜索
     */
    public PrinterFinder() {

    }

    /**
     * No-op implementation of every callback, so anonymous subclasses such as those in the
     * all-types search override only the callbacks they need.
     */
    public static class SimpleSearchPrinterResultListener implements SearchPrinterResultListener {

        @Override
        public void onSearchBluetoothPrinter(BluetoothPrinterDevice bluetoothPrinterDevice) {

        }

        @Override
        public void onSearchCompleted() {

        }

        @Override
        public void onSearchNetworkPrinter(WifiPrinterDevice wifiPrinterDevice) {

        }

        @Override
        public void onSearchSerialPortPrinter(SerialPortPrinterDevice serialPortPrinterDevice) {

        }

        @Override
        public void onSearchUsbPrinter(UsbAccessoryPrinterDevice usbAccessoryPrinterDevice) {

        }

        @Override
        public void onSearchUsbPrinter(UsbPrinterDevice usbPrinterDevice) {

        }
    }

    /**
     * Accepts every device: it returns true unconditionally, so the USB device list keeps all
     * attached devices.
     */
    public static boolean checkUsbDevicePidVid(UsbDevice dev) {
        return true;
    }

    /**
     * Created lazily and cached so that stopScan receives the same instance a scan would have been
     * started with. stopSearchDevice sets the cache to null after stopping, so the next call
     * builds a fresh callback.
     */
    private ScanCallback getScanCallback() {
        if (scanCallback == null) {
            scanCallback = new ScanCallback() {
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                }

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    // Each LE result is wrapped with its device and RSSI and forwarded only while
                    // a listener is set.
                    if (bluetoothListener != null)
                        bluetoothListener.onSearchBluetoothPrinter(
                                new BluetoothPrinterDevice(result.getDevice(), result.getRssi()));
                }
            };
        }
        return scanCallback;
    }

    /**
     * 搜索到结果的监听器
     */
    public interface SearchPrinterResultListener {
        /**
         * 表明搜索结束
         */
        void onSearchCompleted();

        /**
         * 搜索到USB-device 设备
         */
        void onSearchUsbPrinter(UsbPrinterDevice device);

        /**
         * 搜索到USB-accessory 设备
         */
        void onSearchUsbPrinter(UsbAccessoryPrinterDevice device);

        /**
         * 搜索到串口的打印机
         */
        void onSearchSerialPortPrinter(SerialPortPrinterDevice device);

        /**
         * 搜索到局域网（目前是指UDP搜索弄的打印机）
         */
        void onSearchNetworkPrinter(WifiPrinterDevice wifiPrinterDevice);

        /**
         * 搜索到蓝牙打印机
         */
        void onSearchBluetoothPrinter(BluetoothPrinterDevice bluetoothPrinterDevice);
    }

    /**
     * Built with the Handler(Callback) constructor, which binds to the looper of the thread
     * constructing PrinterFinder, so that thread must have a Looper.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Acts only while a classic search is active, so a message that arrives after
            // stopSearchDevice has cleared the flag is ignored.
            if (msg.what == MSG_SEARCH_COMPLETE && isSearchingBluetooth) {
                /*
                 *更新经典蓝牙搜索的状态
                 */
                isSearchingBluetooth = false;
                stopSearchDevice();
                /*
                 * 通知调用接口，表明搜索结束
                 */
                if (bluetoothListener != null)
                    bluetoothListener.onSearchCompleted();
            }
            return true;
        }
    });

    /**
     * Any exception from SerialPortFinder is swallowed and a null path array is skipped, so
     * failures produce an empty list rather than an error.
     */
    private List<String> getSerialPathList() {
        List<String> list = new ArrayList<>();
        try {
            SerialPortFinder serialPortFinder = new SerialPortFinder();
            String[] paths = serialPortFinder.getAllDevicesPath();
            if (paths != null)
                Collections.addAll(list, paths);
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * A null or empty accessory array yields an empty list. Otherwise each accessory is copied
     * into a new list.
     */
    private List<UsbAccessory> getUsbAccessoryList() {
        List<UsbAccessory> list = new ArrayList<>();
        UsbManager usbManager = (UsbManager) PrinterContentProvider.context.getSystemService(Context.USB_SERVICE);
        UsbAccessory[] accessories = usbManager.getAccessoryList();
        if (accessories != null && accessories.length > 0) {
            for (UsbAccessory a : accessories) {
                list.add(a);
            }
        }
        return list;
    }

    /**
     * Every system-service and receiver call in this class goes through the static context held by
     * PrinterContentProvider, so it must be set before any search.
     */
    private List<UsbDevice> getUsbDeviceList() {
        List<UsbDevice> list = new ArrayList<>();
        UsbManager usbManager = (UsbManager) PrinterContentProvider.context.getSystemService(Context.USB_SERVICE);

        HashMap<String, UsbDevice> deviceHashMap = usbManager.getDeviceList();

        Iterator<UsbDevice> deviceIterator = deviceHashMap.values().iterator();

        if (deviceHashMap.size() > 0) {
            while (deviceIterator.hasNext()) {
                UsbDevice dev = deviceIterator.next();
                // Keeps a device only if checkUsbDevicePidVid accepts it.
                if (checkUsbDevicePidVid(dev))
                    list.add(dev);
            }
        }
        return list;
    }

    /**
     * Returns false as soon as any one permission in the set is not granted.
     */
    private boolean checkBluetoothPermission() {
        // Runtime permissions start at API 23 (M), so earlier versions count as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        String[] permissions;
        // On API 31 (S) and later, the scan and connect permissions are added to the set. They are
        // written as string literals rather than Manifest constants.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = new String[]{
                    Manifest.permission.BLUETOOTH,
                    "android.permission.BLUETOOTH_SCAN",
                    "android.permission.BLUETOOTH_CONNECT",
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        }
        Context context = PrinterContentProvider.context;
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts a classic Bluetooth search reported to the listener. If the adapter is off, it first
     * asks the user to enable it and waits for the state broadcast. Completion arrives through the
     * receiver or through the startDiscovery failure path.
     */
    private void startScanBluetooth(SearchPrinterResultListener listener) {
        Context context = PrinterContentProvider.context;
        // A null listener returns without any callback, including no completion.
        if (listener == null)
            return;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter, completion is reported at once so that callers waiting for it are
        // not left hanging.
        if (adapter == null) {
            PrinterLog.info(TAG, "This device does not support bluetooth");
            listener.onSearchCompleted();
            return;
        }
        // When Bluetooth is off, the system enable dialog is launched and only
        // ACTION_STATE_CHANGED is registered. The receiver then restarts this method on STATE_ON,
        // or reports completion on STATE_OFF.
        if (!adapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
            // non-activity context.
            enableIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(enableIntent);
            // 蓝牙打开后继续使用该监听器搜索
            bluetoothListener = listener;
            // 注册Broadcast Receiver
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            // The listener was stored just above so that the receiver can pass it back into
            // startScanBluetooth once the adapter is on.
            context.registerReceiver(receiver, filter);
        } else {
            // Any discovery already running is cancelled before the flag is set, so the receiver
            // handles only this search's discovery lifecycle.
            PrinterLog.info(TAG, "start scan bluetooth.");
            /*
             * 如果已经打开了蓝牙，那么启动扫描
             */
            if (adapter.isDiscovering())
                adapter.cancelDiscovery();
            /*
             * 设置经典扫描的状态
             */
            isSearchingBluetooth = true;
            bluetoothListener = listener;
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            // The receiver must be registered before startDiscovery so that the started, found and
            // finished broadcasts of this discovery are not missed.
            context.registerReceiver(receiver, filter);
            // If startDiscovery returns false, the receiver is unregistered, the state is reset
            // and completion is reported to the listener passed in. The stored listener has
            // already been cleared by stopSearchDevice.
            if (!adapter.startDiscovery()) {
                stopSearchDevice();
                listener.onSearchCompleted();
            }
        }
    }

    /**
     * 开始搜索指定类型的打印机设备，搜索到的打印机通过接口通知调用者
     *
     * @param connectType 打印机连接方式
     * @param listener    回调方法，设置了该参数即可接收通知
     */
    public void searchPrinters(ConnectType connectType, final SearchPrinterResultListener listener) {
        // A null listener does nothing, because every type reports its results only through it.
        if (listener == null)
            return;
        // The BLUETOOTH and WIFI branches return because they report completion themselves,
        // asynchronously. The USB and serial branches finish synchronously and fall through to the
        // shared completion call below.
        switch (connectType) {
            case BLUETOOTH:
                startScanBluetooth(listener);
                return;
            case WIFI:
                searchWifiPrinter(listener);
                return;
            case USB_DEVICE:
                // The device list was already filtered by checkUsbDevicePidVid. Each accepted
                // device is reported as a UsbPrinterDevice on the calling thread.
                for (UsbDevice device : getUsbDeviceList()) {
                    if (checkUsbDevicePidVid(device))
                        listener.onSearchUsbPrinter(new UsbPrinterDevice(device));
                }
                break;
            case USB_ACCESSORY:
                for (UsbAccessory accessory : getUsbAccessoryList()) {
                    listener.onSearchUsbPrinter(new UsbAccessoryPrinterDevice(accessory));
                }
                break;
            // Every serial path found is reported with a fixed rate of 9600.
            case SERIAL_PORT:
                for (String path : getSerialPathList())
                    listener.onSearchSerialPortPrinter(new SerialPortPrinterDevice(path, 9600));
                break;
            // Any other connection type returns without reporting completion.
            default:
                return;
        }
        // Reached only by the USB device, USB accessory and serial branches, after all their
        // devices have been reported.
        listener.onSearchCompleted();
    }

    /**
     * 在后台依次搜索所有连接方式的打印机，全部搜索结束后回调 onSearchCompleted
     *
     * @param listener 回调方法，设置了该参数即可接收通知
     */
    public void searchPrinters(final SearchPrinterResultListener listener) {
        // Runs all five searches from one ThreadHelper worker. Found devices and the final
        // completion are posted to the main thread, while each sub-search records its completion
        // as one bit of a mask.
        ThreadHelper.submitRunnable(new Runnable() {
            // Bit mask of finished types: 1 USB accessory, 2 USB device, 4 serial, 8 network, 16
            // Bluetooth. For example, 1|2|4 gives 7 after the synchronous searches, 8 brings it to
            // 15, and 16 brings it to 31, which fires completion.
            int flag = 0;

            final void checkCompleted() {
                // 五种连接方式都已搜索结束
                if (flag == 31) {
                    ThreadHelper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSearchCompleted();
                        }
                    });
                }
            }

            // Synchronized because completions come from different threads: the synchronous
            // searches on this worker, the network search on another worker, and Bluetooth through
            // receiver callbacks. The lock keeps the OR and the check together. If a sub-search
            // never reports completion, the mask never reaches 31 and the caller's
            // onSearchCompleted is not called.
            private synchronized void markCompleted(int bit) {
                flag |= bit;
                checkCompleted();
            }

            @Override
            public void run() {
                // The USB accessory, USB device and serial searches complete before searchPrinters
                // returns. The network and Bluetooth searches only start here and complete later.
                searchPrinters(ConnectType.USB_ACCESSORY, new SimpleSearchPrinterResultListener() {
                    @Override
                    public void onSearchCompleted() {
                        super.onSearchCompleted();
                        markCompleted(1);
                    }

                    @Override
                    public void onSearchUsbPrinter(final UsbAccessoryPrinterDevice device) {
                        super.onSearchUsbPrinter(device);
                        // Each device is re-posted to the main thread, so the caller's listener
                        // always runs there, whichever thread produced the result.
                        ThreadHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSearchUsbPrinter(device);
                            }
                        });
                    }
                });
                searchPrinters(ConnectType.USB_DEVICE, new SimpleSearchPrinterResultListener() {
                    @Override
                    public void onSearchCompleted() {
                        super.onSearchCompleted();
                        markCompleted(2);
                    }

                    @Override
                    public void onSearchUsbPrinter(final UsbPrinterDevice device) {
                        super.onSearchUsbPrinter(device);
                        ThreadHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSearchUsbPrinter(device);
                            }
                        });
                    }
                });
                searchPrinters(ConnectType.SERIAL_PORT, new SimpleSearchPrinterResultListener() {
                    @Override
                    public void onSearchCompleted() {
                        super.onSearchCompleted();
                        markCompleted(4);
                    }

                    @Override
                    public void onSearchSerialPortPrinter(final SerialPortPrinterDevice device) {
                        super.onSearchSerialPortPrinter(device);
                        ThreadHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSearchSerialPortPrinter(device);
                            }
                        });
                    }
                });
                searchPrinters(ConnectType.WIFI, new SimpleSearchPrinterResultListener() {
                    @Override
                    public void onSearchCompleted() {
                        super.onSearchCompleted();
                        markCompleted(8);
                    }

                    @Override
                    public void onSearchNetworkPrinter(final WifiPrinterDevice device) {
                        super.onSearchNetworkPrinter(device);
                        ThreadHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSearchNetworkPrinter(device);
                            }
                        });
                    }
                });
                searchPrinters(ConnectType.BLUETOOTH, new SimpleSearchPrinterResultListener() {
                    @Override
                    public void onSearchCompleted() {
                        super.onSearchCompleted();
                        markCompleted(16);
                    }

                    @Override
                    public void onSearchBluetoothPrinter(final BluetoothPrinterDevice device) {
                        super.onSearchBluetoothPrinter(device);
                        ThreadHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSearchBluetoothPrinter(device);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Broadcasts one search packet over UDP on a worker thread, collects replies for about a
     * second, then closes the client and reports completion.
     */
    private void searchWifiPrinter(final SearchPrinterResultListener listener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                UdpClient client = new UdpClient();
                try {
                    // The response callback is registered when the client opens, so replies to the
                    // broadcast sent below are delivered to it.
                    client.open(3000, new PrinterResponse<byte[]>() {
                        @Override
                        public void onPrinterResponse(byte[] response) {
                            // Replies that PrinterSearchPacket.parse cannot turn into a device
                            // return null and are dropped. Parsed printers are posted to the main
                            // thread.
                            final WifiPrinterDevice printer = PrinterSearchPacket.parse(response);
                            if (printer != null) {
                                ThreadHelper.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSearchNetworkPrinter(printer);
                                    }
                                });
                            }
                        }
                    });
                    // A short pause between opening and sending the broadcast packet to
                    // 255.255.255.255.
                    TimeUnit.MILLISECONDS.sleep(100);
                    client.send("255.255.255.255", 3000, new PrinterSearchPacket().getBytes());
                    // Replies are accepted for one second after sending, and then the client is
                    // closed, which ends the search window.
                    TimeUnit.SECONDS.sleep(1);
                    client.close2();
                } catch (Exception e) {
                    // On any exception the error is logged and the client closed, and completion
                    // is still reported after the try block.
                    PrinterLog.debug(TAG, e);
                    PrinterLog.debug(TAG, "Exception on search printer by udp.");
                    client.close2();
                }
                // Unlike found printers, completion here is called on the worker thread, not
                // posted to the main thread.
                listener.onSearchCompleted();
            }
        };
        ThreadHelper.submitRunnable(runnable);
    }

    /**
     * Ends any Bluetooth search and resets the shared state. It is safe to call repeatedly. After
     * it runs, the stored listener is null, so no further Bluetooth callbacks or completion reach
     * the old listener.
     */
    public void stopSearchDevice() {
        Context context = PrinterContentProvider.context;
        PrinterLog.info(TAG, "stop scan bluetooth.");
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // the error is ignored to allow calls when no search is active.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            // Discovery is cancelled only when this class started a classic search, so it does not
            // cancel one it never started.
            if (isSearchingBluetooth)
                mBluetoothAdapter.cancelDiscovery();
            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                // stopScan receives the cached callback. If none was cached, getScanCallback
                // creates a new one just for this call.
                scanner.stopScan(getScanCallback());
            }
        }
        // Both flags, the listener and the cached callback are cleared so that the next search
        // starts from a clean state.
        isSearchingBluetooth = false;
        discoveryStarted = false;
        bluetoothListener = null;
        scanCallback = null;
        // Drops any pending completion message so that it cannot fire during a later search.
        mHandler.removeMessages(MSG_SEARCH_COMPLETE);
    }

    /**
     * Drives the Bluetooth search. The first switch handles each action, and the second
     * unregisters and resets after discovery finishes or the adapter turns off. Branches that
     * return skip that cleanup.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null)
                return;
            switch (action) {
                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // If the RSSI extra is missing, 0 is used.
                    short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0);
                    PrinterLog.debug("bluetooth found " + device.getName() + device.getAddress());
                    // Devices are forwarded only while a classic search is active, so broadcasts
                    // arriving after stopSearchDevice are ignored.
                    if (bluetoothListener != null && isSearchingBluetooth) {
                        bluetoothListener.onSearchBluetoothPrinter(new BluetoothPrinterDevice(device, rssi));
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    discoveryStarted = true;
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    // A finished broadcast seen before this search's started broadcast is ignored
                    // without cleanup, so it cannot end the new search early.
                    if (!discoveryStarted)
                        return;
                    discoveryStarted = false;
                    if (bluetoothListener != null)
                        bluetoothListener.onSearchCompleted();
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    PrinterLog.debug("bluetooth state " + blueState);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            return;
                        // When the adapter turns on, the stored listener is reused to start the
                        // actual discovery. The return skips the cleanup switch, which would
                        // otherwise unregister the receiver and clear that listener.
                        case BluetoothAdapter.STATE_ON:
                            if (BluetoothAdapter.getDefaultAdapter() != null)
                                startScanBluetooth(bluetoothListener);
                            return;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            return;
                        // Turning off ends the search with a completion callback, and the break
                        // leads to the cleanup below.
                        case BluetoothAdapter.STATE_OFF:
                            if (bluetoothListener != null)
                                bluetoothListener.onSearchCompleted();
                            break;
                        default:
                            return;
                    }
                    break;
                default:
                    break;
            }
            // Reached only by a finished broadcast after the discovery had started, or by
            // STATE_OFF. Both end the search through stopSearchDevice.
            switch (action) {
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    stopSearchDevice();
                default:
                    break;
            }
        }
    };

}
