/*
 * Connects a printer port on the executor thread and checks what answered. Any open connection is
 * released first. After connecting, the receive buffer is flushed and the SN, model and version
 * are queried in turn. Model and version set the static isStable flag, which ModeTask and
 * StatusTask read when they are constructed, so those tasks should be built after this one has
 * run. Network ports are then accepted or rejected by SN. For other ports this method reports
 * nothing itself; it only passes the callback to connect.
 */
package com.sunmi.externalprinterlibrary2.task;

import android.content.Context;
import android.text.TextUtils;

import com.sunmi.externalprinterlibrary2.ConnectCallback;
import com.sunmi.externalprinterlibrary2.io.DevicePort;
import com.sunmi.externalprinterlibrary2.io.LanDevicePort;
import com.sunmi.externalprinterlibrary2.printer.CloudPrinterInfo;
import com.sunmi.externalprinterlibrary2.utils.EscUtil;

/**
 * 连接设备任务，连接放在此线程中异步执行。
 */
public class InitTask extends BaseTask {
    private final Context context;
    private final CloudPrinterInfo printerInfo;
    private final ConnectCallback callback;

    public InitTask(Context context, CloudPrinterInfo printerInfo, DevicePort port, ConnectCallback callback) {
        super(port, null, Priority.HIGH);
        this.context = context;
        this.callback = callback;
        this.printerInfo = printerInfo;
    }

    @Override
    public void run() {
        // Releasing first lets the task reconnect a port that is already open.
        if (devicePort.isConnected())
            devicePort.release(context);
        devicePort.connect(context, callback);
        if (devicePort.isConnected()) {
            // 握手-清空接收缓冲
            devicePort.flushRecv();
            // 对网口设备需进一步查询SN，确认是否是预期打印机

            // 获取SN
            String deviceSn = getDeviceSn();
            // 判断是否稳定版
            isStable = checkStable(getDeviceModel(), getDeviceVersion());
            // Only network ports get the SN check, and a failed check reports onFailed while the
            // port stays connected.
            if (devicePort instanceof LanDevicePort) {
                if (!TextUtils.isEmpty(deviceSn)) {
                    if (printerInfo.name.startsWith(CloudPrinterInfo.CLOUD_PRINTER)) {
                        // 判断完整SN后4位是否和命名的一致即可
                        String fourSN = deviceSn.substring(deviceSn.length() - 4);
                        // Example: SN "ABC1234567890" gives "7890", so the name "CloudPrint_7890"
                        // passes and "CloudPrint_1111" reports "Ip change!".
                        if (printerInfo.name.endsWith(fourSN)) {
                            if (callback != null)
                                callback.onConnect();
                        } else {
                            if (callback != null)
                                callback.onFailed("Ip change!");
                        }
                    } else {
                        // 如果设备命名不对，无法判断正误，若SN位数是13位则认为连接成功
                        if (deviceSn.length() == 13) {
                            if (callback != null)
                                callback.onConnect();
                        } else {
                            if (callback != null)
                                callback.onFailed("Invalid printer!");
                        }
                    }
                } else if (callback != null)
                    callback.onFailed("Invalid printer!");
            }
        } else {
            // A network port that failed to connect is reported here, and other port types get no
            // onFailed from this method.
            if (devicePort instanceof LanDevicePort && callback != null)
                callback.onFailed("Invalid printer!");
        }
    }

    // 判断是不是稳定版本
    private boolean checkStable(String model, String version) {
        // A missing model or version, for example when a query got no reply, counts as not stable.
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(model)) {
            return false;
        } else {
            // Prefixes are tested in order: NT2 models are never stable, and a model matching none
            // of the prefixes is stable.
            if (model.startsWith("NT2")) {
                return false;
            } else if (model.startsWith("NT32")) {
                return compareVersion(version, "4.1.44") >= 0;
            } else if (model.startsWith("NT31")) {
                // Example: model "NT311" contains none of the four listed names, so version
                // "2.56.0" compares equal to 2.56.0 and counts as stable.
                if (model.contains("NT311S") || model.contains("NT312E") || model.contains("NT312S") || model.contains("NT311H")) {
                    return compareVersion(version, "3.38.0") >= 0;
                } else {
                    return compareVersion(version, "2.56.0") >= 0;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Returns the cleaned SN, or null when the send writes nothing or no reply arrives.
     */
    private String getDeviceSn() {
        byte[] recvData = new byte[20];
        byte[] cmd = EscUtil.customQuerySn();
        // Trim drops the zero padding left in the 20-byte buffer, and underscores are removed
        // anywhere in the text.
        if (devicePort.sendData(cmd) > 0 && devicePort.recvData(recvData) > 0)
            return new String(recvData).trim().replace("_", "");
        else return null;
    }

    private String getDeviceModel() {
        byte[] recvData = new byte[20];
        byte[] cmd = EscUtil.customQueryModel();
        if (devicePort.sendData(cmd) > 0 && devicePort.recvData(recvData) > 0)
            return new String(recvData).trim().replace("_", "");
        else return null;
    }

    /**
     * A reply that splits into exactly two parts yields the second, e.g. "x/4.1.44" gives
     * "4.1.44"; anything else yields null.
     */
    private String getDeviceVersion() {
        byte[] recvData = new byte[20];
        byte[] cmd = EscUtil.customQueryVersion();
        if (devicePort.sendData(cmd) > 0 && devicePort.recvData(recvData) > 0) {
            String msg = new String(recvData).trim().replace("_", "");
            String[] split = msg.split("/");
            if (split.length == 2)
                return split[1];
        }
        return null;
    }

    /**
     * Compares segment by segment as numbers, with missing segments read as 0: "4.1" equals
     * "4.1.0", and "4.1.44" beats "4.1.5" because 44 > 5.
     */
    private int compareVersion(String v1, String v2) {
        if (v1 == null && v2 == null) return 0;
        if (v1 == null) return -1;
        if (v2 == null) return 1;
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");

        try {
            int len = Math.max(parts1.length, parts2.length);
            for (int i = 0; i < len; i++) {
                int num1 = (i < parts1.length) ? Integer.parseInt(parts1[i]) : 0;
                int num2 = (i < parts2.length) ? Integer.parseInt(parts2[i]) : 0;
                if (num1 != num2) {
                    return Integer.compare(num1, num2);
                }
            }
            return 0;
        } catch (NumberFormatException e) {
            // A non-numeric segment gives -1, so checkStable treats that firmware as not stable.
            return -1;
        }
    }
}
