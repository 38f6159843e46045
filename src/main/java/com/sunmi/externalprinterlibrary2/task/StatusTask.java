/*
 * Queries the printer's status byte and reports one CloudPrinterStatus to the callback. The
 * command and reply size follow the shared isStable flag as it stood when the task was built: four
 * bytes for stable firmware, one otherwise. A complete reply is decoded bit by bit. A failed send
 * or short reply gives UNKNOWN while the port is connected, and OFFLINE when it is not.
 */
package com.sunmi.externalprinterlibrary2.task;

import android.os.SystemClock;

import com.sunmi.externalprinterlibrary2.StatusCallback;
import com.sunmi.externalprinterlibrary2.io.DevicePort;
import com.sunmi.externalprinterlibrary2.style.CloudPrinterStatus;
import com.sunmi.externalprinterlibrary2.utils.EscUtil;

/**
 * 查询打印机状态线程
 */
public class StatusTask extends BaseTask {
    private final byte[] recvBuffer;
    private final StatusCallback callback;

    public StatusTask(DevicePort port, StatusCallback statusCallback) {
        super(port, isStable ? EscUtil.customQueryStatusStable() : EscUtil.customQueryStatus(), Priority.HIGH);
        this.callback = statusCallback;
        // The buffer size doubles as the expected reply length checked in run.
        this.recvBuffer = new byte[isStable ? 4 : 1];
    }

    @Override
    public void run() {
        // Sleeps 100 ms, then flushes stale bytes so the reply read next answers this query.
        SystemClock.sleep(100);
        devicePort.flushRecv();
        if (devicePort.sendData(sendData) > 0) {
            int receiveCount = devicePort.recvData(recvBuffer);
            // Only a reply that fills the whole buffer is decoded; a shorter one falls through to
            // the final UNKNOWN or OFFLINE.
            if (receiveCount == recvBuffer.length) {
                // Bits are tested in a fixed order and the first set bit wins, so 0x22, with bits
                // 5 and 1 set, reports COVER rather than OUT_PAPER.
                byte status = getStatus(recvBuffer);
                //盖开
                if (((status >> 5) & 1) == 1) {
                    callback.onResult(CloudPrinterStatus.COVER);
                    return;
                }
                //缺纸(出纸口纸)
                else if (((status >> 1) & 1) == 1) {
                    callback.onResult(CloudPrinterStatus.OUT_PAPER);
                    return;
                }
                //卡纸
                else if (((status >> 3) & 1) == 1) {
                    callback.onResult(CloudPrinterStatus.JAM_PAPER);
                    return;
                }
                //拾纸
                else if (((status >> 4) & 1) == 1) {
                    callback.onResult(CloudPrinterStatus.PICK_PAPER);
                    return;
                }
                //头过热
                else if (((status >> 6) & 1) == 1) {
                    callback.onResult(CloudPrinterStatus.OVER_HOT);
                    return;
                }
                //电机过热
                else if (((status >> 7) & 1) == 1) {
                    callback.onResult(CloudPrinterStatus.MOTOR_HOT);
                    return;
                }
                //缺纸
                else if (status == 0x04 || status == 0x05) {
                    // Reached only when bits 1 and 3 to 7 are clear, so 0x04 and 0x05 differ from
                    // the RUNNING values 0x00 and 0x01 only in bit 2.
                    callback.onResult(CloudPrinterStatus.NEAR_OUT_PAPER);
                    return;
                }
                // 正常
                else if (status == 0x00 || status == 0x01) {
                    callback.onResult(CloudPrinterStatus.RUNNING);
                    return;
                }
                // UNKNOWN
                else {
                    callback.onResult(CloudPrinterStatus.UNKNOWN);
                    return;
                }
            }
        }
        if (devicePort.isConnected())
            callback.onResult(CloudPrinterStatus.UNKNOWN);
        else
            callback.onResult(CloudPrinterStatus.OFFLINE);
    }

    private byte getStatus(byte[] data) {
        byte status = 0;
        //非稳定版-单字节应答
        if (data.length == 1) {
            status = data[0];
        }
        //稳定版-获取状态值高字节应答包
        else if (data.length == 4 && data[0] == 0x37 && data[1] == 0x09) {
            // Takes the third byte of a stable reply whose two header bytes match; otherwise the
            // method returns 0.
            status = data[2];
        }
        return status;
    }
}
