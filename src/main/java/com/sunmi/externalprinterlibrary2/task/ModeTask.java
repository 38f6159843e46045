/*
 * Asks the printer what kind it is and reports "Receipt printer", "label printer" or "Linerless
 * printer", or an empty string for anything else. The query command is picked once, in the
 * constructor, from the shared isStable flag, so the reply shape it accepts depends on when the
 * task was built.
 */
package com.sunmi.externalprinterlibrary2.task;

import com.sunmi.externalprinterlibrary2.PropCallback;
import com.sunmi.externalprinterlibrary2.io.DevicePort;
import com.sunmi.externalprinterlibrary2.utils.EscUtil;

/**
 * 获取打印机类型
 */
public class ModeTask extends BaseTask {
    private final PropCallback propCallback;

    public ModeTask(DevicePort port, PropCallback propCallback) {
        super(port, isStable ? EscUtil.getPrinterModeStable() : EscUtil.getPrinterMode(), Priority.NORMAL);
        this.propCallback = propCallback;
    }

    @Override
    public void run() {
        byte[] recvData = new byte[16];
        // Flushing first drops stale bytes, so the reply read next belongs to this query.
        devicePort.flushRecv();
        if (devicePort.sendData(sendData) == sendData.length) {
            int length = devicePort.recvData(recvData);
            // The stable-firmware reply is four bytes: two fixed header bytes, then the type code
            // in the third, so header plus 2 gives "label printer".
            if (length == 4 && recvData[0] == 0x37 && recvData[1] == 0x16) {
                if (recvData[2] == 1) {
                    propCallback.onProperty("Receipt printer");
                    return;
                } else if (recvData[2] == 2) {
                    propCallback.onProperty("label printer");
                    return;
                } else if (recvData[2] == 3) {
                    propCallback.onProperty("Linerless printer");
                    return;
                }
            } else if (length == 1) {
                if (recvData[0] == 1) {
                    propCallback.onProperty("Receipt printer");
                    return;
                } else if (recvData[0] == 2) {
                    propCallback.onProperty("label printer");
                    return;
                } else if (recvData[0] == 3) {
                    propCallback.onProperty("Linerless printer");
                    return;
                }
            }
        }
        // Reached after a short send, an unknown code or any other reply length.
        propCallback.onProperty("");
    }
}
