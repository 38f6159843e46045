/*
 * Writes one configuration command to the port at NORMAL priority, ignoring the returned byte
 * count.
 */
package com.sunmi.externalprinterlibrary2.task;

import com.sunmi.externalprinterlibrary2.io.DevicePort;

/**
 * 写设备配置线程
 */
public class SetTask extends BaseTask {

    public SetTask(DevicePort port, byte[] sendData) {
        super(port, sendData, Priority.NORMAL);
    }

    @Override
    public void run() {
        devicePort.sendData(sendData);
    }
}
