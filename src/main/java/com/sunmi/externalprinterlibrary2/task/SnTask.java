/*
 * Queries the printer SN and passes the reply text to the callback, or an empty string when the
 * send is short or nothing arrives.
 */
package com.sunmi.externalprinterlibrary2.task;

import com.sunmi.externalprinterlibrary2.PropCallback;
import com.sunmi.externalprinterlibrary2.io.DevicePort;
import com.sunmi.externalprinterlibrary2.utils.EscUtil;

/**
 * 获取设备SN号
 */
public class SnTask extends BaseTask {
    private final PropCallback propCallback;

    public SnTask(DevicePort port, PropCallback propCallback) {
        super(port, EscUtil.customQuerySn(), Priority.NORMAL);
        this.propCallback = propCallback;
    }

    @Override
    public void run() {
        byte[] recvData = new byte[20];
        // Flushing first drops stale bytes, so the reply read next belongs to this query.
        devicePort.flushRecv();
        if (devicePort.sendData(sendData) == sendData.length) {
            int length = devicePort.recvData(recvData);
            if (length > 0) {
                // Trim strips the zero padding of the 20-byte buffer, and underscores are removed.
                String msg = new String(recvData).trim().replace("_", "");
                propCallback.onProperty(msg);
                return;
            }
        }
        propCallback.onProperty("");
    }
}
