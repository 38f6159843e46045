/*
 * Sends a byte payload to the port in 1024-byte chunks at LOW priority, so queued HIGH and NORMAL
 * tasks are taken first.
 */
package com.sunmi.externalprinterlibrary2.task;

import com.sunmi.externalprinterlibrary2.io.DevicePort;

/**
 * 图片数据发送提交线程
 */
public class CommandTask extends BaseTask {
    private static final int BUFFER_NUM = 1024;

    public CommandTask(DevicePort port, byte[] sendData) {
        super(port, sendData, Priority.LOW);
    }

    @Override
    public void run() {
        // One scratch array is refilled and sent for every full chunk.
        byte[] tempBuffer = new byte[BUFFER_NUM];
        // Example: 2500 bytes give count 2 and remain 452, so two full chunks go out and then one
        // final array of exactly 452 bytes.
        int count = sendData.length / BUFFER_NUM;
        int remain = sendData.length % BUFFER_NUM;
        int i;
        for (i = 0; i < count; i++) {
            System.arraycopy(sendData, i * BUFFER_NUM, tempBuffer, 0, BUFFER_NUM);
            devicePort.sendData(tempBuffer);
        }
        if (remain > 0) {
            byte[] remainBuffer = new byte[remain];
            System.arraycopy(sendData, i * BUFFER_NUM, remainBuffer, 0, remain);
            devicePort.sendData(remainBuffer);
        }
    }
}
