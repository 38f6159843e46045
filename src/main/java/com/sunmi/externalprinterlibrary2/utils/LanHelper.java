/*
 * Finds network printers by running Android NSD discovery for one DNS-SD service type. Each result
 * is resolved to a host and port and reported through a SearchCallback as a CloudPrinter. State is
 * kept statically across calls: the active listener and the list of printers reported during the
 * current search. searchPrinter always stops any earlier discovery first. Found services are
 * queued on a single-thread executor, and each task blocks until its resolve finishes, so resolves
 * run one after another. A service is reported only if its name starts with "Printer" and its host
 * address has not already been reported.
 */
package com.sunmi.externalprinterlibrary2.utils;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.text.TextUtils;

import com.sunmi.externalprinterlibrary2.SearchCallback;
import com.sunmi.externalprinterlibrary2.printer.CloudPrinter;
import com.sunmi.externalprinterlibrary2.printer.CloudPrinterBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LanHelper {

    /**
     * Discovery only reports services that advertise exactly this type string.
     */
    private static final String SERVICE_TYPE = "_afpovertcp._tcp.";
    private static NsdListener listener;
    /**
     * Replaced with a new list on each search. isNewPrinter reads it to skip host addresses that
     * were already reported.
     */
    private static List<CloudPrinter> cloudPrinters = new ArrayList<>();

    public static void searchPrinter(Context context, SearchCallback callback) {
        // Stops any earlier discovery and clears its results, so a new search starts empty with
        // one active listener.
        stopSearchPrinter(context);
        cloudPrinters = new ArrayList<>();
        NsdManager nsdManager = (NsdManager) context.getApplicationContext().getSystemService(Context.NSD_SERVICE);
        // If there is no NSD service, the method returns without calling the callback, and
        // listener stays null.
        if (nsdManager == null) return;
        listener = new NsdListener(nsdManager, callback);
        nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, listener);
    }

    public static void stopSearchPrinter(Context context) {
        if (listener != null) {
            NsdManager nsdManager = (NsdManager) context.getApplicationContext().getSystemService(Context.NSD_SERVICE);
            if (nsdManager != null) {
                // listener is cleared only after a stop was requested. If the manager is
                // unavailable, listener is kept so a later call can try to stop it again.
                nsdManager.stopServiceDiscovery(listener);
                listener = null;
            }
        }
        cloudPrinters.clear();
    }

    private static boolean isNewPrinter(String address) {
        boolean result = true;
        // A linear scan that compares the stored address with the resolved host address string.
        for (CloudPrinter cloudPrinter : cloudPrinters) {
            if (cloudPrinter.getCloudPrinterInfo().address.equals(address)) {
                result = false;
                break;
            }
        }
        return result;
    }

    private static class NsdListener implements NsdManager.DiscoveryListener, NsdManager.ResolveListener {
        private final NsdManager nsdManager;
        private final SearchCallback callback;
        /**
         * A single worker thread, so found services are resolved one at a time in the order they
         * were found.
         */
        private final ExecutorService executor;

        public NsdListener(NsdManager nsdManager, SearchCallback callback){
            this.nsdManager = nsdManager;
            this.callback = callback;
            this.executor = Executors.newSingleThreadExecutor();
        }

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            System.out.println("onStartDiscoveryFailed:" + serviceType);
            // a discovery that never started is not stopped later
            if (listener == this) listener = null;
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {

        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
            System.out.println("onDiscoveryStarted:" + serviceType);
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            System.out.println("onDiscoveryStopped:" + serviceType);
            // Drops resolve tasks that have not started yet and interrupts the one waiting on its
            // latch, so that wait ends early.
            executor.shutdownNow();
        }

        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) {
            executor.submit(() -> {
                // The latch holds the worker thread until this resolve either succeeds or fails.
                // Only then can the next queued service be resolved.
                CountDownLatch finishLatch = new CountDownLatch(1);
                nsdManager.resolveService(serviceInfo, new NsdManager.ResolveListener() {
                    @Override
                    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                        finishLatch.countDown();//发送完成解析的信号
                    }

                    @Override
                    public void onServiceResolved(NsdServiceInfo serviceInfo) {
                        // Skips host addresses that this search has already reported.
                        if (isNewPrinter(serviceInfo.getHost().getHostAddress())) {
                            String name = serviceInfo.getServiceName();
                            // The "Printer" prefix is seven characters long, so substring(length -
                            // 4) is always in range. For example, "Printer_1A2B" gives
                            // "CloudPrint_1A2B".
                            if (!TextUtils.isEmpty(name) && name.startsWith("Printer")) {
                                // If callback is null, the printer is neither reported nor
                                // recorded, so later duplicates are not filtered.
                                if (callback != null) {
                                    CloudPrinter cloudPrinter = CloudPrinterBuilder.buildPrinter("CloudPrint_" + name.substring(name.length() - 4),
                                            serviceInfo.getHost().getHostAddress(), serviceInfo.getPort());
                                    callback.onFound(cloudPrinter);
                                    cloudPrinters.add(cloudPrinter);
                                }
                            }
                        }
                        finishLatch.countDown(); // 发送完成解析的信号
                    }
                });
                try {
                    finishLatch.await(); // 等待解析完成的信号
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the task ends without swallowing the shutdown
                    // signal.
                    Thread.currentThread().interrupt(); // 恢复中断状态
                }
            });
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {

        }

        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {

        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {

        }
    }
}
