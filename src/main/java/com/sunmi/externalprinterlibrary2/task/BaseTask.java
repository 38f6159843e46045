/*
 * Base of every queued printer task, holding its port, the bytes it sends and its priority; the
 * static isStable flag is shared by all tasks.
 */
package com.sunmi.externalprinterlibrary2.task;

import com.sunmi.externalprinterlibrary2.io.DevicePort;

/**
 * 所有异步指令的抽象类
 */
public abstract class BaseTask implements Runnable {
    public final Priority priority;
    /**
     * Set by PriorityExecutor.execute and used to break ties within one priority.
     */
    long SEQ;
    protected final DevicePort devicePort;
    protected final byte[] sendData;
    // 是否为稳定版固件，决定查询指令和应答格式
    protected static boolean isStable;

    public BaseTask(DevicePort port, byte[] sendData, Priority priority) {
        this.devicePort = port;
        this.sendData = sendData;
        this.priority = priority;
    }
}
